/*
 * Tests the bridge from a device's H5 panel page to the app. A panel is opened by tapping a device
 * card. send then plays the page's "sendCmd" call through H5Page.callNative, with a type, a device
 * id and msg as JSON text. Results are checked on the WifiBulbStandIn and BleBulbStandIn objects
 * (attributes, on state, binding) and on events the app pushes to the page, which pushed searches
 * for the last getDeviceData carrying a key. The cloud, account, group and bulbs are made once, in
 * the first setUp, and kept in static fields. Each test stores the user again with logIn and ends
 * any Bluetooth scan through freshScan; tearDown after the class stops them all.
 */
package com.sydanor.app;

import static com.sydanor.app.AppStart.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Vibrator;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5Page;
import com.sydanor.app.Activity.GroupDetailsActivity;
import com.sydanor.app.Activity.MainActivity;
import com.sydanor.app.Bean.New.BaseDevice;
import com.sydanor.app.Bean.UserBean;
import com.sydanor.app.Device.DeviceManager;
import com.sydanor.app.Network.Http.HttpDelegate;
import com.sydanor.app.Service.BLE.BleHelper;
import com.sydanor.app.Service.BLE.BleScanManager;
import com.sydanor.app.Utils.MySpUtil;
import com.sydanor.standin.BleBulbStandIn;
import com.sydanor.standin.WifiBulbStandIn;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** A device's panel (the mPaaS stand-in page) opened from its card sends requests to the app. */
@RunWith(RobolectricTestRunner.class)
public class PanelBridgeTest {
    /**
     * The account every bulb and the Bluetooth device are bound to in the cloud.
     */
    private static final String MAIL = "panel@mail.test";
    // one cloud, account and set of bulbs for the class: the app's singletons outlive each test's app
    private static AppRun sRun;
    /**
     * Kept so logIn can write the same user into each test's new application.
     */
    private static UserBean sUser;
    /**
     * sBulb is renamed "Lamp", sMember is the only member of the group, and sOther has a different
     * product id and is opened by type 7.
     */
    private static WifiBulbStandIn sBulb, sMember, sOther;
    private static BleBulbStandIn sBle;
    /**
     * The id of the "Hall" group, taken from the create reply's info.
     */
    private static String sGroup;

    @Before
    public void setUp() throws Exception {
        // sRun is null only before the first test of the class, so the account, bulbs and group
        // are set up once.
        if (sRun == null) {
            sRun = new AppRun();
            sUser = sRun.signUpAndLogIn(MAIL, "secret12");
            sBulb = bulb("a1b2c3d4e5f60718293a", "w5501a", "key0000001");
            sMember = bulb("0a0b0c0d0e0f10111213", "w5501a", "key0000003");
            sOther = bulb("14151617181920212223", "b6602c", "key0000004");
            // Creates the group with sMember as its only member; device_ids is sent as a JSON
            // array.
            sGroup = sRun.post("/api/app/device_group/create", "token", sRun.mToken, "device_group_name", "Hall",
                    "device_ids", new String[]{sMember.getDeviceId()}).getJSONObject("info").getString("device_group_id");
            // The name "Lamp" is the card text that openPanel looks for.
            sRun.post("/api/app/device/edit", "token", sRun.mToken, "device_id", sBulb.getDeviceId(), "device_name", "Lamp");
            // A Bluetooth bulb registered at this address and marked provisioned. It is then
            // listed in the cloud as "Desk", with a key from GetKey of the address without colons.
            sBle = BleBulbStandIn.add("11:22:33:44:55:66", "37326233326131663735", "y7274m");
            sBle.setProvisioned(true);
            sRun.mCloud.addDevice(MAIL, new JSONObject().fluentPut("device_id", sBle.getDeviceId()).fluentPut("device_product_id", "y7274m")
                    .fluentPut("device_key", BaseDevice.GetKey("112233445566")).fluentPut("device_name", "Desk"));
        }
        // Each test runs in a new Robolectric application with new preferences, so the user must
        // be stored again before the app starts.
        logIn(sUser);
        freshScan();    // one an earlier test class's app left
    }

    /**
     * The account as the app's user: in this test's app, and in the app HttpDelegate was made with (its
     * singleton keeps the first app of this JVM and reads the user from there).
     */
    static void logIn(UserBean user) throws Exception {
        MySpUtil.putUser(RuntimeEnvironment.getApplication(), user);
        MySpUtil.putUserBackup(RuntimeEnvironment.getApplication(), user);
        // Reflection reaches HttpDelegate's static mHttpDelegate and that instance's mContext.
        Field instance = HttpDelegate.class.getDeclaredField("mHttpDelegate"), first = HttpDelegate.class.getDeclaredField("mContext");
        instance.setAccessible(true);
        first.setAccessible(true);
        // Only when the singleton exists: the user goes into that first application's preferences
        // as well.
        if (instance.get(null) != null) MySpUtil.putUser((Context) first.get(instance.get(null)), user);
    }

    private static WifiBulbStandIn bulb(String id, String pid, String key) throws Exception {
        // start(0) takes a free port; the bulb is then bound to the account and registered with
        // AppRun's relay, in that order.
        WifiBulbStandIn bulb = new WifiBulbStandIn(id, pid, key);
        bulb.start(0);
        bulb.bindTo(sRun.mCloud, MAIL);
        sRun.mRelay.register(bulb);
        return bulb;
    }

    @After
    public void stopScan() throws Exception {
        freshScan();
        // Lets the app's pending work finish after the scan is ended, before the next test.
        AppRun.settle();
    }

    /** Ends the app's Bluetooth scan task (its clock goes with the test), so the next app start begins its own. */
    static void freshScan() {
        // Start, then stop at once, so the stop ends a scan task belonging to the current
        // application.
        BleScanManager.getInstance().StartScanTask(null, true);
        BleScanManager.getInstance().StopScanTask(null);
    }

    @AfterClass
    public static void tearDown() {
        // Stops the three shared Wi-Fi bulbs and clears the Bluetooth devices before the cloud
        // goes; removeDevice stops its own bulb.
        for (WifiBulbStandIn bulb : new WifiBulbStandIn[]{sBulb, sMember, sOther}) bulb.stop();
        BleBulbStandIn.clear();
        sRun.stop();
    }

    /** Taps the card showing name on the device screen and waits for its panel to open. */
    static H5Page openPanel(MainActivity activity, String name) throws Exception {
        RecyclerView list = activity.findViewById(R.id.group_device_list);
        // The list fills from the cloud, so the card may take up to 10 s to appear.
        assertTrue(run(() -> card(list, name) != null, 10000));
        // Remembers the page on top, so the wait below recognises a newly opened panel rather than
        // one left from earlier.
        H5Page old = H5Page.getTop();
        card(list, name).findViewById(R.id.cv_content_device).performClick();
        assertTrue(run(() -> H5Page.getTop() != null && H5Page.getTop() != old, 5000));
        return H5Page.getTop();
    }

    private static View card(RecyclerView list, String name) {
        // Only rows that are laid out are searched; a card not yet shown gives null.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = list.getChildAt(i).findViewById(R.id.tv_DeviceName);
            // contentEquals compares the TextView's CharSequence without converting it to a String
            // first.
            if (tv != null && name.contentEquals(tv.getText())) return list.getChildAt(i);
        }
        return null;
    }


    static JSONObject send(String type, String deviceId, String msg) {
        // msg is passed as a JSON string, not an object; callNative's JSONObject is the app's
        // direct answer.
        return H5Page.callNative("sendCmd", JSONObject.parseObject("{}").fluentPut("type", type)
                .fluentPut("device_id", deviceId).fluentPut("msg", msg));
    }

    /** The last getDeviceData the page received whose msg.data holds key, or null. */
    static JSONObject pushed(H5Page page, String key) {
        JSONObject found = null;
        // Goes through every pushed event and keeps the last match, so a later push replaces an
        // earlier one.
        for (H5Event e : page.getBridge().getPushed()) {
            JSONObject msg = e.getParam().getJSONObject("msg");
            // The type 96 music list carries an array in data, so the instanceof check keeps it
            // out.
            if ("getDeviceData".equals(e.getAction()) && msg != null && msg.get("data") instanceof JSONObject
                    && msg.getJSONObject("data").containsKey(key)) found = e.getParam();
        }
        return found;
    }

    @Test
    public void wifiBulbQueryAndOperate() throws Exception {
        MainActivity activity = AppRun.startApp();
        H5Page page = openPanel(activity, "Lamp");
        String id = sBulb.getDeviceId();
        // Type "2" operates: attr lists the attributes and data gives their values, here 4 set to
        // 50. The wait ends when the bulb itself holds 50.
        send("2", id, "{\"attr\":[1,4],\"data\":{\"1\":255,\"4\":50}}");
        assertTrue(run(() -> Integer.valueOf(50).equals(sBulb.getAttr(4)), 5000));
        // Type "1" queries; the answer comes back as a push with cmd 2.
        send("1", id, "{\"attr\":[4]}");
        assertTrue(run(() -> pushed(page, "4") != null && pushed(page, "4").getIntValue("cmd") == 2, 5000));
        assertEquals(50, pushed(page, "4").getJSONObject("msg").getJSONObject("data").getIntValue("4"));
    }

    @Test
    public void wifiBulbReplyHoldingAnAmpersandReachesThePanel() throws Exception {
        H5Page page = openPanel(AppRun.startApp(), "Lamp");
        String id = sBulb.getDeviceId();
        send("2", id, "{\"attr\":[7],\"data\":{\"7\":\"Tom & Jerry\"}}");     // a text value, echoed back through the relay
        assertTrue(run(() -> pushed(page, "7") != null, 5000));
        // The value must arrive whole and unescaped, ampersand included.
        assertEquals("Tom & Jerry", pushed(page, "7").getJSONObject("msg").getJSONObject("data").getString("7"));
        send("1", id, "{\"attr\":[4]}");      // the relay's later replies still arrive
        assertTrue(run(() -> pushed(page, "4") != null, 5000));
    }

    /** A phone with Bluetooth LE, switched on, then the app's start. */
    static MainActivity bluetoothOnAndStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The feature flag and the enabled adapter must be in place before initBle, which runs
        // before the app starts, so the app can find the bulb.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter.getDefaultAdapter().enable();
        BleHelper.getInstance().initBle(app);
        return AppRun.startApp();
    }

    @Test
    public void bleBulbQueryAndOperate() throws Exception {
        H5Page page = openPanel(bluetoothOnAndStart(), "Desk");
        String id = sBle.getDeviceId();
        // Connecting over Bluetooth can take up to 15 s; commands are sent only once the device
        // record holds its BleDevice.
        assertTrue(run(() -> DeviceManager.getInstance().getDeviceById(id).getBleDevice() != null, 15000));
        send("2", id, "{\"attr\":[1],\"data\":{\"1\":255}}");
        assertTrue(run(sBle::isOn, 5000));
        send("1", id, "{\"attr\":[1]}");
        assertTrue(run(() -> pushed(page, "1") != null && pushed(page, "1").getIntValue("cmd") == 2, 5000));
        assertEquals(255, pushed(page, "1").getJSONObject("msg").getJSONObject("data").getIntValue("1"));
        send("10", id, "{}");       // the firmware's and the panel's version
        // Read without waiting: the version push is expected to be there as soon as send returns.
        assertEquals("1.0.526.0", pushed(page, "mpVersion").getJSONObject("msg").getJSONObject("data").getString("mpVersion"));
    }

    @Test
    public void micDrivesBleBulb() throws Exception {
        H5Page page = openPanel(bluetoothOnAndStart(), "Desk");
        String id = sBle.getDeviceId();
        assertTrue(run(() -> DeviceManager.getInstance().getDeviceById(id).getBleDevice() != null, 15000));
        send("92", id, "{}");
        // Type 92 reports false without RECORD_AUDIO and true once it has been granted.
        assertEquals(false, pushed(page, "92").getJSONObject("msg").getJSONObject("data").getBoolean("92"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        send("92", id, "{}");
        assertEquals(true, pushed(page, "92").getJSONObject("msg").getJSONObject("data").getBoolean("92"));

        send("93", id, "{\"data\":{\"2\":\"1\"}}");       // the microphone's level becomes the brightness
        // Only checks that attribute 3 was set at all; its value follows the microphone level.
        assertTrue(run(() -> sBle.getAttr(3) != null, 5000));
        // Type 94 is sent last; the test only requires it not to throw.
        send("94", id, "{}");
    }

    @Test
    public void groupQueryAndOperate() throws Exception {
        WifiBulbStandIn member = sMember;
        String group = sGroup;
        {
            MainActivity activity = AppRun.startApp();
            H5Page page = openPanel(activity, "Hall");
            send("2", group, "{\"attr\":[1,2,3,4,5,6],\"data\":{\"1\":255,\"2\":1,\"3\":0,\"4\":30,\"5\":0,\"6\":0}}");
            assertTrue(run(() -> Integer.valueOf(30).equals(member.getAttr(4)), 5000));
            // Clears earlier pushes, so the query's answer is the only match.
            page.getBridge().getPushed().clear();
            send("1", group, "{\"attr\":[4]}");      // the group's state as last set, from the app's store
            // No wait: the group's answer comes from the app's store as soon as send returns.
            assertEquals(30, pushed(page, "4").getJSONObject("msg").getJSONObject("data").getIntValue("4"));

            // a single bulb's state comes from that bulb, not from what was last set on the group
            page = openPanel(activity, "Lamp");
            send("1", sBulb.getDeviceId(), "{\"attr\":[4]}");
            // An effectively final copy, so the lambda below can use it.
            H5Page bulbPage = page;
            assertTrue(run(() -> pushed(bulbPage, "4") != null, 5000));
            for (H5Event e : page.getBridge().getPushed()) {
                JSONObject data = e.getParam().getJSONObject("msg").getJSONObject("data");
                // Every push for attribute 4 on the Lamp panel must hold 100, never the 30 set on
                // the group.
                if (data.containsKey("4")) assertEquals(100, data.getIntValue("4"));
            }
        }
    }

    @Test
    public void otherRequests() throws Exception {
        WifiBulbStandIn other = sOther;
        String group = sGroup;
        {
            MainActivity activity = AppRun.startApp();
            H5Page page = openPanel(activity, "Lamp");
            String id = sBulb.getDeviceId();
            // The count before, to show that types 3 and 6 and SetColor push nothing to the page.
            int pushes = page.getBridge().getPushed().size();
            assertEquals(new JSONObject(), send("3", id, "{}"));        // toast and online status: logged only
            assertEquals(new JSONObject(), send("6", id, "{}"));
            // SetColor reaches the app, which handles only sendCmd: nothing comes of it
            assertEquals(new JSONObject(), H5Page.callNative("SetColor", JSONObject.parseObject("{\"color\":\"#ff0000\"}")));
            assertEquals(pushes, page.getBridge().getPushed().size());

            send("10", id, "{}");
            assertEquals("1.0.526.0", pushed(page, "mpVersion").getJSONObject("msg").getJSONObject("data").getString("mpVersion"));
            // Type 10 pushes the firmware version next to mpVersion.
            assertEquals("1.0.0", pushed(page, "mpVersion").getJSONObject("msg").getJSONObject("data").getString("firmwareVersion"));

            send("100", id, "{}");
            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            // Type 100 makes the phone vibrate for 50 ms.
            assertEquals(50, shadowOf(vibrator).getMilliseconds());

            // Clears earlier intents, so the peek below sees only what type 87 might start.
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            send("87", id, "{}");           // not a group: nothing to open
            assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
            // With the group's id, type 87 opens GroupDetailsActivity.
            send("87", group, "{}");
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(GroupDetailsActivity.class.getName(), next.getComponent().getClassName());

            send("7", other.getDeviceId(), "{}");
            // Type 7 with sOther opens another panel; the wait ends when the top page changes,
            // then its app id and the device id in its query are checked.
            assertTrue(run(() -> H5Page.getTop() != page, 5000));
            assertEquals("2020101401112009", H5Page.getTop().getAppId());
            assertTrue(H5Page.getTop().getParams().getString("query").contains("device_id=" + other.getDeviceId()));

            // a device id the app does not know: the app says so, or does nothing
            send("2", "nosuchdevice", "{\"attr\":[1],\"data\":{\"1\":255}}");
            // Operating on an unknown id gives the Device_not_found toast, while the version query
            // just answers an empty object.
            assertEquals(activity.getString(R.string.Device_not_found), ShadowToast.getTextOfLatestToast());
            assertEquals(new JSONObject(), send("10", "nosuchdevice", "{}"));
        }
    }

    @Test
    public void musicListAndPlayback() throws Exception {
        // Storage permissions so the app may read the music library.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers Songs under the "media" authority, so the app's MediaStore queries reach it.
        Robolectric.buildContentProvider(Songs.class).create("media");
        // Lets ShadowMediaPlayer prepare this path as a 60000 ms track.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/Music/a.mp3"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        H5Page page = openPanel(AppRun.startApp(), "Lamp");
        String id = sBulb.getDeviceId();
        send("96", id, "{}");
        // Type 96 pushes the song list; m_id is expected as the string "0" for the only song.
        assertTrue(run(() -> musicList(page) != null, 5000));
        assertEquals("Song A", musicList(page).getString("name"));
        assertEquals("0", musicList(page).getString("m_id"));

        send("97", id, "{\"change\":\"0\",\"cmd\":\"2\",\"play\":\"1\",\"seek\":0,\"repeatMode\":\"1\"}");    // a song chosen before any played
        send("97", id, "{\"change\":\"0\",\"cmd\":\"0\",\"play\":\"1\",\"seek\":0,\"repeatMode\":\"1\"}");
        assertTrue(run(() -> pushed(page, "m_id") != null, 5000));        // playback progress, every 3 s
        // Progress events are pushed with type 98.
        assertEquals(98, pushed(page, "m_id").getIntValue("type"));
        send("97", id, "{\"change\":\"0\",\"cmd\":\"2\",\"play\":\"1\",\"seek\":0,\"repeatMode\":\"1\"}");    // switching song
        // Cleared after the switch, so the wait below shows progress still arriving.
        page.getBridge().getPushed().clear();
        assertTrue(run(() -> pushed(page, "m_id") != null, 5000));        // the progress goes on
        send("97", id, "{\"change\":\"0\",\"cmd\":\"0\",\"play\":\"0\",\"seek\":0,\"repeatMode\":\"1\"}");

        send("97", id, "{\"change\":\"0\",\"cmd\":\"3\",\"play\":\"0\",\"seek\":0,\"repeatMode\":\"2\"}");    // the repeat rule "2" stops the player
        page.getBridge().getPushed().clear();
        send("97", id, "{\"change\":\"0\",\"cmd\":\"0\",\"play\":\"1\",\"seek\":0,\"repeatMode\":\"2\"}");    // played again
        // Progress must start again after the stop that repeat rule "2" caused.
        assertTrue(run(() -> pushed(page, "m_id") != null, 5000));
        send("97", id, "{\"change\":\"0\",\"cmd\":\"0\",\"play\":\"0\",\"seek\":0,\"repeatMode\":\"2\"}");
    }

    /** The first song of the music list the page received, or null. */
    private static JSONObject musicList(H5Page page) {
        for (H5Event e : page.getBridge().getPushed()) {
            // Uses the first type 96 event; its data is an array and only its first song is
            // returned.
            if (e.getParam().getIntValue("type") == 96) return e.getParam().getJSONObject("msg").getJSONArray("data").getJSONObject(0);
        }
        return null;
    }

    @Test
    public void removeDevice() throws Exception {
        // A bulb of its own, so removing it leaves the shared bulbs in place; it is named "Spare"
        // for its card.
        WifiBulbStandIn spare = bulb("24252627282930313233", "w5501a", "key0000005");
        String id = spare.getDeviceId();
        sRun.post("/api/app/device/edit", "token", sRun.mToken, "device_id", id, "device_name", "Spare");
        MainActivity activity = AppRun.startApp();
        openPanel(activity, "Spare");
        // Type "8" removes the device from the panel.
        send("8", id, "{}");
        // as a card's removal: the bulb is told, the cloud unbinds it, the device tab drops its card
        assertTrue(run(() -> !spare.isBound() && !listed(id) && card(activity.findViewById(R.id.group_device_list), "Spare") == null, 5000));
        // Not among the bulbs tearDown stops, so it is stopped here.
        spare.stop();
    }

    /** Whether the cloud still lists the device for the account. */
    private static boolean listed(String deviceId) {
        try {
            // Any failure is rethrown unchecked, so this can be used inside run's lambda.
            return sRun.post("/api/app/device_with_group/list", "token", sRun.mToken).toJSONString().contains(deviceId);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The phone's music library: one song. */
    public static class Songs extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // addRow needs one value per projection column, so this works only for a four-column
            // projection; the app reads the values by position.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"Song A", "Singer", 60000L, "/sdcard/Music/a.mp3"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // No MIME type; insert, delete and update below change nothing and report no rows.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
