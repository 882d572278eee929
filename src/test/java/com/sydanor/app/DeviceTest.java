/*
 * Drives the app's device tab under Robolectric for a logged-in owner with one Wi-Fi bulb and one
 * BLE bulb. Before each test, setUp clears singletons left by the previous test through
 * newProcess, builds a fresh AppRun, signs the owner up, and binds both bulbs on the cloud. Each
 * test then adds any extra cloud data it needs, starts the app with start(), and acts on the
 * screen while AppStart.run advances the main looper's clock until a condition holds. The card,
 * rows and names helpers read the RecyclerViews by forcing a measure and layout. tearDown destroys
 * the main activity, waits out its 3 s timer, then stops the bulbs and servers.
 */
package com.sydanor.app;

import static com.sydanor.app.AppStart.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Instrumentation;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.alibaba.fastjson.JSONObject;
import com.sydanor.app.Activity.MainActivity;
import com.mpaas.nebula.adapter.api.MPNebula;
import com.sydanor.app.Bean.New.BaseDevice;
import com.sydanor.app.Base.BleDelegate;
import com.sydanor.app.Base.OtpDelegate;
import com.sydanor.app.Network.Http.HttpDelegate;
import com.sydanor.app.Service.BLE.BleHelper;
import com.sydanor.app.Service.BLE.BleScanManager;
import com.sydanor.app.Service.BLE.OTPHelper;
import com.sydanor.standin.BleBulbStandIn;
import com.sydanor.standin.WifiBulbStandIn;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.HandlerPoster;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The device tab: the bulbs of a logged-in user, on the cloud, Wi-Fi and BLE stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    /**
     * BLE_MAC is the BLE bulb's address from setUp with the colons removed, and the cloud key for
     * that bulb is derived from it through BaseDevice.GetKey, so the two must stay in step.
     */
    private static final String WIFI_ID = "a1b2c3d4e5", BLE_ID = "37326233326131663735", BLE_MAC = "112233445566";
    private AppRun mRun;
    private WifiBulbStandIn mWifi;
    private BleBulbStandIn mBle;
    /**
     * Set only by start(); tearDown uses null here to skip the lifecycle calls when a test never
     * started the app.
     */
    private MainActivity mMain;

    @Before
    public void setUp() throws Exception {
        // Runs before AppRun and any app call, so nothing in this test reaches an Application,
        // scan or HTTP client kept from the previous one.
        newProcess();
        mRun = new AppRun();
        // The stored user makes the app start as a returning user, and mRun.mToken set here is the
        // account every later bind and post uses.
        mRun.signUpAndLogIn("owner@job9.test", "secret123");
        mWifi = new WifiBulbStandIn(WIFI_ID, "w5501a", "wifikey001");
        // Port 0 lets the bulb take any free port; it must be listening before bindTo and the
        // relay registration.
        mWifi.start(0);
        mWifi.bindTo(mRun.mCloud, mRun.mToken);
        // Registered on the relay, the Wi-Fi bulb counts as online; the first test checks this
        // through the card icon's alpha of 1.
        mRun.mRelay.register(mWifi);
        mBle = BleBulbStandIn.add("11:22:33:44:55:66", BLE_ID, "y7274m");
        // Marked provisioned so the app can connect to it as an owned bulb rather than offering it
        // for adding.
        mBle.setProvisioned(true);
        // The cloud gets the same id and product id as the BLE bulb, with the key GetKey gives for
        // BLE_MAC.
        mRun.mCloud.addDevice(mRun.mToken, new JSONObject().fluentPut("device_id", BLE_ID)
                .fluentPut("device_product_id", "y7274m").fluentPut("device_key", BaseDevice.GetKey(BLE_MAC)));
    }

    @After
    public void tearDown() throws Exception {
        if (mMain != null) {    // the system ends the screen: its pages stop listening
            Instrumentation inst = InstrumentationRegistry.getInstrumentation();
            inst.callActivityOnPause(mMain);
            inst.callActivityOnStop(mMain);
            // Pause, stop and destroy run in lifecycle order, as the system would call them.
            inst.callActivityOnDestroy(mMain);
            // the page's own timer hands it to BLE again 3 s after its start: let it pass
            AppRun.settle();
        }
        // Every BLE bulb added with BleBulbStandIn.add is removed, including the extra one from
        // the adding test, so none carries over into later scans.
        BleBulbStandIn.clear();
        mWifi.stop();
        // mRun.stop waits again before closing the cloud and relay, then points both properties at
        // port 1.
        mRun.stop();
    }

    @Test
    public void listShowsOwnAndSharedDevicesWithRoomTabs() throws Exception {
        inKitchen(WIFI_ID);
        // A temporary user logged in by phone id owns the porch light; sharing it with the owner's
        // token and the device key puts it in the owner's shared list.
        String friend = mRun.post("/api/app/temp_user/login", "imei", "friend-phone").getJSONObject("info").getString("token");
        mRun.mCloud.addDevice(friend, new JSONObject().fluentPut("device_id", "d0d0d0d0d0").fluentPut("device_product_id", "w5501a")
                .fluentPut("device_key", "porchkey01").fluentPut("device_name", "Porch light"));
        mRun.post("/api/app/device/share", "token", mRun.mToken, "device_id", "d0d0d0d0d0", "device_key", "porchkey01");
        MainActivity main = start();
        // The list fills only after the cloud reply, so the test polls until both own bulbs, Wi-Fi
        // and BLE, are shown.
        assertTrue(run(() -> names(main, R.id.group_device_list).size() == 2, 5000));
        assertTrue(names(main, R.id.group_device_list).contains("Wi-Fi color bulb"));
        assertEquals(List.of("Porch light"), names(main, R.id.group_share_dev_list));
        assertEquals(1f, card(main, "Wi-Fi color bulb").findViewById(R.id.iv_DeviceType).getAlpha(), 0);     // on the relay: online
        assertEquals(0.5f, rows(main, R.id.group_share_dev_list).get(0).findViewById(R.id.iv_DeviceType).getAlpha(), 0);     // not running: offline
        assertTrue(main.findViewById(R.id.share_dev_list_title).isShown());
        // The first tab is always All devices, followed by each room, here only Kitchen.
        assertEquals(List.of("All devices", "Kitchen"), names(main, R.id.rv_tab_rooms));
    }

    @Test
    public void roomTabShowsOnlyItsDevices() throws Exception {
        inKitchen(WIFI_ID);
        MainActivity main = start();
        assertTrue(run(() -> names(main, R.id.rv_tab_rooms).size() == 2, 5000));
        // Row 1 is the Kitchen tab; only the Wi-Fi bulb was put in that room, so the BLE bulb
        // disappears from the list.
        rows(main, R.id.rv_tab_rooms).get(1).findViewById(R.id.item_room_root).performClick();
        assertEquals(List.of("Wi-Fi color bulb"), names(main, R.id.group_device_list));
        // Row 0, All devices, brings both bulbs back.
        rows(main, R.id.rv_tab_rooms).get(0).findViewById(R.id.item_room_root).performClick();
        assertEquals(2, names(main, R.id.group_device_list).size());
    }

    @Test
    public void pullToRefreshShowsNewlyBoundDevice() throws Exception {
        MainActivity main = start();
        assertTrue(run(() -> names(main, R.id.group_device_list).size() == 2, 5000));
        // The new device has product id o3303d and shows as 2.4G bulb; it is on the cloud only
        // after the first list load, so only a refresh can show it.
        mRun.mCloud.addDevice(mRun.mToken, new JSONObject().fluentPut("device_id", "c0c0c0c0c0").fluentPut("device_product_id", "o3303d"));
        View pull = main.findViewById(R.id.swipe_layout_refresh_group);
        long t = android.os.SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // The finger goes down at y 100 and moves in 50 px steps to 700, a 600 px drag down, which
        // the swipe layout takes as a pull to refresh.
        for (int y = 150; y <= 700; y += 50) pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 700, 0));
        assertTrue(run(() -> names(main, R.id.group_device_list).contains("2.4G bulb"), 5000));
    }

    @Test
    public void styleSwitchTurnsGridIntoList() throws Exception {
        MainActivity main = start();
        assertTrue(run(() -> names(main, R.id.group_device_list).size() == 2, 5000));
        // 540 is half of the 1080 px width that rows() lays the list out with: in the grid a card
        // is narrower than half, in the list style a row is wider.
        assertTrue(rows(main, R.id.group_device_list).get(0).getWidth() < 540);
        main.findViewById(R.id.show_style).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_list_display).performClick();
        assertTrue(run(() -> rows(main, R.id.group_device_list).get(0).getWidth() > 540, 2000));
        assertEquals(2, names(main, R.id.group_device_list).size());
    }

    @Test
    public void wifiBulbTurnsOnAndOffFromItsCard() throws Exception {
        MainActivity main = start();
        View power = card(main, "Wi-Fi color bulb").findViewById(R.id.iv_PowerOn);
        power.performClick();
        // The icon is only selected once the bulb's answer comes back, so the test polls for it.
        assertTrue(run(() -> card(main, "Wi-Fi color bulb").findViewById(R.id.iv_PowerOn).isSelected(), 5000));
        card(main, "Wi-Fi color bulb").findViewById(R.id.iv_PowerOn).performClick();
        // Both the bulb's own state and the card are checked, so the off command must reach the
        // bulb and the card must reflect it.
        assertTrue(run(() -> !mWifi.isOn() && !card(main, "Wi-Fi color bulb").findViewById(R.id.iv_PowerOn).isSelected(), 5000));
    }

    @Test
    public void bleBulbTurnsOnFromItsCard() throws Exception {
        bluetoothOn();
        MainActivity main = start();
        // The BLE bulb first has to be found and connected; the power icon reaches alpha 1 only
        // then, which can take longer than the other waits, hence 20 s.
        assertTrue(run(() -> mBle.isConnected() && card(main, "BLE color bulb").findViewById(R.id.iv_PowerOn).getAlpha() == 1, 20000));
        card(main, "BLE color bulb").findViewById(R.id.iv_PowerOn).performClick();
        assertTrue(run(() -> mBle.isOn() && card(main, "BLE color bulb").findViewById(R.id.iv_PowerOn).isSelected(), 10000));
    }

    @Test
    public void g24BulbIsSwitchedByAdvertising() throws Exception {
        bluetoothOn();
        mRun.mCloud.addDevice(mRun.mToken, new JSONObject().fluentPut("device_id", "c0c0c0c0c0").fluentPut("device_product_id", "o3303d"));
        MainActivity main = start();
        card(main, "2.4G bulb").findViewById(R.id.iv_PowerOn).performClick();
        BluetoothLeAdvertiser advertiser = BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser();
        assertTrue(run(() -> shadowOf(advertiser).getLastAdvertisingData() != null, 5000));
        // The 2.4G bulb has no connection: the command is in the manufacturer-specific data of the
        // last advertisement, under id 0x111A.
        byte[] adv = shadowOf(advertiser).getLastAdvertisingData().getManufacturerSpecificData().get(0x111A);
        assertEquals(1, adv[9]);    // userDefine starts with 01: on
        assertTrue(run(() -> card(main, "2.4G bulb").findViewById(R.id.iv_PowerOn).isSelected(), 5000));
    }

    @Test
    public void groupSwitchesItsBulb() throws Exception {
        mRun.post("/api/app/device_group/create", "token", mRun.mToken, "device_group_name", "Hall", "device_ids", new String[]{WIFI_ID});
        MainActivity main = start();
        card(main, "Hall").findViewById(R.id.iv_PowerOn).performClick();
        // Checked without waiting: the group icon flips at once on the click, before any bulb
        // answers.
        assertTrue(card(main, "Hall").findViewById(R.id.iv_PowerOn).isSelected());
        // The group holds only the Wi-Fi bulb, so exactly one command reaches it.
        assertTrue(run(() -> mWifi.getReceived().size() == 1, 5000));
        card(main, "Hall").findViewById(R.id.iv_PowerOn).performClick();
        assertFalse(card(main, "Hall").findViewById(R.id.iv_PowerOn).isSelected());
        assertTrue(run(() -> !mWifi.isOn(), 5000));
    }

    @Test
    public void cardOpensTheDevicePanel() throws Exception {
        MainActivity main = start();
        card(main, "Wi-Fi color bulb").findViewById(R.id.cv_content_device).performClick();
        // The panel opens through MPNebula; the test waits for the app id to be set, then checks
        // the id and that the query carries the device id and the owner's token.
        assertTrue(run(() -> MPNebula.getLastAppId() != null, 5000));
        assertEquals("2020101401110009", MPNebula.getLastAppId());
        String query = MPNebula.getLastParams().getString("query");
        assertTrue(query, query.contains("device_id=" + WIFI_ID) && query.contains("token=" + mRun.mToken));
    }

    @Test
    public void longPressRemovesTheDevice() throws Exception {
        MainActivity main = start();
        card(main, "Wi-Fi color bulb").findViewById(R.id.cv_content_device).performLongClick();
        // The long press shows a confirm view in the main activity; confirming sends the removal.
        main.findViewById(R.id.tv_confirm).performClick();
        // Both the bulb's own binding and the list must show the removal.
        assertTrue(run(() -> !mWifi.isBound() && !names(main, R.id.group_device_list).contains("Wi-Fi color bulb"), 5000));
        // The cloud's list for the owner no longer has the device id either.
        assertFalse(mRun.post("/api/app/device_with_group/list", "token", mRun.mToken).toJSONString().contains(WIFI_ID));
    }

    @Test
    public void longPressDissolvesTheGroup() throws Exception {
        mRun.post("/api/app/device_group/create", "token", mRun.mToken, "device_group_name", "Hall", "device_ids", new String[]{WIFI_ID});
        MainActivity main = start();
        card(main, "Hall").findViewById(R.id.cv_content_device).performLongClick();
        main.findViewById(R.id.tv_confirm).performClick();
        // Dissolving a group removes its card; the cloud list is checked for the group name
        // afterwards.
        assertTrue(run(() -> !names(main, R.id.group_device_list).contains("Hall"), 5000));
        assertFalse(mRun.post("/api/app/device_with_group/list", "token", mRun.mToken).toJSONString().contains("Hall"));
    }

    @Test
    public void nearbyUnboundBulbIsOfferedForAdding() throws Exception {
        // A second bulb is nearby but not on the cloud, so the app's scan finds it as unbound.
        BleBulbStandIn.add("66:55:44:33:22:11", "11112222333344445555", "y7274m");
        bluetoothOn();
        MainActivity main = start();
        assertTrue(run(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_textview) != null, 20000));
        TextView bubble = ShadowDialog.getLatestDialog().findViewById(R.id.tv_textview);
        // The bubble's text must contain 1; the assertion message shows the text when it does not.
        assertTrue(bubble.getText().toString(), bubble.getText().toString().contains("1"));
        bubble.performClick();
        // Tapping the bubble must bring the DevsToAdd fragment to the top within 3 s.
        assertTrue(run(() -> main.isFragmentTop("DevsToAdd"), 3000));
    }

    @Test
    public void bannersTellOfBluetoothLocationAndNetwork() throws Exception {
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Location is switched off before the app starts; Bluetooth is still off as well, so both
        // banners should show.
        shadowOf(location).setLocationEnabled(false);
        MainActivity main = start();
        assertTrue(run(() -> main.findViewById(R.id.tv_Blejurisdiction).isShown()
                && main.findViewById(R.id.tv_GPSjurisdiction).isShown(), 8000));
        // Turning both on must hide both banners without restarting the app.
        bluetoothOn();
        shadowOf(location).setLocationEnabled(true);
        assertTrue(run(() -> !main.findViewById(R.id.tv_Blejurisdiction).isShown()
                && !main.findViewById(R.id.tv_GPSjurisdiction).isShown(), 8000));
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the phone appear offline, which must show the network
        // banner.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertTrue(run(() -> main.findViewById(R.id.tv_network_jurisdiction).isShown(), 8000));
    }

    @Test
    public void clockBannerShowsWhenThePhonesClockIsAhead() throws Exception {
        // The cloud is set to report the phone's clock as ahead by 60 before the app starts and
        // reads it.
        mRun.mCloud.mPhoneClockAhead = 60;
        MainActivity main = start();
        assertTrue(run(() -> main.findViewById(R.id.tv_Timejurisdiction).isShown(), 8000));
    }

    // ---------------------------------------------------------------------------- helpers


    /**
     * Tests share one JVM, a phone gives each run of the app a new process: singletons that keep the
     * Application of an earlier test, and the BLE scan it ran, are started anew.
     */
    private static void newProcess() throws Exception {
        // the end of the last test dropped the main looper's queue, with the message that EventBus
        // waits on to deliver events posted off the main thread
        Field poster = EventBus.class.getDeclaredField("mainThreadPoster");
        poster.setAccessible(true);
        Field active = HandlerPoster.class.getDeclaredField("handlerActive");
        active.setAccessible(true);
        // Sets handlerActive on the default EventBus's main-thread poster back to false, so the
        // next post off the main thread sends a new message instead of waiting on the one that was
        // dropped.
        active.set(poster.get(EventBus.getDefault()), false);
        // The last test's scan is stopped before its singleton is dropped below.
        BleScanManager.getInstance().Release();
        Field ble = BleDelegate.class.getDeclaredField("mBleDelegate");
        ble.setAccessible(true);
        // Checked through the field so getInstance does not create a BleDelegate just to clear its
        // callback.
        if (ble.get(null) != null) BleDelegate.getInstance().setBindCallBack(null);   // a page of the last test
        for (Class<?> c : new Class<?>[]{BleScanManager.class, HttpDelegate.class, OTPHelper.class, OtpDelegate.class}) {
            for (Field f : c.getDeclaredFields()) {
                // Only static fields whose type is exactly the class are cleared, so getInstance
                // builds a new object; other static state stays as it is.
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    private MainActivity start() throws Exception {
        // Kept for tearDown, which must end this activity.
        mMain = AppRun.startApp();
        return mMain;
    }

    private void inKitchen(String devId) throws Exception {
        // The room is created first, and its returned room_id is needed to add the device with the
        // edit call.
        JSONObject room = mRun.post("/api/app/user/room/create", "token", mRun.mToken, "room_name", "Kitchen").getJSONObject("info");
        mRun.post("/api/app/user/room/edit", "token", mRun.mToken, "room_id", room.getString("room_id"), "add", new String[]{devId});
    }

    /** A phone with Bluetooth LE, switched on (the app's start set the BLE library up with it off). */
    private static void bluetoothOn() {
        Application app = RuntimeEnvironment.getApplication();
        // The feature and the enabled adapter must be in place before initBle, which sets the BLE
        // library up again with them.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter.getDefaultAdapter().enable();
        BleHelper.getInstance().initBle(app);
    }

    /** The card of the device with this name, once the list shows it. */
    static View card(MainActivity main, String name) {
        try {
            // Waits up to 5 s, with the name as the failure message; the InterruptedException is
            // wrapped because card is called inside BooleanSupplier lambdas, which cannot throw
            // it.
            assertTrue(name, run(() -> names(main, R.id.group_device_list).contains(name), 5000));
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        List<View> rows = rows(main, R.id.group_device_list);
        // names and rows lay the list out in the same child order, so the index of the name is the
        // index of its row; for a repeated name the first row is used.
        return rows.get(names(main, R.id.group_device_list).indexOf(name));
    }

    /** The rows a list shows, laid out. */
    static List<View> rows(MainActivity main, int listId) {
        RecyclerView list = main.findViewById(listId);
        List<View> rows = new ArrayList<>();
        // A hidden list gives no rows, so names returns an empty list rather than failing.
        if (list.getVisibility() != View.VISIBLE) return rows;
        // Laid out at exactly 1080 px wide and at most 4000 px high, so rows get real sizes and
        // positions without a window layout pass.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        // Only the children the RecyclerView has actually created are returned.
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    /** The texts of the rows a list shows (the device name, or the room name of a tab). */
    static List<String> names(MainActivity main, int listId) {
        List<String> names = new ArrayList<>();
        for (View row : rows(main, listId)) {
            // Room tabs keep their text in tv_room_name; device and group cards keep it in
            // tv_DeviceName.
            TextView name = row.findViewById(listId == R.id.rv_tab_rooms ? R.id.tv_room_name : R.id.tv_DeviceName);
            names.add(name.getText().toString());
        }
        return names;
    }
}
