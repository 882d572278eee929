/*
 * Drives the add-device flow in Robolectric, from the device tab's "+" through Category, Guide,
 * Router, Hotspot, Configure, DevsToAdd and the Configure1/Configure2 outcome pages. setUp enables
 * BLE, grants location, rebinds the singletons, puts the phone on "Home" Wi-Fi and logs an account
 * in. The bulbs are BleBulbStandIn entries and a WifiBulbStandIn that the app reaches through the
 * "sydanor.hotspot" system property, and both bind against mRun.mCloud. Tests check what the bulbs
 * received and what the cloud lists. tearDown clears static scan, connection, bind and property
 * state, because the app's singletons outlive a test.
 */
package com.sydanor.app;

import static com.sydanor.app.AppStart.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.sydanor.app.Activity.MainActivity;
import com.sydanor.app.Activity.SpeakerActivity;
import com.sydanor.app.Global.Globals;
import com.sydanor.app.Base.BleDelegate;
import com.sydanor.app.Bean.New.BaseDevice;
import com.sydanor.app.Device.DeviceManager;
import com.sydanor.app.Network.Http.HttpDelegate;
import com.sydanor.app.Service.BLE.BleConnManager;
import com.sydanor.app.Service.BLE.BleHelper;
import com.sydanor.app.Service.BLE.BleScanManager;
import com.sydanor.app.Utils.MySpUtil;
import com.sydanor.app.Utils.NetworkHelper;
import com.sydanor.standin.BleBulbStandIn;
import com.sydanor.standin.WifiBulbStandIn;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/** Adding a device: from the device tab's "+" through the pages of the add flow, on the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {
    /**
     * WIFI_ID is the Wi-Fi bulb's device id; BLE_ID is the id a BLE bulb reports, which the
     * cloud's device list must contain after binding.
     */
    private static final String WIFI_ID = "a1b2c3d4e5", BLE_ID = "37326233326131663735";
    private AppRun mRun;
    private MainActivity mMain;
    private WifiBulbStandIn mBulb;
    /**
     * Read only by start(); a test sets it before provisioning so that tab is selected when "+" is
     * tapped.
     */
    private String mRoomTab;        // the device tab's room tab the user picks before "+", or null

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // BLE support, the adapter and the location permissions are set before the app starts, so
        // its scan can run; the Wi-Fi "Home" makes the Router page prefill that SSID.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter.getDefaultAdapter().enable();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        singletonsOnThisApp();
        wifi("Home");
        mRun = new AppRun();
        mRun.signUpAndLogIn("adder@job12.test", "secret123");
    }

    @After
    public void tearDown() {
        // Static BLE state and the bind maps are cleared, and the hotspot property is set to a
        // fixed address, so the next test does not reach this test's bulbs or socket.
        BleScanManager.getInstance().StopScanTask(null);     // the next app start begins its own scanning
        BleConnManager.getInstance().DisConnectAll();
        BleDelegate.getInstance().CleanDeviceCanBind();
        BleDelegate.getInstance().cleanBleToBind();
        Globals.AddNowDevCanBindMap.clear();
        BleBulbStandIn.clear();
        if (mBulb != null) mBulb.stop();
        System.setProperty("sydanor.hotspot", "127.0.0.1:1");
        mRun.stop();
    }

    @Test
    public void chooseHowToAdd() throws Exception {
        BleBulbStandIn.add("11:22:33:44:55:66", BLE_ID, "y7274m");
        // another user's bulb, its QR code shown to this one
        String owner = mRun.post("/api/app/temp_user/login", "imei", "owner").getJSONObject("info").getString("token");
        mRun.mCloud.addDevice(owner, new JSONObject().fluentPut("device_id", "f0f1f2f3f4").fluentPut("device_product_id", "w5501a")
                .fluentPut("device_key", "sharekey01"));
        ScanUtil.setNextText("{\"device_id\":\"f0f1f2f3f4\",\"device_key\":\"sharekey01\"}");
        start();
        // The category page counts the BLE bulbs found; the scan must see the one added above
        // before the choices are used.
        assertTrue(run(() -> text(R.id.tv_content).equals("Devices found: 1 device(s)"), 15000));
        click("Scan to add");
        answerPermissions(PackageManager.PERMISSION_GRANTED);
        // The scan starts only after the permission answer, and the test checks the request code
        // it uses.
        assertEquals(10010, ScanUtil.getLastRequestCode());
        assertTrue(run(() -> DeviceManager.getInstance().getShareDevById("f0f1f2f3f4") != null, 5000));
    }

    @Test
    public void resetGuideOpensFaq() throws Exception {
        start();
        click("Wi-Fi devices");
        // The Wi-Fi entry opens the Guide page, and its help link opens the FAQ in
        // SpeakerActivity.
        assertTrue(run(() -> mMain.isFragmentTop("Guide"), 3000));
        click(R.id.guide_for_help);
        Intent faq = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SpeakerActivity.class.getName(), faq.getComponent().getClassName());
        assertTrue(faq.getBundleExtra("bundle").getString("url").contains("/web/app/faq?lang=en"));
    }

    @Test
    public void homeWifiPageChecksAndSavesPassword() throws Exception {
        toRouter();
        assertEquals("Home", text(R.id.ssid_input));
        // "short" is refused with a shown message, and the page stays on Router.
        type(R.id.pswd_input, "short");
        click(R.id.wifi_config_next_btn);
        assertTrue(run(() -> find(mMain.getWindow().getDecorView(), "The password contains") != null, 2000));
        assertTrue(mMain.isFragmentTop("Router"));
        type(R.id.pswd_input, "homepass1");
        click(R.id.wifi_config_next_btn);
        assertTrue(run(() -> mMain.isFragmentTop("Hotspot"), 3000));
        // A valid password is kept in Globals.CUR_SSID and also stored per SSID under "keyUser".
        assertEquals("Home", Globals.CUR_SSID);
        assertEquals("homepass1", MySpUtil.getString(mMain, "keyUser", "Home", ""));
    }

    @Test
    public void hotspotPageWaitsForDeviceHotspot() throws Exception {
        toHotspot();
        // While the phone is still on "Home", the button opens the system Wi-Fi settings; after
        // the switch to the bulb's network, the same button moves on to Configure.
        click(R.id.conn_dev_goto_settings_btn);
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, settings.getAction());
        wifi("DoHome_A1B2");
        assertTrue(run(() -> text(R.id.tv_hotspot_tip).equals("Connected to hotspot: \"DoHome_A1B2\""), 5000));
        click(R.id.conn_dev_goto_settings_btn);
        assertTrue(run(() -> mMain.isFragmentTop("Configure"), 2000));
    }

    @Test
    public void wifiBulbProvisionedThroughHotspot() throws Exception {
        provisionWifiBulb();
        List<String> lines = mBulb.getReceived();
        // The bulb received a "cmd":0 line and then a "cmd":1 line, was given the "Home" SSID, and
        // bound itself on the cloud.
        assertTrue(lines.get(0).contains("\"cmd\":0"));
        assertTrue(lines.get(1).contains("\"cmd\":1"));
        assertEquals("Home", mBulb.getSsid());
        assertTrue(mBulb.isBound());
    }

    @Test
    public void bleBulbsProvisionedAndBoundByApp() throws Exception {
        BleBulbStandIn bulb = BleBulbStandIn.add("11:22:33:44:55:66", BLE_ID, "y7274m");
        start();
        assertTrue(run(() -> text(R.id.tv_content).startsWith("Devices found: 1"), 15000));
        click("Bluetooth devices");
        assertTrue(run(() -> mMain.isFragmentTop("Guide"), 3000));
        click(R.id.guide_for_confirm);
        click(R.id.guide_for_next);
        assertTrue(run(() -> mMain.isFragmentTop("DevsToAdd"), 3000));
        // DevsToAdd lists the bulb by its MAC; provisioning and binding over BLE may take up to 60
        // s before Configure1.
        assertNotNull(find(page(), "11:22:33:44:55:66"));
        click(R.id.dev_to_add_next);
        assertTrue(run(() -> mMain.isFragmentTop("Configure1"), 60000));
        assertTrue(bulb.isProvisioned());
        assertEquals(mRun.mToken, bulb.getToken());
        // deviceIds returns JSON text, so this is a substring check for the id.
        assertTrue(deviceIds().contains(BLE_ID));
    }

    @Test
    public void resetBulbOfMineIsTakenBackAtOnce() throws Exception {
        String id = "37326233326131663738";
        BleBulbStandIn.add("11:22:33:44:55:88", id, "y7274m");
        // The bulb is already on this account, with the key BaseDevice.GetKey derives from its MAC
        // digits.
        mRun.mCloud.addDevice(mRun.mToken, new JSONObject().fluentPut("device_id", id)
                .fluentPut("device_product_id", "y7274m").fluentPut("device_key", BaseDevice.GetKey("112233445588")));
        start();
        assertTrue(run(() -> text(R.id.tv_content).startsWith("Devices found: 1"), 15000));
        click(R.id.ll_scanning);
        assertTrue(run(() -> mMain.isFragmentTop("DevsToAdd"), 3000));
        click(R.id.dev_to_add_next);
        assertTrue(run(() -> mMain.isFragmentTop("Configure1"), 30000));
        // The flow ends on Configure1 for this same device_id, without the bulb being added anew.
        assertEquals(id, mMain.getTopPage().mFragment.getArguments().getString("device_id"));
    }

    @Test
    public void wifiBleBulbGetsRouterOverBle() throws Exception {
        BleBulbStandIn bulb = BleBulbStandIn.add("11:22:33:44:55:77", "37326233326131663736", "b6602c");
        // With this product type, DevsToAdd leads to Router instead of binding directly, and the
        // router details travel to the bulb over BLE.
        bulb.setProductType("02");
        start();
        assertTrue(run(() -> text(R.id.tv_content).startsWith("Devices found: 1"), 15000));
        click(R.id.ll_scanning);
        assertTrue(run(() -> mMain.isFragmentTop("DevsToAdd"), 3000));
        click(R.id.dev_to_add_next);
        assertTrue(run(() -> mMain.isFragmentTop("Router"), 20000));
        type(R.id.pswd_input, "homepass1");
        click(R.id.wifi_config_next_btn);
        assertTrue(run(() -> mMain.isFragmentTop("Configure"), 3000));
        // the bulb joins "Home" with what it got over BLE and binds itself on the cloud
        assertTrue(run(() -> bulb.getToken() != null && !bulb.getToken().isEmpty(), 30000));
        assertEquals("Home", bulb.getSsid());
        // The cloud has to hold the bulb under the token the bulb received, and only then does the
        // app reach Configure1.
        mRun.mCloud.addDevice(bulb.getToken(), new JSONObject().fluentPut("device_id", bulb.getDeviceId())
                .fluentPut("device_product_id", "b6602c").fluentPut("device_key", "k"));
        assertTrue(run(() -> mMain.isFragmentTop("Configure1"), 30000));
    }

    @Test
    public void completionNamesPlacesAndOpensDevice() throws Exception {
        // Kitchen exists before provisioning, so the completion page offers it as a room.
        mRun.post("/api/app/user/room/create", "token", mRun.mToken, "room_name", "Kitchen").getJSONObject("info");
        provisionWifiBulb();
        assertTrue(run(() -> find(page(), "Kitchen") != null && find(page(), "Theme 1") != null, 15000));
        run(() -> false, 4000);     // late device-info replies (one per discovery round) still rewrite the name
        click(R.id.dev_rename);
        EditText input = (EditText) mMain.findViewById(R.id.et_input);
        input.setText("Desk lamp");
        mMain.findViewById(R.id.tv_confirm).performClick();
        click("Kitchen");
        click(R.id.configure_complete_btn);
        assertTrue(run(() -> mMain.isFragmentTop("MainDevice") && com.mpaas.nebula.adapter.api.MPNebula.getLastAppId() != null, 10000));
        JSONObject dev = device(WIFI_ID);
        assertEquals("Desk lamp", dev.getString("device_name"));
        assertTrue(mRun.post("/api/app/user/room/list", "token", mRun.mToken).getJSONObject("info").getJSONArray("list")
                .getJSONObject(0).getJSONArray("device_list").contains(WIFI_ID));
        RecyclerView list = page().findViewById(R.id.group_device_list);
        // The list is measured and laid out by hand so the RecyclerView creates the rows that find
        // searches.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        assertNotNull(find(list, "Wi-Fi color bulb"));      // on the device tab (the list is not reloaded after the edit)
    }

    @Test
    public void completionSavesToTheRoomShownSelected() throws Exception {
        mRun.post("/api/app/user/room/create", "token", mRun.mToken, "room_name", "Kitchen");
        mRoomTab = "Kitchen";
        provisionWifiBulb();
        assertTrue(run(() -> find(page(), "Kitchen") != null, 15000));
        // White text marks Kitchen as the selected room because start() tapped its tab, and
        // completing saves the device into that room.
        assertEquals(mMain.getColor(R.color.white), ((TextView) find(page(), "Kitchen")).getCurrentTextColor());    // shown selected, not tapped here
        click(R.id.configure_complete_btn);
        assertTrue(run(() -> inFirstRoom(WIFI_ID), 10000));
    }

    @Test
    public void silentBulbFailsThenRetryReturnsToCategory() throws Exception {
        List<String> lines = new CopyOnWriteArrayList<>();
        // Port 0 picks any free loopback port; the daemon thread records every line the app sends
        // and never replies.
        ServerSocket silent = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            try (Socket s = silent.accept(); BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (Exception ignored) {
            }
        });
        t.setDaemon(true);
        t.start();
        System.setProperty("sydanor.hotspot", "127.0.0.1:" + silent.getLocalPort());
        toHotspot();
        wifi("DoHome_A1B2");
        click(R.id.conn_dev_goto_settings_btn);
        assertTrue(run(() -> mMain.isFragmentTop("Configure"), 2000));
        assertTrue(run(() -> !lines.isEmpty(), 5000));
        wifi("Home");
        // Advances the app's clock by up to 130 s, so the configure timeout can lead to
        // Configure2.
        assertTrue(runFast(() -> mMain.isFragmentTop("Configure2"), 130));
        silent.close();
        // The router password must never reach the silent socket.
        for (String line : lines) assertFalse(line.contains("\"cmd\":1"));      // no router password to a bulb that never answered
        click(R.id.restart_configure);
        assertTrue(run(() -> mMain.isFragmentTop("Category"), 2000));
    }

    // ---------------------------------------------------------------------------- the way there

    private void start() throws Exception {
        // initBle runs after the app starts, which sets up the BLE helper for the scan that the
        // category page reports.
        mMain = AppRun.startApp();
        BleHelper.getInstance().initBle(RuntimeEnvironment.getApplication());
        run(() -> false, 3500);     // the device tab takes the BLE bind callback back 3 s after it opens
        if (mRoomTab != null) {
            assertTrue(run(() -> find(mMain.findViewById(R.id.rv_tab_rooms), mRoomTab) != null, 5000));
            View tab = find(mMain.findViewById(R.id.rv_tab_rooms), mRoomTab);
            while (!tab.hasOnClickListeners()) tab = (View) tab.getParent();
            tab.performClick();
        }
        // The top bar's right button is the "+" that opens Category.
        mMain.findViewById(R.id.main_topbar_right).performClick();
        assertTrue(run(() -> mMain.isFragmentTop("Category"), 3000));
    }

    private void toRouter() throws Exception {
        start();
        click("Wi-Fi devices");
        assertTrue(run(() -> mMain.isFragmentTop("Guide"), 3000));
        click(R.id.guide_for_confirm);
        click(R.id.guide_for_next);
        assertTrue(run(() -> mMain.isFragmentTop("Router"), 3000));
    }

    private void toHotspot() throws Exception {
        toRouter();
        type(R.id.pswd_input, "homepass1");
        click(R.id.wifi_config_next_btn);
        assertTrue(run(() -> mMain.isFragmentTop("Hotspot"), 3000));
    }

    /** Provisions a Wi-Fi bulb through its hotspot, to the completion page. */
    private void provisionWifiBulb() throws Exception {
        // The bulb gets the cloud so it can bind itself; start(0) returns the port it listens on,
        // and the app is pointed at it through the property.
        mBulb = new WifiBulbStandIn(WIFI_ID, "w5501a", "wifikey001");
        mBulb.setCloud(mRun.mCloud);
        System.setProperty("sydanor.hotspot", "127.0.0.1:" + mBulb.start(0));
        toHotspot();
        wifi("DoHome_A1B2");
        click(R.id.conn_dev_goto_settings_btn);
        assertTrue(run(() -> mMain.isFragmentTop("Configure"), 2000));
        assertTrue(run(() -> mBulb.isBound(), 10000));
        wifi("Home");       // the bulb left its hotspot; the phone is back on the router
        assertTrue(run(() -> mMain.isFragmentTop("Configure1"), 30000));
    }

    // ---------------------------------------------------------------------------- helpers

    /** The app's singletons outlive a test (one JVM): the ones these jobs read the account and Wi-Fi through get this test's app. */
    static void singletonsOnThisApp() throws Exception {
        // Clears HttpDelegate's static instance field and points NetworkHelper's static context at
        // this test's application, both through reflection.
        Field http = HttpDelegate.class.getDeclaredField("mHttpDelegate");
        http.setAccessible(true);
        http.set(null, null);
        Field net = NetworkHelper.class.getDeclaredField("mContext");
        net.setAccessible(true);
        net.set(null, RuntimeEnvironment.getApplication());
    }

    /** The phone's Wi-Fi: connected to the named network. */
    static void wifi(String ssid) {
        Context ctx = RuntimeEnvironment.getApplication();
        // Sets the SSID on WifiManager's connection info and makes the active network a connected
        // Wi-Fi network, so both services report the phone on that network.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID("aa:bb:cc:dd:ee:ff");
        shadowOf((WifiManager) ctx.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private JSONObject device(String id) throws Exception {
        // Linear search of the cloud's device list; returns null when the id is not listed.
        for (Object o : mRun.post("/api/app/device_with_group/list", "token", mRun.mToken).getJSONObject("info").getJSONArray("list")) {
            if (id.equals(((JSONObject) o).getString("device_id"))) return (JSONObject) o;
        }
        return null;
    }

    /** Whether the cloud lists the device in the account's first room. */
    private boolean inFirstRoom(String id) {
        // Looks only at the first room; exceptions are rethrown unchecked so run() lambdas can
        // call this method.
        try {
            return mRun.post("/api/app/user/room/list", "token", mRun.mToken).getJSONObject("info").getJSONArray("list")
                    .getJSONObject(0).getJSONArray("device_list").contains(id);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private String deviceIds() throws Exception {
        return mRun.post("/api/app/device_with_group/list", "token", mRun.mToken).getJSONObject("info").toJSONString();
    }

    private void answerPermissions(int result) {
        // Answers every permission in the last request with the same result, delivered straight to
        // the activity.
        org.robolectric.shadows.ShadowActivity.PermissionsRequest req = shadowOf(mMain).getLastRequestedPermission();
        int[] results = new int[req.requestedPermissions.length];
        java.util.Arrays.fill(results, result);
        mMain.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, results);
    }


    /** Runs the app's clock on a second at a time, for at most the given seconds. */
    static boolean runFast(BooleanSupplier done, int seconds) throws InterruptedException {
        // Each step advances the main looper 250 ms, so seconds=130 means 520 steps and 130 s of
        // app time. The 5 ms sleep lets other threads run between steps.
        for (int i = 0; i < seconds * 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            if (done.getAsBoolean()) return true;
            Thread.sleep(5);
        }
        return false;
    }

    private View page() {
        return mMain.getTopPage().mFragment.getView();
    }

    private String text(int id) {
        return ((TextView) page().findViewById(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((EditText) page().findViewById(id)).setText(text);
    }

    private void click(int id) throws InterruptedException {
        page().findViewById(id).performClick();
        // Lets the main looper and other threads run for 100 ms after the tap.
        run(() -> false, 100);
    }

    /** Clicks the shown view of the top page whose text holds the given text (or its clickable parent). */
    private void click(String text) throws InterruptedException {
        View v = find(page(), text);
        while (v != null && !v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        run(() -> false, 100);
    }

    /**
     * Matches the first shown TextView in depth-first order whose text contains the given text,
     * rather than equals it.
     */
    static View find(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
