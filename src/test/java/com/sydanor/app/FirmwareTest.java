package com.sydanor.app;

import static com.sydanor.app.PanelBridgeTest.openPanel;
import static com.sydanor.app.AppStart.run;
import static com.sydanor.app.PanelBridgeTest.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.sydanor.app.Activity.MainActivity;
import com.sydanor.app.Bean.New.BaseDevice;
import com.sydanor.app.Bean.UserBean;
import com.sydanor.app.Service.BLE.BleCmd;
import com.sydanor.app.Service.BLE.BleHelper;
import com.sydanor.standin.BleBulbStandIn;
import com.sydanor.standin.WifiBulbStandIn;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The firmware page, asked for by a device's panel (request type 99): check, download, upgrade. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareTest {
    private static final String MAIL = "firmware@mail.test";
    // one cloud, account and set of bulbs for the class: the app's singletons outlive each test's app
    private static AppRun sRun;
    private static UserBean sUser;
    private static WifiBulbStandIn sBulb;
    private static BleBulbStandIn sBle, sJl;

    @Before
    public void setUp() throws Exception {
        // Fields are static and filled only while sRun is null, so every test in the class shares
        // the cloud state, including versions changed by an earlier upgrade test.
        if (sRun == null) {
            sRun = new AppRun();
            sUser = sRun.signUpAndLogIn(MAIL, "secret12");
            sBulb = new WifiBulbStandIn("a1b2c3d4e5f60718293a", "w5501a", "key0000001");
            sBulb.start(0);
            sBulb.bindTo(sRun.mCloud, MAIL);
            sRun.mRelay.register(sBulb);
            sRun.mCloud.addDevice(MAIL, new JSONObject().fluentPut("device_id", "0a0b0c0d0e0f10111213").fluentPut("device_product_id", "w5501a")
                    .fluentPut("device_key", "key0000002").fluentPut("device_name", "Latest").fluentPut("firmware_version", "1.0.6"));
            // The device key is derived with BaseDevice.GetKey from the MAC with its colons
            // removed, so "11:22:33:44:55:88" becomes "112233445588".
            sBle = BleBulbStandIn.add("11:22:33:44:55:88", "37326233326131663737", "y7274m");
            sBle.setProvisioned(true);
            sRun.mCloud.addDevice(MAIL, new JSONObject().fluentPut("device_id", sBle.getDeviceId()).fluentPut("device_product_id", "y7274m")
                    .fluentPut("device_key", BaseDevice.GetKey("112233445588")).fluentPut("device_name", "Desk").fluentPut("firmware_version", "3.2.1"));
            // This second BLE bulb differs from sBle by its address, its id and setChip("00"); the
            // jieli test expects it to take the vendor OTA path rather than the app's own BLE
            // transfer.
            sJl = BleBulbStandIn.add("11:22:33:44:55:99", "37326233326131663738", "y7274m");
            sJl.setProvisioned(true);
            sJl.setChip("00");
            sRun.mCloud.addDevice(MAIL, new JSONObject().fluentPut("device_id", sJl.getDeviceId()).fluentPut("device_product_id", "y7274m")
                    .fluentPut("device_key", BaseDevice.GetKey("112233445599")).fluentPut("device_name", "Shelf").fluentPut("firmware_version", "3.2.1"));
        }
        // The login is repeated before every test because each test starts a new app.
        PanelBridgeTest.logIn(sUser);
        PanelBridgeTest.freshScan();    // one an earlier test class's app left
    }

    @After
    public void stopScan() throws Exception {
        // Clearing the scan and settling after each test keeps a scan from this test's app from
        // running into the next test.
        PanelBridgeTest.freshScan();
        AppRun.settle();
    }

    @AfterClass
    public static void tearDown() {
        sBulb.stop();
        BleBulbStandIn.clear();
        sRun.stop();
    }

    /** Opens the device's panel, which asks for the firmware page; gives back the main screen with the page on top. */
    private static MainActivity firmwarePage(MainActivity activity, String name, String deviceId) throws Exception {
        // The panel is opened first so that the type-99 request comes from that device's panel;
        // the "{}" is the request's empty JSON body.
        openPanel(activity, name);
        send("99", deviceId, "{}");
        // The page only counts as open once "Firmware" is the top fragment and its upgrade button
        // exists, and this waits up to 5 s for both.
        assertTrue(run(() -> activity.isFragmentTop("Firmware") && activity.findViewById(R.id.fw_upgrade_action) != null, 5000));
        return activity;
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The firmware version the cloud keeps for the device. */
    private static String cloudFirmware(String id) {
        try {
            // Checked exceptions are wrapped in a RuntimeException so this call can be used inside
            // the conditions passed to run.
            return sRun.post("/api/app/device/info", "token", sRun.mToken, "device_id", id).getJSONObject("info").getString("firmware_version");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void checkOffersNewerFirmwareOnly() throws Exception {
        MainActivity activity = firmwarePage(AppRun.startApp(), "Latest", "0a0b0c0d0e0f10111213");
        // The latest-version label is filled in asynchronously, so the test waits until it ends in
        // "1.0.6" before reading the other fields.
        assertTrue(run(() -> text(activity, R.id.fw_ver_latest).endsWith("1.0.6"), 5000));
        assertEquals("Smoother dimming", text(activity, R.id.tv_updateContent));
        assertFalse(activity.findViewById(R.id.fw_upgrade_action).isEnabled());     // it runs 1.0.6 already
    }

    @Test
    public void wifiBulbUpgradesThroughCloud() throws Exception {
        MainActivity activity = firmwarePage(AppRun.startApp(), "Wi-Fi color bulb", sBulb.getDeviceId());
        assertTrue(run(() -> activity.findViewById(R.id.fw_upgrade_action).isEnabled(), 5000));     // 1.0.0 -> 1.0.6
        // The click opens the confirm popup. The run with a condition that never holds only waits
        // 300 ms for it, and its result is ignored.
        activity.findViewById(R.id.fw_upgrade_action).performClick();
        run(() -> false, 300);
        confirm(activity);
        // A progress label reading "100%" marks the end of the transfer, and the test waits up to
        // 10 s for it.
        assertTrue(run(() -> "100%".equals(text(activity, R.id.upgrade_rete)), 10000));
        // The cloud is polled because the version is posted there after the upgrade, not at the
        // moment the label reaches 100%.
        assertTrue(run(() -> "1.0.6".equals(cloudFirmware(sBulb.getDeviceId())), 5000));
        sBulb.bindTo(sRun.mCloud, MAIL);        // reset and added again: it binds itself with the version it runs
        MainActivity again = firmwarePage(AppRun.startApp(), "Wi-Fi color bulb", sBulb.getDeviceId());
        // Because the re-bound bulb reports 1.0.6, the page on a new start shows 1.0.6 as the
        // latest version with the button disabled.
        assertTrue(run(() -> text(again, R.id.fw_ver_latest).endsWith("1.0.6"), 5000));
        assertFalse(again.findViewById(R.id.fw_upgrade_action).isEnabled());
    }

    @Test
    public void bleBulbUpgradesOverBle() throws Exception {
        // Storage permissions are granted and Bluetooth is turned on before the app starts,
        // because the upgrade downloads the firmware first.
        MainActivity activity = bluetoothOnAndStart();
        assertTrue(run(sBle::isConnected, 30000));
        firmwarePage(activity, "Desk", sBle.getDeviceId());
        assertTrue(run(() -> activity.findViewById(R.id.fw_upgrade_action).isEnabled(), 5000));
        activity.findViewById(R.id.fw_upgrade_action).performClick();
        run(() -> false, 300);
        confirm(activity);
        assertTrue(run(() -> "100%".equals(text(activity, R.id.upgrade_rete)), 30000));
        assertEquals(4096, sBle.getOtaBytes());
        tap(activity, activity.getString(R.string.submit));     // "upgrade complete": back to the devices
        assertTrue(run(() -> !activity.isFragmentTop("Firmware"), 5000));
        assertTrue(run(() -> "3.2.2".equals(cloudFirmware(sBle.getDeviceId())), 10000));
        // Re-adding the bulb posts the version it reports, so the cloud must still hold 3.2.2
        // afterwards.
        addAgain(sBle);
        assertEquals("3.2.2", cloudFirmware(sBle.getDeviceId()));
    }

    @Test
    public void jieliChipUpgradesThroughVendorOta() throws Exception {
        MainActivity activity = bluetoothOnAndStart();
        assertTrue(run(sJl::isConnected, 30000));
        firmwarePage(activity, "Shelf", sJl.getDeviceId());
        assertTrue(run(() -> activity.findViewById(R.id.fw_upgrade_action).isEnabled(), 5000));
        activity.findViewById(R.id.fw_upgrade_action).performClick();
        run(() -> false, 300);
        confirm(activity);
        // the vendor OTA connects on its own through the platform's GATT: Robolectric's plays the bulb there
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("11:22:33:44:55:99");
        // The vendor OTA opens its own GATT to the device's address, so the test waits up to 10 s
        // for Robolectric's shadow to record one.
        assertTrue(run(() -> !shadowOf(device).getBluetoothGatts().isEmpty(), 10000));
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        // The last GATT in the list is taken, since it is the one the vendor OTA opened most
        // recently.
        BluetoothGatt gatt = gatts.get(gatts.size() - 1);
        // This service and its writable characteristic use the app's UUIDs so that service
        // discovery on this link finds somewhere to write.
        BluetoothGattService service = new BluetoothGattService(BleHelper.SERVER, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(BleHelper.CHARACTERISTIC_WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(gatt).addDiscoverableService(service);
        BluetoothGattCallback app = shadowOf(gatt).getGattCallback();
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {      // the bulb takes what is written to it
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                sJl.writeOta(c.getValue());
                app.onCharacteristicWrite(g, c, status);
            }
        });
        gatt.connect();     // the link comes up
        // The cloud update comes at the end of the vendor transfer, so this test waits up to 60 s
        // for it.
        assertTrue(run(() -> "3.2.2".equals(cloudFirmware(sJl.getDeviceId())), 60000));
        assertEquals("100%", text(activity, R.id.upgrade_rete));
        addAgain(sJl);
        assertEquals("3.2.2", cloudFirmware(sJl.getDeviceId()));
    }

    @Test
    public void lastOtaPackageIsWholeWhenSizeIsAMultipleOf251() {
        // The image is exactly two OTA_LEN-sized packages long, and a marker byte at its very end
        // shows where that last byte ends up.
        byte[] firmware = new byte[2 * BleCmd.OTA_LEN];
        firmware[firmware.length - 1] = 0x5A;
        StringBuilder pkg = new StringBuilder();
        // Characters 4 to 37 of each frame are appended, so pkg holds the concatenated frame
        // bodies. Its first 8 characters are the package header and the data bytes follow as hex
        // pairs.
        for (String frame : BleCmd.FwUpgradeCmd5(firmware, 1, 20)) pkg.append(frame, 4, 38);
        assertEquals("05FB8001", pkg.substring(0, 8));      // 251 bytes, sequence 1 flagged last
        // If OTA_LEN is 251, the last firmware byte is data index 250, i.e. characters 8 + 500 =
        // 508 to 510; finding 0x5A there shows the last package was not cut short.
        assertEquals("5A", pkg.substring(8 + 250 * 2, 8 + 251 * 2));
    }

    /** Bluetooth on, storage allowed (the download), then the app's start. */
    private static MainActivity bluetoothOnAndStart() throws Exception {
        // Storage permissions are granted before delegating, since the firmware download writes to
        // storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        return PanelBridgeTest.bluetoothOnAndStart();
    }

    /** The bulb reset and added again from the device tab's "+": the app asks it for its info and posts its version. */
    private static void addAgain(BleBulbStandIn bulb) throws Exception {
        bulb.setProvisioned(false);
        // Location permission is granted so the add flow's BLE scan can run.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = bluetoothOnAndStart();
        run(() -> false, 3500);     // the device tab takes the BLE bind callback back 3 s after it opens
        // The top bar's right button is the device tab's "+" that starts adding a device.
        activity.findViewById(R.id.main_topbar_right).performClick();
        // The scan must report exactly one device; anything else would make the following taps act
        // on the wrong entry.
        assertTrue(run(() -> activity.isFragmentTop("Category") && ((TextView) page(activity, R.id.tv_content)).getText().toString().startsWith("Devices found: 1"), 15000));
        page(activity, R.id.ll_scanning).performClick();
        assertTrue(run(() -> activity.isFragmentTop("DevsToAdd"), 3000));
        page(activity, R.id.dev_to_add_next).performClick();
        // Reaching Configure1 means the app has taken the bulb's info; the callers then read the
        // version the app posted.
        assertTrue(run(() -> activity.isFragmentTop("Configure1"), 30000));
    }

    private static View page(MainActivity activity, int id) {
        // Lookups go through the top page's fragment view, so only the page currently shown is
        // searched.
        return activity.getTopPage().mFragment.getView().findViewById(id);
    }

    /** Taps the confirm button of the popup on top. */
    private static void confirm(MainActivity activity) {
        // The confirm button is found by its Start_update text, not by id, through tap.
        tap(activity, activity.getString(R.string.Start_update));
    }

    /** Taps the last view showing the text. */
    private static void tap(MainActivity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // The last match is taken because a popup's views come after the page's own in the decor
        // view. With no match, get(-1) throws IndexOutOfBoundsException.
        found.get(found.size() - 1).performClick();
    }
}
