/*
 * Shows the add-device screen: a three-row list of ways to add a device (QR scan, Wi-Fi guide,
 * Bluetooth guide) and a scanning banner that counts nearby Bluetooth devices that can be bound.
 * On creation it tries to read the phone's location, runs the Bluetooth, GPS and permission checks
 * in ScanBleDevice, and registers itself with BleDelegate so that onNotify collects scan results
 * into mDeviceCanBind. Scanning is switched on in onStart and when the page becomes visible again.
 * It is switched off in onStop, in onDestroyView and before the list navigates away. Tapping the
 * banner polls until at least one onNotify has arrived, then copies the collected devices into
 * Globals.AddNowDevCanBindMap and opens the DevsToAdd page.
 */
package com.sydanor.app.Fragment;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.heaton.blelibrary.ble.model.BleDevice;

import com.sydanor.app.Activity.MainActivity;
import com.sydanor.app.Base.BleDelegate;
import com.sydanor.app.Event.BaseEventModel;
import com.sydanor.app.Event.BulbEvent;
import com.sydanor.app.Global.GlobalApplication;
import com.sydanor.app.Global.Globals;
import com.sydanor.app.R;
import com.sydanor.app.Service.BLE.BleHelper;
import com.sydanor.app.Utils.MyLogUtil;
import com.sydanor.app.Utils.MySpUtil;
import com.sydanor.app.Utils.ToastUtil;
import com.sydanor.app.Utils.Utils;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.tbruyelle.rxpermissions2.Permission;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pers.julio.notepad.PageSwitcher.Base.BaseFragmentNew;
import pers.julio.notepad.PageSwitcher.Bean.PageAnim;
import pers.julio.notepad.RecyclerView.Base.BaseViewHolder;
import pers.julio.notepad.RecyclerView.Base.MyBaseAdapter;
import pers.julio.notepad.RecyclerView.Bean.BaseItemBean;
import pers.julio.notepad.SuperUtils.RxPermissionsUtil;
import pers.julio.notepad.SuperUtils.ToastUtils;

//添加设备
public class DevCategoryFrag extends BaseFragmentNew implements BleDelegate.IBindCallBack, View.OnClickListener {
    /**
     * Request codes for startActivityForResult. onActivityResult tells the Bluetooth-enable return
     * apart from the location-settings return only by these two distinct values.
     */
    public static final int REQUEST_CODE_OPEN_GPS = 1;
    public static final int REQUEST_ENABLE_BT = 0;

    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult, where it
     * starts the QR scanner.
     */
    public static final int CAMERA_REQ_CODE = 111;
    public static final int DECODE = 1;

    /**
     * Parallel arrays: the name at index i goes with the icon at the same index, so both must keep
     * the same length and order.
     */
    public static final int[] OTP_NAME = {R.string.dev_name_two_color_bulb, R.string.dev_name_color_bulb, R.string.dev_name_strip};
    public static final int[] OTP_ICON = {R.drawable.ui4_light_wy, R.drawable.ui4_light_color, R.drawable.ui4_strip};

    private MainActivity parent;

    private TextView tv_content;

    /**
     * Counts runs of the banner-click polling runnable and is reset to 0 on each tap.
     */
    private int RetryTimes = 0;
    /**
     * Set by the first onNotify call, even one with an empty map. The banner click waits for this
     * flag before leaving the page.
     */
    private boolean IsDeviceCanBindOk = false;
    /**
     * Holds the devices reported by onNotify, keyed as BleDelegate keys them. A later report with
     * the same key replaces the earlier entry. Nothing in this class removes entries, so the map
     * only grows while the fragment lives.
     */
    private Map<String, BleDevice> mDeviceCanBind = new HashMap<>();


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast means this fragment can only be hosted by MainActivity.
        parent = (MainActivity) mActivity;
        parent.setTopbar(getString(R.string.add_device), getString(R.string.more), 1);
        parent.setTabMain(false);

        // Logs whatever Globals holds at this moment. The permission callback inside
        // tryToGetLngAndLat may fill in the coordinates later.
        MyLogUtil.e(MyLogUtil.APP, "【获取经纬度】 " + tryToGetLngAndLat());

        ScanBleDevice();

        // Clears the shared selection map each time this page is built, so selections from an
        // earlier add flow do not carry over.
        Globals.mSelAddressMap.clear();


        tv_content = mRootView.findViewById(R.id.tv_content);


        mRootView.findViewById(R.id.ll_scanning).setOnClickListener(this);

        tv_content.setText(getString(R.string.Scanning_device));
        Globals.callBack = this;

        // Subscribes this fragment for BaseBulbEvent. The matching unregister is in onDestroyView.
        BulbEvent.register(this);
        initRecyclerView();

        BleDelegate.getInstance().setBindCallBack(this);
    }

    @Override
    protected void HandleFragmentVisible(boolean bVisible) {
        // Undoes what an item click turned off: scan result delivery, scanning and the bind
        // callback are switched back on when the page shows again.
        if (bVisible) {
            BleDelegate.getInstance().setNotfyBinddevs(true);
            parent.setTopbar(getString(R.string.add_device), getString(R.string.more), 1);
            BleDelegate.getInstance().EnableBleScan(true);
            BleDelegate.getInstance().setBindCallBack(this);
        }
    }

    private void initRecyclerView() {
        final RecyclerView mRecyclerView = mRootView.findViewById(R.id.rv_dev_category_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(parent));

        List<BaseItemBean> mList = new ArrayList<>();
        // The Type value drives the click switch below: 0 is QR scan, 1 is the Wi-Fi guide, 2 is
        // the Bluetooth guide.
        mList.add(BaseItemBean.builder(parent).setType(0).setKey(getString(R.string.scan_add)).setValue(getString(R.string.scan_add_introduce)).setLogo(R.drawable.add_dev_category_scan).build());
        mList.add(BaseItemBean.builder(parent).setType(1).setKey(getString(R.string.equipment)).setValue(getString(R.string.equipment_introduce)).setLogo(R.drawable.add_dev_category_wifi).build());
        mList.add(BaseItemBean.builder(parent).setType(2).setKey(getString(R.string.bluetooth_devices)).setValue(getString(R.string.bluetooth_devices_introduce)).setLogo(R.drawable.add_dev_category_bt).build());


        mRecyclerView.setAdapter(new MyBaseAdapter<BaseItemBean>(parent, R.layout.item_dev_category, mList, false) {
            @Override
            public void bindViewHolder(BaseViewHolder holder, BaseItemBean itemBean, int position) {
                holder.setImageView(R.id.dev_category_logo, itemBean.Logo);
                holder.setTextView(R.id.dev_category_title, itemBean.Key);
                holder.setTextView(R.id.dev_category_des, itemBean.Value);

                holder.setClickListener(R.id.dev_category_root, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Detached before navigating so scan results stop reaching this fragment
                        // while another page is on top. onStart and HandleFragmentVisible attach
                        // it again.
                        BleDelegate.getInstance().setBindCallBack(null);
                        switch (itemBean.Type) {
                            case 0: //扫描添加
                                stopScanning();
                                requestPermission(CAMERA_REQ_CODE, DECODE);
                                break;
                            case 1: //WiFi设备
                                stopScanning();
                                Bundle bundle1 = new Bundle();
                                // DevGuideFrag reads add_type to choose its next page: "00" leads
                                // to Router and "01" leads to DevsToAdd.
                                bundle1.putString("add_type", "00");
                                gotoPage("Guide", bundle1, PageAnim.slide);
                                break;
                            case 2: //蓝牙设备
                                stopScanning();
                                Bundle bundle2 = new Bundle();
                                bundle2.putString("add_type", "01");
                                gotoPage("Guide", bundle2, PageAnim.slide);
                                break;
                            case 3: //产品列表
                                stopScanning();
                                gotoPage("ProductList",null,PageAnim.slide);
                                break;
                        }
                    }
                });

            }
        });

    }

    /**
     * Turns off both result delivery and the scan itself. The bind callback is left as it is and
     * is cleared separately where that is needed.
     */
    private void stopScanning() {
        BleDelegate.getInstance().setNotfyBinddevs(false);
        BleDelegate.getInstance().EnableBleScan(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Turns scanning back on each time the fragment starts, to balance the stopScanning call
        // in onStop.
        BleDelegate.getInstance().setNotfyBinddevs(true);
        BleDelegate.getInstance().EnableBleScan(true);
        BleDelegate.getInstance().setBindCallBack(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BulbEvent.unregister(this);
        BleDelegate.getInstance().setBindCallBack(null);
        ((LocationManager) GlobalApplication.getContext().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mLocationListener);
        stopScanning();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopScanning();
    }

    /**
     * Called by BleDelegate with a count to show and the devices it found. For example, a map with
     * 2 entries and devsCanBind 2 is merged into mDeviceCanBind, and the banner shows the found
     * text with 2. A null or empty map puts the scanning text back, but the call still marks that
     * a result has arrived.
     */
    @Override
    public void onNotify(int devsCanBind, Map<String, BleDevice> DevsMap) {
        Log.e("测试扫描", "onNotify:       " + devsCanBind);
        if (DevsMap != null && DevsMap.size() > 0) {
            mDeviceCanBind.putAll(DevsMap);
            String tip = mActivity.getString(R.string.added_found) + devsCanBind + mActivity.getString(R.string.individual);
            tv_content.setText(tip);
        } else {
            tv_content.setText(getString(R.string.Scanning_device));
        }
        IsDeviceCanBindOk = true;
    }


    /**
     * Reads the OTP type saved under "Otp"/"Key_otp_type" and adds the matching kind. A missing or
     * unrecognised type matches no branch, and nothing happens.
     */
    private void AddOTPDevNew() {
        String otpType = MySpUtil.getString(parent, "Otp", "Key_otp_type", "");
        if (otpType.equals("_DT-OTP-WY")) {

            AddWarmOtpDev();

        } else if (otpType.equals("_DT-OTP-WYRGB")) {

            AddColorOtpDev();

        } else if (otpType.equals("_DT-OTP-STRIP")) {

            AddStripOtpDev();
        }
    }

    /**
     * Each OTP kind has its own group-id key. A value of 0, which is also the default when the key
     * is absent, means the kind is not added yet. Writing 0xFF marks it as added, so a second call
     * shows the otp_exist toast instead.
     */
    private void AddWarmOtpDev() {
        int gid = MySpUtil.getInt(getContext(), "Otp", "warm_otp_group_id", 0);
        if (gid == 0) {
            MySpUtil.putInt(getContext(), "Otp", "warm_otp_group_id", 0xFF);
            ToastUtil.showToast(getContext(), R.string.add_dev_ok);
        } else {
            ToastUtil.showToast(getContext(), R.string.otp_exist);
        }
    }

    /**
     * Same check-and-mark pattern as AddWarmOtpDev, using the color group-id key.
     */
    private void AddColorOtpDev() {
        int gid = MySpUtil.getInt(getContext(), "Otp", "color_otp_group_id", 0);
        if (gid == 0) {
            MySpUtil.putInt(getContext(), "Otp", "color_otp_group_id", 0xFF);
            ToastUtil.showToast(getContext(), R.string.add_dev_ok);
        } else {
            ToastUtil.showToast(getContext(), R.string.otp_exist);
        }
    }

    /**
     * Same check-and-mark pattern as AddWarmOtpDev, using the strip group-id key.
     */
    private void AddStripOtpDev() {
        int gid = MySpUtil.getInt(getContext(), "Otp", "strip_otp_group_id", 0);
        if (gid == 0) {
            MySpUtil.putInt(getContext(), "Otp", "strip_otp_group_id", 0xFF);
            ToastUtil.showToast(getContext(), R.string.add_dev_ok);
        } else {
            ToastUtil.showToast(getContext(), R.string.otp_exist);
        }
    }


    private void requestPermission(int requestCode, int type) {
        String[] perms;
        // The order matters: onRequestPermissionsResult reads grantResults[0] as camera and
        // grantResults[1] as storage.
        perms = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};

        requestPermissions(perms, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        //权限判断
        if (permissions != null && grantResults != null && grantResults.length >= 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case CAMERA_REQ_CODE:
                    //扫码方法
                    ScanUtil.startScan(mActivity, MainActivity.REQUEST_CODE_SCAN, new HmsScanAnalyzerOptions.Creator()
                            .setHmsScanTypes(HmsScan.QRCODE_SCAN_TYPE).create());
                    break;
            }
        }
    }

    /**
     * Runs on the main thread so the toast can be shown directly. Only events with code 36864 are
     * handled, and their data must be a String or the cast throws.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void BaseBulbEvent(BaseEventModel model) {
        if (model.getCode() == 36864) {
            String error = (String) model.getData();
            ToastUtils.showToastNew(parent, error, 1);
        }
    }


    /**
     * Runs the prerequisite checks in order: Bluetooth support, Bluetooth on, GPS on, then
     * location permission. Each failed step returns early. The Bluetooth and GPS steps resume
     * through onActivityResult, which calls this method again.
     */
    private void ScanBleDevice() {
        if (!BleHelper.getInstance().IsSupportBle(mActivity)) {
            ToastUtil.showToast(mActivity, R.string.BT_Adapter_is_not_turned_ON);
            return;
        }
        if (!BleHelper.getInstance().IsBleEnable()) {
            //若蓝牙没开启，调用该方法，通常能引起弹框用户选择是否打开蓝牙
            BleHelper.getInstance().EnableBluetooth();
        }
        // If the first attempt left Bluetooth off, this falls back to the system enable dialog.
        // onActivityResult restarts the checks only on RESULT_OK.
        if (!BleHelper.getInstance().IsBleEnable()) {
            Intent i = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(i, REQUEST_ENABLE_BT);
            return;
        }
        // The dialog cannot be dismissed by tapping outside it. Its confirm button opens location
        // settings, and the return is checked under REQUEST_CODE_OPEN_GPS.
        if (!BleHelper.getInstance().IsGpsOpend()) {
            new XPopup.Builder(parent)
                    .dismissOnTouchOutside(false)
                    .asConfirm(getString(R.string.tip), getString(R.string.Turn_on_mobile_phone_positioning),
                            new OnConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivityForResult(i, REQUEST_CODE_OPEN_GPS);
                                }
                            }).bindLayout(R.layout.my_xpopup_confirm)
                    .show();

            return;
        }

        RequestPermissionsToScan();
    }


    //请求 定位权限
    private void RequestPermissionsToScan() {

        // Only fine location is requested here. A plain denial and a "don't ask again" denial both
        // show the same popup that points the user to settings.
        RxPermissionsUtil.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new RxPermissionsUtil.OnRequestPermissionListener() {
                    @Override
                    public void onPermissionsAgree(Permission permission) {
                        permission.name.equals(Manifest.permission.ACCESS_FINE_LOCATION);
                    }

                    @Override
                    public void onPermissionsFailCloseAsk() {
                        MyLogUtil.e(MyLogUtil.Music, "=== 拒绝权限（不再询问），弹提示框 提示");
                        RxPermissionsUtil.ShowSetPermissionPopupView(mActivity, getString(R.string.permission_position), false);
                    }

                    @Override
                    public void onShouldShowRequestPermissionRationale() {
                        MyLogUtil.e(MyLogUtil.Bt, "=== 由于本次拒绝 开启定位权限，直接退出");
                        RxPermissionsUtil.ShowSetPermissionPopupView(mActivity, getString(R.string.permission_position), false);
                    }
                });

    }


    /**
     * The callbacks are empty. The listener only gives requestLocationUpdates a target;
     * coordinates are read with getLastKnownLocation instead. It is registered in GetLngAndLat and
     * removed in onDestroyView.
     */
    private LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    /**
     * The permission request is asynchronous, so the returned string shows Globals.LNG and LAT as
     * they are before the callback runs. GetLngAndLat updates them afterwards once permission is
     * granted.
     */
    private String tryToGetLngAndLat() {
        //1.获取位置管理器
        LocationManager locationManager = (LocationManager) GlobalApplication.getContext().getSystemService(Context.LOCATION_SERVICE);

        RxPermissionsUtil.requestPermissions(this,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                new RxPermissionsUtil.OnRequestPermissionListener() {
                    @Override
                    public void onPermissionsAgree(Permission permission) {
                        GetLngAndLat(mActivity, locationManager);
                    }

                    @Override
                    public void onPermissionsFailCloseAsk() {
                        new XPopup.Builder(mActivity).dismissOnTouchOutside(false)
                                .asConfirm(getString(R.string.action_failed), getString(R.string.loc_auth_failed),
                                        new OnConfirmListener() {
                                            @Override
                                            public void onConfirm() {
                                                Utils.goToWiFiSettingsView(mActivity);
                                            }
                                        }).setConfirmText(getString(R.string.goto_settings)).bindLayout(R.layout.my_xpopup_confirm).show();
                    }

                    @Override
                    public void onShouldShowRequestPermissionRationale() {
                    }
                });

        return "经度= " + Globals.LNG + ", 纬度= " + Globals.LAT;
    }

    private void GetLngAndLat(Context context, LocationManager locationManager) {
        // Either fine or coarse location is enough. Without either one, no LocationManager call is
        // made and the globals keep their values.
        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            // Prefers the last known GPS fix when GPS is on. If GPS is off, or it has no fix, the
            // code starts network updates every 1000 ms with no minimum distance and reads the
            // network provider's last known fix instead. When every fix is null, Globals.LAT and
            // LNG stay as they were.
            boolean b_gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (b_gps) {
                Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location != null) {//如果位置不为空
                    Globals.LAT = location.getLatitude();
                    Globals.LNG = location.getLongitude();
                } else {
                    //监听位置变化,若位置发生变化，调用 getLastKnownLocation(String provider) 重新获取新位置
                    //        最小更新时间(毫秒) ， minDistance 有意义的位置更改的最小距离，以米为单位
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, mLocationListener);
                    Location changeLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (changeLocation != null) {
                        Globals.LAT = changeLocation.getLatitude();
                        Globals.LNG = changeLocation.getLongitude();
                    }
                }
            } else {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, mLocationListener);
                Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (location != null) { //如果位置不为空
                    Globals.LAT = location.getLatitude();
                    Globals.LNG = location.getLongitude();
                }
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both request codes arrive here. The Bluetooth return retries ScanBleDevice only on
        // RESULT_OK. The location-settings return retries whenever GPS is now on, whatever the
        // result code.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == Activity.RESULT_CANCELED) {
                //点击取消按钮
                MyLogUtil.e(MyLogUtil.Bt,"【权限】----------fff 拒绝打开蓝牙 fff---------- ");
            } else if (resultCode == Activity.RESULT_OK) {
                //点击确认按钮,打开蓝牙功能
                MyLogUtil.e(MyLogUtil.Bt,"【权限】----------fff 允许打开蓝牙 fff---------- ");
                ScanBleDevice();
            }
        }

        switch (requestCode) {
            case REQUEST_CODE_OPEN_GPS:
                if (BleHelper.getInstance().IsGpsOpend()) {
                    ScanBleDevice();
                }
                break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_scanning:
                // Each tap restarts polling. The runnable checks every 100 ms for up to 11 checks
                // (RetryTimes 0 to 10). It gives up on the 12th run, about 1.1 s after the tap,
                // when 10 < 11 holds.
                RetryTimes = 0;
                final Handler handler = Globals.getHandler();
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (10 < RetryTimes++) {
                            // removeCallbacksAndMessages(null) clears every pending callback and
                            // message on the shared Globals handler, not just this runnable.
                            handler.removeCallbacksAndMessages(null);
                        } else {
                            if (IsDeviceCanBindOk) {
                                // Replaces the global map's contents with the devices collected so
                                // far, dropping anything an earlier tap left there, before opening
                                // DevsToAdd.
                                Globals.AddNowDevCanBindMap.clear();
                                Globals.AddNowDevCanBindMap.putAll(mDeviceCanBind);
                                MyLogUtil.e("cjf", "--- ----------------------------------- 传递过来列表 Size= " + mDeviceCanBind.size());


                                gotoPage("DevsToAdd", null, PageAnim.slide);
                                handler.removeCallbacksAndMessages(null);

                                // After navigating, result delivery stops, but the scan itself
                                // stays enabled.
                                BleDelegate.getInstance().setNotfyBinddevs(false);
                            } else {
                                handler.postDelayed(this, 100L);
                            }
                        }
                    }
                };

                handler.post(runnable);
                break;

        }
    }

    @Override
    protected int setContentView() {
        return R.layout.fragment_dev_category;
    }

    @Override
    protected void OnLazyLoadOnlyOnce() {

    }
}
