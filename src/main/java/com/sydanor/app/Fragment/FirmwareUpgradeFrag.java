/*
 * Shows the newest firmware for one device and runs its upgrade. Device types use different paths:
 * "03" is refused, "01" goes over BLE, and any other type goes over Wi-Fi. The Wi-Fi path sends a
 * TCP command and turns device state events into progress. The BLE path first downloads the
 * firmware file, then hands it to one of two chip-specific OTA routes chosen by the chip flag.
 * Firmware details arrive as an EventBus event after onActivityCreated requests them. Results from
 * download, BLE and Wi-Fi all end in upgradeComplete or upgradeFailed, and popup flags there keep
 * each dialog from showing twice.
 */
package com.sydanor.app.Fragment;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.com.heaton.blelibrary.ble.model.BleDevice;

import com.alibaba.fastjson.JSONObject;
import com.sydanor.app.Activity.MainActivity;
import com.sydanor.app.Activity.SplashActivity;
import com.sydanor.app.Base.BleDelegate;
import com.sydanor.app.Bean.BleDevInfo;
import com.sydanor.app.Bean.New.BaseDevice;
import com.sydanor.app.Bean.UserBean;
import com.sydanor.app.BleOTA.BleManager;
import com.sydanor.app.BleOTA.Interface.BleEventCallback;
import com.sydanor.app.BleOTA.OTAManager;
import com.sydanor.app.Device.DeviceManager;
import com.sydanor.app.Event.BaseEventModel;
import com.sydanor.app.Event.BulbEvent;
import com.sydanor.app.Global.GlobalApplication;
import com.sydanor.app.Global.Globals;
import com.sydanor.app.MPaaS.Service.MyServices;
import com.sydanor.app.Network.Http.HttpDelegate;
import com.sydanor.app.R;
import com.sydanor.app.Service.BLE.BleConnManager;
import com.sydanor.app.Service.BLE.HeartbeatManager;
import com.sydanor.app.Service.BLE.IBleFirmwareUpgrade;
import com.sydanor.app.Service.DownLoadTask;
import com.sydanor.app.Utils.MyLogUtil;
import com.sydanor.app.Utils.MySpUtil;
import com.sydanor.app.Utils.ToastUtil;
import com.sydanor.app.Utils.language.LocaleUt;
import com.jieli.jl_bt_ota.interfaces.IUpgradeCallback;
import com.jieli.jl_bt_ota.model.base.BaseError;
import com.jieli.jl_bt_ota.util.BluetoothUtil;
import com.jieli.jl_bt_ota.util.CHexConver;
import com.jieli.jl_bt_ota.util.PreferencesHelper;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.tbruyelle.rxpermissions2.Permission;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import me.jessyan.progressmanager.ProgressListener;
import me.jessyan.progressmanager.body.ProgressInfo;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pers.julio.notepad.PageSwitcher.Base.BaseFragmentNew;
import pers.julio.notepad.SuperUtils.Conversion;
import pers.julio.notepad.SuperUtils.FileUtils;
import pers.julio.notepad.SuperUtils.LogUtils;
import pers.julio.notepad.SuperUtils.RxPermissionsUtil;
import pers.julio.notepad.SuperUtils.ToastUtils;

/**
 * The same instance is passed to DownLoadTask and BleDelegate, so download progress returns
 * through onProgress/onError and BLE results through onUpgrading, onUpgradeComplete and
 * onUpgradeFailed.
 */
public class FirmwareUpgradeFrag extends BaseFragmentNew implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, ProgressListener, IBleFirmwareUpgrade {

    private BaseDevice device;
    private String deviceID;
    private Context context;
    private MainActivity parent;
    /**
     * fw_Ver, fw_Size, mFwUrl and mFwDesc are filled only by event 3145728; until then they are
     * null, and StartBleOta refuses a null or empty URL.
     */
    private String fw_Ver;
    /**
     * Kept as text; it is parsed with Long.valueOf for display and written unquoted into the Wi-Fi
     * payload, so it must hold plain digits.
     */
    private String fw_Size;
    private String mFwUrl;
    private String mFwDesc;
    /**
     * "00" selects the jl_bt_ota route and "01" the BleDelegate route; any other value fails in
     * StartBleUpgrade. It is set only for product type "01", from cached scan info.
     */
    private String mBleChipFlag;
    /**
     * "01" means BLE, "03" means no upgrade, and every other value is treated as Wi-Fi by the
     * confirm and exit handlers.
     */
    private String mProductType;
    private String mProductId;
    private RelativeLayout mFwVerInfoLayout;
    private LinearLayout mFwUpgradeLayout;
    private LinearLayout llUpdateContent;
    private TextView tvUpdateContent;
    private Button mUpgradeAction;
    private TextView mFwVerTitle;
    private TextView mFwVerLatest;
    private TextView mFwVerSize;
    private TextView mUpgradeProgress;
    private TextView mUpgradeState;
    private SeekBar mSeekBar;
    /**
     * Target of the BLE firmware download; it is read back whole to get mPkgSize and, for chip
     * "01", to send the image.
     */
    private File mBleFwFile = null;

    private static final String FILE_UPGRADE = "update.ufw";
    private static final String FILE_UPGRADE2 = "update2.ufw";
    /**
     * Watchdog heartbeat: progress callbacks set it true and each StartTimeOut tick clears it, so
     * two ticks without progress end in failure.
     */
    private boolean IsUpgradeing = false;
    /**
     * Gates the watchdog runnable; upgradeComplete and upgradeFailed clear it so a pending tick
     * returns without acting.
     */
    private boolean IsEnableTimeOut = false;
    /**
     * Defaults to 12000 ms. StartJlOta raises it to 32000 ms, and event 12290 can replace it; the
     * watchdog reads it again at each reschedule.
     */
    private int mTimeoutInterval = (1000 * 12);
    /**
     * Makes the success handling in onStopOTA run once even if the library reports the stop again.
     */
    private boolean IsOtaScuess = false;
    /**
     * volatile because the main thread writes it while the worker thread in start() reads it as
     * its loop condition.
     */
    volatile int speedOfProgress = 0;
    /**
     * Guards against a second completion popup; the failure dialog's confirm also sets it true to
     * block a late success dialog.
     */
    private boolean IsCompletePopupShow = false;
    private boolean IsNewFwVerUploaded = false;
    /**
     * True while a failure popup is open, and also after the completion popup is confirmed, so
     * failures reported while leaving show nothing.
     */
    private boolean IsFailedPopViewShow = false;
    private CountDownTimer timer;//倒计时工具类
    /**
     * Stays at -1 until a download actually starts; StopBleOta returns at once for any value of 0
     * or less.
     */
    private int mOtaStep = -1;//1代表正在下载 2代表开始升级 3代表升级成功 4代表升级失败
    private DownLoadTask mDownLoadTask;
    /**
     * Once true, onProgress and onError drop later callbacks. Cancelling sets it, and so does a
     * finished download, so that StartBleUpgrade runs only once.
     */
    private boolean IsCancelDownload = false;
    /**
     * Created on the main thread when Wi-Fi state 3 arrives and fed from the worker thread in
     * start(); upgradeComplete and upgradeFailed flush its queue.
     */
    private static Handler mHandler;
    /**
     * Reset before each permission request; the grant callback checks it so a repeated grant
     * cannot start a second download.
     */
    private boolean isDownloading = false;

    @Override
    protected int setContentView() {
        return R.layout.frag_firmware_upgrade;
    }

    @Override
    protected void HandleFragmentVisible(boolean arg0) {

    }

    @Override
    protected void OnLazyLoadOnlyOnce() {
    }

    // BLE连接状态回调
    private BleEventCallback mBleEventCallback = new BleEventCallback() {
        @Override
        public void onBleConnection(BluetoothDevice device, int status) {
            MyLogUtil.e(MyLogUtil.JL, "mBleEventCallback   " + status);
            mConnStatus = OTAManager.changeConnectStatus(status);
        }
    };

    private int mConnStatus;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        context = GlobalApplication.getContext();
        parent = (MainActivity) mActivity;
        parent.setTopbar(getString(R.string.Equipment_upgrade), 0);
        parent.setTabMain(false);

        // Registers before the firmware request below so the reply event cannot arrive before this
        // fragment is listening.
        BulbEvent.register(this);

        mFwVerInfoLayout = mRootView.findViewById(R.id.fw_ver_info_layout);
        mFwUpgradeLayout = mRootView.findViewById(R.id.fw_ver_upgrade_layout);
        llUpdateContent = mRootView.findViewById(R.id.ll_updateContent);
        tvUpdateContent = mRootView.findViewById(R.id.tv_updateContent);


        // Starts on the info view; the progress layout only appears after the user confirms in
        // showCentreConfirmPopupView.
        llUpdateContent.setVisibility(View.VISIBLE);
        mFwVerInfoLayout.setVisibility(View.VISIBLE);
        mFwUpgradeLayout.setVisibility(View.GONE);

        mFwVerLatest = mRootView.findViewById(R.id.fw_ver_latest);
        mFwVerSize = mRootView.findViewById(R.id.fw_ver_size);
        // 发现版本的文字描述
        mFwVerTitle = mRootView.findViewById(R.id.fw_ver_title);
        mUpgradeState = mRootView.findViewById(R.id.fw_upgrade_state);
        mUpgradeAction = mRootView.findViewById(R.id.fw_upgrade_action);
        mUpgradeAction.setOnClickListener(this);

        mUpgradeProgress = mRootView.findViewById(R.id.upgrade_rete);
        mSeekBar = mRootView.findViewById(R.id.upgrade_seekbar);
        mSeekBar.setOnSeekBarChangeListener(this);

        // The fragment requires a "deviceId" argument; without arguments this call throws.
        deviceID = getArguments().getString("deviceId");

        device = DeviceManager.getInstance().getDeviceById(deviceID);
        if (device == null) {
            device = DeviceManager.getInstance().getShareDevById(deviceID);
        }
        if (device == null) {
            ToastUtil.showToast(parent, getString(R.string.Data_error));
            return;
        }

        //禁用扫描
        BleDelegate.getInstance().EnableBleScan(false);

        // The device is removed from heartbeat testing again by the completion, failure and
        // jl_bt_ota stop or error callbacks.
        HeartbeatManager.getInstance().addDevIdForHeartTest(deviceID);

        mProductType = device.getProductType();
        if (mProductType == null || mProductType.equals("")) {
            ToastUtil.showToast(parent, getString(R.string.The_product_type_is_empty));
            return;
        }

        if (!mProductType.equals("03")) {
            if (mProductType.equals("01")) {
                BleDevice bleDevice = device.getBleDevice();
                if (bleDevice != null && bleDevice.getBleAddress() != null) {
                    String bleAddress = bleDevice.getBleAddress();
                    // The chip flag comes from cached scan data keyed by BLE address; a device not
                    // seen by the scanner leaves it null, and StartBleUpgrade then fails with a
                    // chip type error.
                    BleDevInfo bleDevInfo = BleDelegate.getInstance().GetBleScanInfo(bleAddress);
                    if (bleDevInfo != null && bleDevInfo.mChip != null) {
                        mBleChipFlag = bleDevInfo.mChip;
                    }
                }
            } else {
                // The Wi-Fi countdown is built only here, for types other than "01" and "03".
                inittime();
            }
        }
        // The reply is handled by BaseBulbEvent under code 3145728, which fills the version fields
        // and may enable the upgrade button.
        HttpDelegate.getInstance().GetFirmwareVerInfo(device.getProductId());
    }

    @Override
    public void onClick(View view) {
        // Opens the upgrade notice with its cancel button shown; the upgrade starts only from that
        // popup's confirm.
        if (view.getId() == R.id.fw_upgrade_action) {
            showCentreConfirmPopupView(getString(R.string.Update_considerations), getString(R.string.Upgrade_duration), false);
        }
    }

    /**
     * On confirm it swaps to the progress layout and starts the path for the product type. It also
     * keeps the screen on; onDestroyView clears that flag.
     */
    public void showCentreConfirmPopupView(String title, String content, boolean IsHideCancelBtn) {
        ConfirmPopupView view = new XPopup.Builder(mActivity)
                .dismissOnTouchOutside(false)
                .asConfirm(title, content, null);
        if (IsHideCancelBtn) {
            view.hideCancelBtn();
        }
        view.setConfirmText(getString(R.string.Start_update))
                .setCancelText(getString(R.string.but_cancel))
                .setListener(new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        mFwVerInfoLayout.setVisibility(View.GONE);
                        llUpdateContent.setVisibility(View.GONE);
                        mFwUpgradeLayout.setVisibility(View.VISIBLE);

                        // For type "03" the progress layout is still shown, but only a toast
                        // follows and nothing starts.
                        if (mProductType.equals("03")) {
                            ToastUtil.showToast(parent, getString(R.string.Upgrade_not_supported));
                        } else {
                            if (mProductType.equals("01")) {
                                StartBleOta();
                            } else {
                                StartWifiOta();
                            }
                        }

                        parent.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                }, null);
        view.bindLayout(R.layout.my_xpopup_confirm);
        view.show();
    }

    /**
     * Cancels the two-minute countdown so its onFinish cannot report a timeout after the user
     * leaves.
     */
    public void StopWifiOta() {
        timer.cancel();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Pins the bar's maximum at 100 whenever the user touches it, matching the percent values
        // written elsewhere.
        mSeekBar.setMax(100);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    //Wifi ota
    public void StartWifiOta() {
        // Sends the upgrade command over TCP; from here progress comes only from event 12289
        // states.
        mUpgradeState.setText(getString(R.string.Updating));
        // Current time in milliseconds gives each command its own package id.
        String mPkgId = String.valueOf(System.currentTimeMillis());

        Log.e("测试下载设备详情", "onConfirm:   " + device.getDeviceId());

        // Example: url "u", size "1024" and version "1.2.3" give
        // {"url":"u","fs":1024,"sv":"1.2.3"}. The fs value is written without quotes, so fw_Size
        // must be numeric text.
        String mPayload = "{\"url\":\"" + mFwUrl + "\",\"fs\":" + fw_Size + ",\"sv\":\"" + fw_Ver + "\"}";

        // Command code 5 goes out through the activity's TCP channel with the device and package
        // id.
        parent.SendTcp(device, 5, mPkgId, mPayload);

        // 打开定时器
        timer.start();


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BleManager.getInstance().unregisterBleEventCallback(mBleEventCallback);
        parent.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Globals.BleUpgradeEnable = false;
        BulbEvent.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void BaseBulbEvent(BaseEventModel event) {
        switch (event.getCode()) {
            case 12289:
                // Restarting the countdown on every state report moves the 120-second deadline
                // forward, so only a silent device times out.
                timer.start();

                // States map to percent as 0→0, 1→10, 2→15, 3→20 plus animation, 4→90, 5→100 with
                // success, and 6→0 with failure.
                int nowState = (Integer) event.getData();

                if (nowState == 0) {
                    speedOfProgress = 0;
                }
                if (nowState == 1) {
                    speedOfProgress = 10;
                }
                if (nowState == 2) {
                    speedOfProgress = 15;
                }
                if (nowState == 3) {
                    speedOfProgress = 20;
                    //刷新升级进度
                    mHandler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            if (msg.what == 1 && speedOfProgress >= 20 && speedOfProgress < 85) {
                                speedOfProgress += 5;
                                mSeekBar.setProgress(speedOfProgress);
                                mUpgradeProgress.setText(speedOfProgress + "%");
                            }
                        }
                    };
                    //触发循环
                    start();
                }
                if (nowState == 4) {
                    speedOfProgress = 90;
                }
                if (nowState == 5) {
                    timer.cancel();
                    speedOfProgress = 100;
                    // Posts the new version before upgradeComplete, which posts it again unless
                    // event 3145729 has already set IsNewFwVerUploaded.
                    HttpDelegate.getInstance().PostFwUpgrade(deviceID, fw_Ver);
                    upgradeComplete();
                }
                if (nowState == 6) {
                    timer.cancel();
                    speedOfProgress = 0;
                    upgradeFailed(null);
                }
                // Runs for every state; an unknown state value just shows the previous percent
                // again.
                mUpgradeProgress.setText(speedOfProgress + "%");
                mSeekBar.setProgress(speedOfProgress);
                break;
            case 3145728:
                HashMap<String, Object> hashMap2 = (HashMap<String, Object>) event.getData();
                // The reply map carries the version record as a fastjson object under
                // "infoJsonObject".
                JSONObject firmwareVerInfo = (JSONObject) hashMap2.get("infoJsonObject");

                fw_Ver = firmwareVerInfo.getString("firmware_version");
                fw_Size = firmwareVerInfo.getString("file_size");
                mFwUrl = firmwareVerInfo.getString("download_url");
                mFwDesc = firmwareVerInfo.getString("desc");

                MyLogUtil.e(MyLogUtil.APP, "【查询到固件信息】==> FwVer= " + fw_Ver + ", FwSize= " + fw_Size + ", FwUrl= " + mFwUrl);
                mFwVerLatest.setText(getString(R.string.Updatable_items_found) + fw_Ver);
                mFwVerTitle.setText(getString(R.string.Updatable_items_found) + fw_Ver);
                tvUpdateContent.setText(mFwDesc);
                // Enables upgrade only when the current version parses and the server one is
                // strictly higher. For example, 1.2.3 gives 10203 and 1.3.0 gives 10300, so the
                // button is enabled.
                int ret = GetFwVerCode(device.getFirmware());
                if (ret != -1 && GetFwVerCode(fw_Ver) > ret) {
                    mUpgradeAction.setEnabled(true);
                }
                // Long.valueOf throws if file_size is missing or not numeric.
                mFwVerSize.setText(Conversion.formatByteSize(Long.valueOf(fw_Size)));

                break;
            case 3145729:
                // Lets upgradeComplete skip its own version post.
                IsNewFwVerUploaded = true;
                break;
            case 12290:
                HashMap<String, Object> hashMap = (HashMap<String, Object>) event.getData();
                // The map value must be a boxed Integer; the new interval applies from the
                // watchdog's next reschedule.
                mTimeoutInterval = (int) hashMap.get("timeout_interval");
                String mState = (String) hashMap.get("ota_state_msg");
                MyLogUtil.e(MyLogUtil.JL, "FIRMWARE_STATE_MSG " + mState);
                ToastUtils.showToastNew(parent, mState, 0);
                break;

        }
    }

    /**
     * A worker thread posts what=1 every 500 ms while speedOfProgress is in [20,85). It exits once
     * the handler reaches 85, or once state 4, 5 or 6 moves the value to 90, 100 or 0.
     */
    private void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 循环
                    while (speedOfProgress >= 20 && speedOfProgress < 85) {
                        //消息handler发送到主线程
                        Message msg = new Message();
                        msg.what = 1;
                        mHandler.sendMessage(msg);
                        //每0.5秒执行一次计时
                        Thread.sleep(500);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Asks before leaving. On confirm it stops the BLE or Wi-Fi upgrade as the product type
     * selects, and for type "03" it only navigates back.
     */
    public void tryBackToMainPage() {
        new XPopup.Builder(parent)
                .dismissOnTouchOutside(false)
                .asConfirm(getString(R.string.Equipment_upgrading), getString(R.string.Are_you_sure_you_want_to_exit), new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        if (!mProductType.equals("03")) {
                            if (mProductType.equals("01")) {
                                StopBleOta(null);
                            } else {
                                StopWifiOta();
                            }
                        }
                        parent.BackToMainPage();
                    }
                })
                .bindLayout(R.layout.my_xpopup_confirm)
                .show();
    }

    /**
     * Runs on the main thread. It disarms the watchdog, lets scanning see the device again and
     * stops the progress animation. It then shows the completion popup once, and confirming it
     * reloads devices and returns to the main page.
     */
    public void upgradeComplete() {
        IsEnableTimeOut = false;
        BleDelegate.getInstance().setScanSkipDevAddress(null);
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

        if (!IsNewFwVerUploaded) {
            HttpDelegate.getInstance().PostFwUpgrade(deviceID, fw_Ver);
        }

        // The failure dialog's confirm also sets this flag, so a success report arriving after a
        // failure opens no dialog.
        if (IsCompletePopupShow) {
            return;
        }

        new XPopup.Builder(parent)
                .dismissOnTouchOutside(false)
                .asConfirm(parent.getString(R.string.ota_complete), getString(R.string.the_upgrade), getString(R.string.but_cancel), getString(R.string.submit),
                        new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                IsCompletePopupShow = false;
                                // Blocks any failure popup from later callbacks while the page
                                // closes.
                                IsFailedPopViewShow = true;
                                parent.LoadRoomAndDevice();
                                parent.BackToMainPage();
                            }
                        }, null, true)
                .bindLayout(R.layout.my_xpopup_confirm)
                .show();

        IsCompletePopupShow = true;
    }

    /**
     * Shows one failure popup at a time. Its flag is cleared only when the user confirms, and
     * confirming reloads devices and returns to the main page after 300 ms.
     */
    public void upgradeFailed(String pMsg) {
        IsEnableTimeOut = false;

        if (IsFailedPopViewShow) {
            return;
        }

        BleDelegate.getInstance().setScanSkipDevAddress(null);
        // A null or empty message becomes the timeout text, as used by the countdown's onFinish,
        // the watchdog and Wi-Fi state 6.
        String mMsg = (pMsg == null || "".equals(pMsg)) ? getString(R.string.Upgrade_timeout) : pMsg;
        ConfirmPopupView view = new XPopup.Builder(mActivity)
                .dismissOnTouchOutside(false)
                .asConfirm(getString(R.string.ota_upgrade_failed), mMsg, null);
        view.hideCancelBtn();
        view.setListener(new OnConfirmListener() {
            @Override
            public void onConfirm() {

                IsFailedPopViewShow = false;
                // Marks completion as shown so a late success report after a failure opens no
                // second dialog.
                IsCompletePopupShow = true;
                if (mHandler != null) {
                    mHandler.removeCallbacksAndMessages(null);
                }
                mFwVerInfoLayout.setVisibility(View.VISIBLE);
                mFwUpgradeLayout.setVisibility(View.GONE);
                // 升级失败之后，弹窗之后回到主页
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 刷新设备，延迟回到首页
                        parent.LoadRoomAndDevice();
                        parent.BackToMainPage();
                    }
                }, 300);
            }
        }, null);
        view.bindLayout(R.layout.my_xpopup_confirm);
        view.show();

        IsFailedPopViewShow = true;
    }

    /**
     * Turns "a.b.c" into a*10000+b*100+c; for example, "2.10.5" gives 21005. Order holds only
     * while the middle and last parts stay below 100. Null input or a count other than three parts
     * shows a toast and returns -1, and non-numeric parts throw.
     */
    private int GetFwVerCode(String pStr) {
        if (pStr == null) {
            ToastUtil.showLongToast(parent, getString(R.string.Device_firmware_version_is_not_available));
            return -1;
        }

        String[] vers = pStr.split("\\.");
        if (vers.length != 3) {
            ToastUtil.showLongToast(parent, getString(R.string.Wrong_version_format) + pStr);
            return -1;
        }

        return Integer.valueOf(vers[0]) * 10000 + Integer.valueOf(vers[1]) * 100 + Integer.valueOf(vers[2]);
    }

    //#################################### BLE 升级处理 ###################################################################//

    public void RefreshUpgradeState(int resourceId, int percent) {
        // Resolves the string resource and defers to the String overload.
        RefreshUpgradeState(mActivity.getString(resourceId), percent);
    }

    /**
     * Can be called from download or BLE callback threads because it posts to the UI thread; a
     * null state keeps the current label and only moves the bar.
     */
    public void RefreshUpgradeState(String pStrState, int pProgress) {
        final String state = pStrState;
        final int finalProgress = pProgress;
        parent.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (state != null) {
                    mUpgradeState.setText(state);
                }
                mSeekBar.setProgress(finalProgress);
                mUpgradeProgress.setText(finalProgress + "%");
            }
        });
    }

    /**
     * Byte length of the downloaded file, set when the download finishes; the jl_bt_ota progress
     * path uses it as the total step count.
     */
    private int mPkgSize;

    /**
     * 停止升级
     */
    public void StopBleOta(String pStrMsg) {
        if (mBleChipFlag == null || "".equals(mBleChipFlag) || mOtaStep <= 0) {
            return;
        }

        if (mBleChipFlag.equals("00")) {
            if (mOtaStep == 1) {
                IsCancelDownload = true;
            } else {
                BleManager.getInstance().unregisterBleEventCallback(mBleEventCallback);
                BleManager.getInstance().stopLeScan();
                OTAManager.getInstance().release();
            }
            BleManager.getInstance().stopLeScan();
            if (mOtaStep == 3) {
                onUpgradeComplete();
            } else {
                // Failure code 2 with the cancel text, the same code onCancelOTA reports.
                onUpgradeFailed(2, pStrMsg == null ? parent.getString(R.string.ota_upgrade_cancel) : pStrMsg);
            }
        } else if (mBleChipFlag.equals("01")) {
            if (mOtaStep == 1) {
                IsCancelDownload = true;
            }
            MyLogUtil.e("BK升级", "mOtaStep= " + mOtaStep);
            // The boolean tells BleDelegate whether the upgrade already succeeded, that is whether
            // mOtaStep is 3.
            BleDelegate.getInstance().stopUpgradeFireware(this, (mOtaStep == 3));
        }
    }

    /**
     * 启动升级
     */
    private void StartBleOta() {
        parent.EnableUdpScan(false);

        MyLogUtil.e(MyLogUtil.OTA, "【下载BLE固件】==> FwUrl= " + mFwUrl);
        MyLogUtil.e("BK升级", "【下载BLE固件】==> FwUrl= " + mFwUrl);
        if (mFwUrl == null || "".equals(mFwUrl)) {
            ToastUtil.showToast(parent, getString(R.string.Firmware_download_address_error));
            return;
        }

        mSeekBar.setMax(100);
        mSeekBar.setProgress(0);
        RefreshUpgradeState(R.string.Download_firmware, 0);
        IsCancelDownload = false;
        StartToDownLoad();
    }

    /**
     * Requests storage permission. When it is granted, it creates the local file and starts a
     * DownLoadTask that reports to this fragment as its ProgressListener. It also moves mOtaStep
     * to 1.
     */
    private void StartToDownLoad() {
        String[] permission;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {//Android_Q 以及以上
            permission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        } else {
            permission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }

        isDownloading = false;
        RxPermissionsUtil.requestPermissions(this, permission, new RxPermissionsUtil.OnRequestPermissionListener() {
            @Override
            public void onShouldShowRequestPermissionRationale() {
            }

            @Override
            public void onPermissionsAgree(Permission permission) {
                if (isDownloading) {
                    return;
                }
                // The same file name in the app's root directory is reused by every download.
                mBleFwFile = FileUtils.createLocalFile(GlobalApplication.getRootDir(), FILE_UPGRADE);
                MyLogUtil.e(MyLogUtil.OTA, "【下载BLE固件】==> SaveFile= " + mBleFwFile.getAbsolutePath());

                mDownLoadTask = new DownLoadTask(mFwUrl, mBleFwFile, FirmwareUpgradeFrag.this);
                mDownLoadTask.start();
                mOtaStep = 1;
                isDownloading = true;
            }

            @Override
            public void onPermissionsFailCloseAsk() {
                // Permission was refused with "don't ask again", so a popup directs the user to
                // settings.
                RxPermissionsUtil.ShowSetPermissionPopupView(parent, getString(R.string.read_write_permission), false);
            }
        });
    }

    /**
     * Called once, when the download finishes. It marks a BLE upgrade as active globally and
     * checks the device and chip flag, then starts the matching route. mOtaStep becomes 2 and the
     * watchdog starts only when a route actually began.
     */
    private void StartBleUpgrade() {
        mSeekBar.setProgress(0);
        Globals.BleUpgradeEnable = true;

        RefreshUpgradeState(R.string.fw_upgrade_tip, 0);
        BleDevice bleDevice = device.getBleDevice();
        if (bleDevice == null) {
            MyLogUtil.e(MyLogUtil.OTA, "升级失败: bleDevice == null");
            upgradeFailed(getString(R.string.Load_error));
            return;
        }

        if (mBleChipFlag == null || "".equals(mBleChipFlag)) {
            MyLogUtil.e(MyLogUtil.OTA, "升级失败: bleDevInfo == null");
            upgradeFailed(getString(R.string.Chip_type_error) + " ChipFlag=" + mBleChipFlag);
            return;
        }

        if (mBleChipFlag.equals("00")) {
            //断开
            String mDevAddr = bleDevice.getBleAddress();
            // Keeps the scanner from reconnecting to this address during the upgrade;
            // upgradeComplete and upgradeFailed clear the skip.
            BleDelegate.getInstance().setScanSkipDevAddress(mDevAddr);
            // 升级前主动断开蓝牙连接
            BleConnManager.getInstance().DisConnectDev(bleDevice);

            StartJlOta(bleDevice, mBleFwFile.getAbsolutePath());
            mOtaStep = 2;
        } else if (mBleChipFlag.equals("01")) {
            // Chip "01" receives the whole image in memory, with this fragment as its callback.
            BleDelegate.getInstance().StartFwUpdata(bleDevice, FileUtils.readBytes(mBleFwFile), this);
            mOtaStep = 2;
        } else {
            MyLogUtil.e(MyLogUtil.OTA, "升级失败: 芯片暂时不支持OTA");
            upgradeFailed(getString(R.string.The_chip_is_not_currently_supported) + " ChipFlag= " + mBleChipFlag);
            return;
        }

        // 开启计时
        StartTimeOut();
    }

    /**
     * 开启升级超时检查
     */
    private void StartTimeOut() {
        IsEnableTimeOut = true;
        IsUpgradeing = true;

        final Handler handler = Globals.getHandler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!IsEnableTimeOut) {
                    return;
                }

                if (IsUpgradeing) {
                    IsUpgradeing = false;
                    handler.postDelayed(this, mTimeoutInterval);
                } else {
                    upgradeFailed(null);
                }
            }

        }, mTimeoutInterval);
    }

    //#################################### 下载回调 #################################################################//

    @Override
    public void onProgress(ProgressInfo progressInfo) {
        if (IsCancelDownload) {
            return;
        }

        synchronized (this) {
            final int progress = progressInfo.getPercent();
            // Integer division by 1024; for example, 51200 gives "50 kb/s".
            String speed = progressInfo.getSpeed() / 1024 + " kb/s";
            mSeekBar.setProgress(progress);
            if (progressInfo.isFinish()) {
                IsCancelDownload = true;
                mPkgSize = FileUtils.readBytes(mBleFwFile).length;
                MyLogUtil.e(MyLogUtil.OTA, "【下载状态】-------------------------> 已完成: " + progress + ", PkgSize= " + mPkgSize);
                MyLogUtil.e("BK升级", "【下载状态】-------------------------> 已完成: " + progress + ", PkgSize= " + mPkgSize);
                RefreshUpgradeState(getString(R.string.Firmware_download_complete) + speed, progress);

                //下载完成
                StartBleUpgrade();
            } else {
                RefreshUpgradeState(mActivity.getString(R.string.Firmware_downloading) + speed, progress);
                MyLogUtil.e(MyLogUtil.OTA, "【下载状态】-------------------------> 进行中: " + progress);
            }
        }
    }

    @Override
    public void onError(long id, Exception e) {
        if (IsCancelDownload) {
            return;
        }

        MyLogUtil.e(MyLogUtil.OTA, "【下载状态】-------------------------> 错误: " + e.getLocalizedMessage());
        upgradeFailed(e.getLocalizedMessage());
    }

//#################################### 蓝牙升级 #################################################################//

    @Override
    public void onUpgrading(int pro, int step, int flagStep) {
        IsUpgradeing = true;

        if (pro == -1) {
            pro = step * 100 / flagStep;
            if (pro >= 100) {
                pro = 100;
            }
        }

        if (step == -1) {
            step = pro * flagStep / 100;
        }

        MyLogUtil.e("【包序", "【升级进度】-------------------------------------------------------------------------> 进行中: " + step + "/" + flagStep + ", Pro= " + pro);
        MyLogUtil.e("BK升级", "【升级进度】-------------------------------------------------------------------------> 进行中: " + step + "/" + flagStep + ", Pro= " + pro);
        final int finalPro = pro;
        final int finalStep = step;
        // Posts to the main handler; RefreshUpgradeState then posts again through runOnUiThread.
        Globals.getHandler().post(new Runnable() {
            @Override
            public void run() {
                mSeekBar.setProgress(finalPro);
                RefreshUpgradeState(getString(R.string.fw_upgrade_tip) + " " + finalStep + "/" + flagStep, finalPro);
            }
        });
    }

    @Override
    public void onUpgradeComplete() {
        mOtaStep = 3;
        MyLogUtil.e(MyLogUtil.OTA, "【升级状态】-------------------------> 已完成: ");
        MyLogUtil.e("BK升级", "【升级状态】-------------------------> 已完成: ");

        HeartbeatManager.getInstance().removeDevIdForHeartTest(deviceID);

        parent.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                upgradeComplete();
            }
        });
    }

    @Override
    public void onUpgradeFailed(int code, final String desc) {
        mOtaStep = 4;
        MyLogUtil.e(MyLogUtil.OTA, "【升级状态】-------------------------> 出错: ");
        MyLogUtil.e("BK升级", "【升级状态】-------------------------> 出错:  " + desc);
        HeartbeatManager.getInstance().removeDevIdForHeartTest(deviceID);

        parent.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                upgradeFailed(desc);
            }
        });
    }

    //#################################### 杰理 OTA #################################################################//

    private void StartJlOta(final BleDevice pDevice, final String pPath) {
        mTimeoutInterval = (1000 * 16 * 2);

        BleManager.getInstance().registerBleEventCallback(mBleEventCallback);
        if (!BleManager.getInstance().StartJlOta(pDevice.getBleAddress(), pPath, mOtaCallback)) {
            StopBleOta(getString(R.string.ota_upgrade_failed));
        }
    }

    // 杰理升级状态回调
    private IUpgradeCallback mOtaCallback = new IUpgradeCallback() {
        @Override
        public void onStartOTA() {
            parent.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            MyLogUtil.e(MyLogUtil.JL, "【JL_OTA_Callback】=== onStartOTA ======================> ");
        }

        @Override
        public void onStopOTA() {
            parent.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            MyLogUtil.e(MyLogUtil.JL, "【JL_OTA_Callback】=== onStopOTA ======================> ");

            // Stop may be reported more than once; only the first report posts the version and
            // finishes.
            if (IsOtaScuess) {
                return;
            }

            IsOtaScuess = true;
            mOtaStep = 3;

            HeartbeatManager.getInstance().removeDevIdForHeartTest(deviceID);

            MyLogUtil.e(MyLogUtil.Bt, "-----【查询_基本_信息】---- ==> Address= " + device.getBleDevice().getBleAddress());
            Log.e("OtaDev", "onStopOTA: " + device.getFirmware());
            // 蓝牙升级后上传版本号
            HttpDelegate.getInstance().PostFwUpgrade(deviceID, fw_Ver);

            // 杰理OTA结束升级
            StopBleOta(null);
            LogUtils.e("【Ble", "=== ============================================================【OTA_Step_5】 OTA升级成功5: ");
        }

        @Override
        public void onNeedReconnect(String pDevAddr) {
            // The flag is read from the library's preferences. When it is set, the reconnect
            // target is the original address with its last byte plus one; for example, a last byte
            // of 0x0F becomes 0x10.
            SharedPreferences sp = PreferencesHelper.getSharedPreferences(mActivity);
            boolean isUseCustomReconnect = sp.getBoolean("use_custom_reconnect_way", false);
            if (isUseCustomReconnect) {
                // 回连地址：原地址最后一个字节加一
                byte[] oldConnByte = BluetoothUtil.addressCovertToByteArray(pDevAddr);
                int oldInt0 = CHexConver.byteToInt(oldConnByte[oldConnByte.length - 1]);
                int newInt0 = oldInt0 + 1;

                oldConnByte[oldConnByte.length - 1] = CHexConver.intToByte(newInt0);
                //把修改好之后的新byte地址数组转换成string
                String newBleAddr = BluetoothUtil.hexDataCovetToAddress(oldConnByte);
                OTAManager.getInstance().setReconnectAddr(newBleAddr);
                // OTAManager gets the shifted address while BleManager keeps the original one.
                BleManager.getInstance().setReconnectDevAddr(pDevAddr);

                MyLogUtil.e(MyLogUtil.JL, "【JL_OTA_Callback】=== onNeedReconnect: DevAddr= " + pDevAddr + ", NewDevAddr= " + newBleAddr + ",  ===> 主动回连");
                LogUtils.e("【Ble", "=== ------------------------------------------------------------【OTA_Step_4】 主动回连: DevAddr=" + pDevAddr + ", NewDevAddr=" + newBleAddr);
            }
        }

        @Override
        public void onProgress(int pro, float speed) {
            // The reported value is replaced by the rounded speed argument and treated as a
            // percent. For example, 42.6 gives 43, and with mPkgSize 20480 onUpgrading derives
            // step 8806.
            pro = (int) (speed + 0.5);
            MyLogUtil.e(MyLogUtil.JL, "【JL_OTA_Callback】=== onProgress: " + pro + " ======================> ");
            LogUtils.e("【Ble", "=== ------------------------------------------------------------【OTA_Step_4】 OTA升级过程中:  Size= " + mPkgSize + ", Pro= " + pro);
            onUpgrading(pro, -1, mPkgSize);
        }

        @Override
        public void onCancelOTA() {
            LogUtils.e("【Ble", "=== ------------------------------------------------------------【OTA_Step_4】 OTA升级被取消: ");
            // Cancel uses code 2, matching StopBleOta's cancel report.
            onUpgradeFailed(2, getString(R.string.ota_upgrade_cancel));
        }

        @Override
        public void onError(BaseError error) {
            MyLogUtil.e(MyLogUtil.JL, "【JL_OTA_Callback】=== onError: " + error + " ======================> ");
            LogUtils.e("【Ble", "=== ------------------------------------------------------------【OTA_Step】 OTA升级错误:" + error.getMessage());

            HeartbeatManager.getInstance().removeDevIdForHeartTest(deviceID);
            // An error without a message falls back to the generic failure text.
            onUpgradeFailed(error.getCode(), error.getMessage() == null ? getString(R.string.ota_upgrade_failed) : error.getMessage());
        }
    };

    /**
     * Builds the parameter map for starting the device's mini app through MyServices, and stores
     * the device in Globals.MiniDevice. It returns at once for a null or empty id.
     */
    private void startApplet(String id, String firmwareVersion) {
        if (id == null || id.equals("")) {
            return;
        }

        BaseDevice device = DeviceManager.getInstance().getDeviceById(id);
        if (device == null) {
            device = DeviceManager.getInstance().getShareDevById(id);
        }

        UserBean userBean = MySpUtil.getUser(mActivity);
        String token = "";
        if (userBean != null) {
            token = userBean.getToken();
        }
        Globals.MiniDevice = device;
        Map<String, Object> bizParam = new HashMap<>();
        // The device name is URL-encoded, a null firmware version is sent as "", and online state
        // is sent as 1 or 0.
        bizParam.put("device_name", MainActivity.getURLEncoderString(device.getDeviceName()));
        bizParam.put("device_id", device.getDeviceId());
        bizParam.put("token", token);
        bizParam.put("device_key", device.getDeviceKey());
        bizParam.put("lang", LocaleUt.getLanguage(mActivity));
        bizParam.put("pid", device.getProductId());
        if (firmwareVersion == null) {
            bizParam.put("firmwareVersion", "");
        } else {
            bizParam.put("firmwareVersion", firmwareVersion);
        }
        if (device.IsOnline()) {
            bizParam.put("isOnline", 1);
        } else {
            bizParam.put("isOnline", 0);
        }

        bizParam.put("domain", SplashActivity.DOMAIN_NAME);
        bizParam.put("network", device.getProductType());
        String appletId;
        // Product type "03" uses a fixed applet id; every other type uses the device's own panel
        // id.
        if (device.getProductType().equals("03")) {
            appletId = "YOUR_APPLET_ID";
        } else {
            appletId = device.getAppletPanel();
        }

        Log.e("小程序启动 参数", "goToControlActivity:   " + bizParam.toString());

        MyServices.getInstance().startApp(appletId, bizParam);


    }

    /**
     * A 120-second countdown whose one-second ticks do nothing; when it finishes, it reports
     * failure with the timeout text. It is built only for Wi-Fi devices.
     */
    private void inittime() {

        timer = new CountDownTimer(120000, 1000) { //两分钟后进行时间提示
            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                //倒计时完成时触发此方法
                upgradeFailed(null);

            }
        };
    }

}
