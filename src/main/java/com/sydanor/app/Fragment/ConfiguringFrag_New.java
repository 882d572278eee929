/*
 * Runs the device provisioning screen: a one-second countdown loop in startConfigureTask reads
 * mConfigState and takes the next step, while TCP callbacks, EventBus events, BLE callbacks and
 * discovery callbacks move that state forward from outside the loop. For add type "00" the phone
 * asks the device over TCP for its id, sends it router credentials, then polls the device list
 * over HTTP until the id appears and confirms the bind timestamp. For "01"/"02" it sends a bind
 * packet to each queued BLE device and tracks each address in mBindFlagMap until all are seen
 * online. onActivityCreated must run first because it sets parent and mAddDevType, which the loop
 * uses. Every exit path calls Release, which stops all handlers, the timer, location updates and
 * the TCP link.
 */
package com.sydanor.app.Fragment;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import cn.com.heaton.blelibrary.ble.model.BleDevice;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.sydanor.app.Activity.MainActivity;
import com.sydanor.app.Base.BleDelegate;
import com.sydanor.app.Bean.New.AppletPanel;
import com.sydanor.app.Bean.New.BaseDevInfo;
import com.sydanor.app.Bean.RemoveDevice;
import com.sydanor.app.Bean.UserBean;
import com.sydanor.app.Device.DeviceManager;
import com.sydanor.app.Event.BaseEventModel;
import com.sydanor.app.Event.BulbEvent;
import com.sydanor.app.Global.Constants;
import com.sydanor.app.Global.GlobalApplication;
import com.sydanor.app.Global.Globals;
import com.sydanor.app.Interface.IDevDiscovery;
import com.sydanor.app.Network.Http.HttpDelegate;
import com.sydanor.app.Network.TcpConnection;
import com.sydanor.app.R;
import com.sydanor.app.Utils.MapUtils;
import com.sydanor.app.Utils.MyCmd;
import com.sydanor.app.Utils.MyLogUtil;
import com.sydanor.app.Utils.MySpUtil;
import com.sydanor.app.Utils.NetworkUtils;
import com.sydanor.app.Utils.ToastUtil;
import com.sydanor.app.Utils.Utils;
import com.sydanor.app.Utils.language.LocaleUt;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.tbruyelle.rxpermissions2.Permission;
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pers.julio.notepad.PageSwitcher.Base.BaseFragmentNew;
import pers.julio.notepad.PageSwitcher.Bean.PageAnim;
import pers.julio.notepad.SuperUtils.RxPermissionsUtil;
import pers.julio.notepad.SuperUtils.ToastUtils;

/**
 * @description 配网流程
 */
public class ConfiguringFrag_New extends BaseFragmentNew implements View.OnClickListener, TcpConnection.DeviceTcpReadCallback, IDevDiscovery, BleDelegate.ConfigListener {

    /**
     * Host activity, cast from mActivity in onActivityCreated; nearly every method dereferences
     * it, so none of them may run before that.
     */
    private MainActivity parent;
    /**
     * When true the status view shows the whole log history, otherwise only the latest line.
     */
    private boolean IsDetail = false;
    private RadioGroup mStepGroup;
    private RadioButton mStepOne;
    private RadioButton mStepTwo;
    private RadioButton mStepThree;
    private TextView mTitle;
    private TextView mState;
    private TextView mDetail;
    private TextView mTimeOut;
    private TextView mAction;
    /**
     * mLog keeps only the latest status line; mSbLogs keeps every line ever shown and is never
     * cleared while the fragment lives.
     */
    private String mLog;
    private StringBuilder mSbLogs = new StringBuilder();
    /**
     * Set only by the "00" branch of OnFoundDevice; the action button reads it in state 5 to
     * choose the success or failure route.
     */
    private boolean IsFind = false;
    /**
     * Created only for add type "00"; it stays null in the BLE modes, where the loop never calls
     * the TCP steps.
     */
    private TcpConnection tcpConn = null;
    /**
     * Written by the TCP id reply, SetCurDevInfo, handleDevFoundEvent and several events; read
     * when navigating and when polling device info, so its last writer wins.
     */
    private String mDeviceId = "";
    /**
     * Read from the "add_type" argument; "00" selects the TCP path, "01" and "02" the BLE path. It
     * must be set before the loop starts, since every step compares it.
     */
    private String mAddDevType;
    /**
     * Step of the flow: 0 query id, 1 waiting for a reply or the BLE delay, 2 send router data, 3
     * start BLE binding, 4 wait for discovery, 5 finished. Back and the action button treat 1 to 4
     * as in progress.
     */
    private int mConfigState = 0;
    /**
     * Starts at 4 and is increased on each state-1 tick; the state moves to 3 once it exceeds 5.
     * Trace: tick one 4→5, tick two 5→6, which passes the test, so binding starts on the third
     * tick.
     */
    private int mBleBindDelay;
    /**
     * Ensures StartDevBindTask starts only once per screen even though state 3 can be seen on
     * several ticks.
     */
    private boolean IsStartBindTask = false;
    /**
     * Snapshot copy of the delegate's bind queue, taken in onActivityCreated so later changes to
     * that queue don't shift the send indices.
     */
    private List<BleDevice> mToDevBindList;
    /**
     * Number of queued devices, used on timeout to derive the success count as total minus
     * failures.
     */
    private int mAllBindsize;
    /**
     * Filled by getBindResult with the list of failed addresses; passed as the description of the
     * failure page.
     */
    private String mBindFailed;
    private String mBindSucess;
    /**
     * Per BLE address: -1 queued, 0 device answered the bind over BLE, 1 its id was seen online.
     * Only values above 0 count as bound in CheckBindFlag and getBindResult.
     */
    private Map<String, Integer> mBindFlagMap = new HashMap();
    private Handler mDiscoveryHandler;
    /**
     * While true the discovery runnable keeps re-posting itself; cleared first in
     * stopDiscoveryHandler so a running pass does not schedule another.
     */
    private boolean IsWifiBleDiscovering = false;
    /**
     * Send cursor for StartDevBindTask, kept as a field so the re-posting runnable can advance it;
     * reset to 0 at each start.
     */
    private int index = 0;

    //停止设备发现定时器
    public void stopDiscoveryHandler() {
        // Clearing the flag before removing callbacks means a pass already running finishes its
        // request but does not re-post.
        IsWifiBleDiscovering = false;
        // Unregisters this fragment from the activity's discovery callbacks so late results no
        // longer reach OnFoundDevice.
        parent.setDevDiscoveryCallBack(null);
        MyLogUtil.e("cjf", "=== stopWifiBleDiscovery() =========" + IsWifiBleDiscovering);
        if (mDiscoveryHandler != null) {
            mDiscoveryHandler.removeCallbacksAndMessages(null);
        }
    }

    //开启设备发现线程
    private void startDiscoveryTask(int delayTime) {
        // The callback is registered even when a loop is already running, so repeated state-4
        // calls keep it in place; the flag below prevents stacking several polling loops.
        parent.setDevDiscoveryCallBack(this);
        if (IsWifiBleDiscovering) {
            return;
        }
        IsWifiBleDiscovering = true;
        if (mDiscoveryHandler == null)
            mDiscoveryHandler = Globals.getHandler();

        // First pass after delayTime, then every 3000 ms: the runnable re-posts itself before
        // sending the HTTP device-list request, and results come back through the registered
        // discovery callback.
        mDiscoveryHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (IsWifiBleDiscovering) {
                    mDiscoveryHandler.postDelayed(this, 3000);
                }
                MyLogUtil.e(MyLogUtil.Conf, "=== 请求设备列表 -----------------------------------------------------------> " + IsWifiBleDiscovering);
                HttpDelegate.getInstance().LoadDevices();

            }
        }, delayTime);

    }

    @Override
    public void onDestroyView() {
        // Besides Release, the BLE connection is dropped and the configuring flag set in
        // onActivityCreated is cleared, so leaving the screen ends BLE binding too.
        super.onDestroyView();
        BulbEvent.unregister(this);
        Release();
        //回到主页断开蓝牙连接
        parent.DisConnectDev();
        BleDelegate.getInstance().setConfiging(false);
        MyLogUtil.e(MyLogUtil.CONF, "【Configuring】==> onDestroyView() ---------");
    }

    /**
     * Called from every exit path, sometimes more than once for one screen; the timer and TCP link
     * are nulled after stopping so a later call skips them.
     */
    private void Release() {
        BulbEvent.unregister(this);
        stopDiscoveryHandler();
        stopConfigureHandler();
        if (mDevInfoTimer != null) {
            mDevInfoTimer.cancel();
            mDevInfoTimer = null;
        }
        LocationManager locationManager = (LocationManager) GlobalApplication.getContext().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            // Removes the listener that GetLngAndLat may have registered for network location
            // updates.
            locationManager.removeUpdates(mLocationListener);
        }
        if (tcpConn != null) {
            tcpConn.disconnect();
            tcpConn = null;
        }
    }

    //刷新详情
    public void RefreshDetailInfo(String title, String des) {

        // Callers include handler loops, TCP callbacks and event handlers; off the main thread the
        // update is handed to the UI thread, and it is dropped if parent is not yet set.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // 主线程
            setDetailInfo(title, des);
        } else {
            // 子线程
            if (parent == null) {
                return;
            }
            parent.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setDetailInfo(title, des);
                }
            });
        }
    }

    /**
     * A null title or description leaves that part unchanged; each non-null description replaces
     * the latest line and is appended to the history.
     */
    private void setDetailInfo(String title, String des) {
        if (title != null)
            mTitle.setText(title);
        if (des != null) {
            mLog = des;
            mSbLogs.append(des).append("\n");
            String showTxt = IsDetail ? mSbLogs.toString() : mLog;
            mState.setText(showTxt);
        }
    }

    /**
     * Ticks left in the countdown; at one tick per second 120 gives about two minutes before the
     * timeout branch runs.
     */
    private int mCountDowm = 120;
    private boolean TimerRunning = false;
    private Handler mMainHandler = null;

    /**
     * Nulling mMainHandler also stops the loop, because a tick re-posts itself only while the
     * handler field is non-null.
     */
    private void stopConfigureHandler() {
        TimerRunning = false;
        if (mMainHandler != null) {
            mMainHandler.removeCallbacksAndMessages(null);
            mMainHandler = null;
        }
    }

    /**
     * Sends one bind message per queued device, the first after 500 ms and the rest 2000 ms apart;
     * for three devices sends happen at 0.5, 2.5 and 4.5 s and a fourth pass ends the chain. A
     * null or empty list sends nothing.
     */
    private void StartDevBindTask(List<BleDevice> ToDevBindList) {
        if (ToDevBindList == null || ToDevBindList.size() <= 0) {
            return;
        }
        index = 0;
        int size = ToDevBindList.size();
        MyLogUtil.e(MyLogUtil.Conf, "=== 【蓝牙配网】 建立任务，开始批量发送 Cmd1 ===================================== Size= " + size);
        Handler mHandler1 = Globals.getHandler();
        mHandler1.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (index < size) {
                    Log.e("测试发送数据", "GetBindPkgStr:jinru    ");
                    BleDevice info = ToDevBindList.get(index);
                    String ble_addr = info.getBleAddress();
                    RefreshDetailInfo(getString(R.string.ble_Distribution_network), getString(R.string.Distribution_network_data_sent) + ble_addr);
                    // A null id means no id is known yet for this address, so the base-info packet
                    // is prepended and both go out in one send.
                    String devId = DeviceManager.getInstance().getDevIdByAddress(ble_addr);

                    StringBuilder mBuilder = new StringBuilder();
                    if (devId == null) {
                        mBuilder.append(BleDelegate.getInstance().GetBaseInfoPkgStr());
                        MyLogUtil.e("cjf", "===【蓝牙配网】 发送配网请求----------------------------------------------> " + ble_addr + ", index= " + index + ", size= " + size);
                    }
                    mBuilder.append(BleDelegate.getInstance().GetBindPkgStr(info));


                    if (info != null) {
                        BleDelegate.getInstance().SendMsgToBleDevice(info, mBuilder.toString(), true);
                    }
                    Log.e("测试发送数据", "GetBindPkgStr:00000   " + mBuilder.toString());
                    MyLogUtil.e(MyLogUtil.Conf, "===【蓝牙配网】 发送配网请求----------------------------------------------> " + ble_addr + ", index= " + index + ", size= " + size);
                    // Advance before re-posting so the next pass sends to the next device.
                    index++;
                    mHandler1.postDelayed(this, 2000);
                } else {
                    MyLogUtil.e(MyLogUtil.Conf, "=== 【蓝牙配网】 批量发送 Cmd1 ============================= 结束 Size= " + size);
                    mHandler1.removeCallbacksAndMessages(null);
                }
            }
        }, 500);
    }

    //开启线程配网
    public void startConfigureTask() {
        if (TimerRunning) {
            return;
        }
        TimerRunning = true;
        mMainHandler = Globals.getHandler();
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Exits without rescheduling once stopConfigureHandler has cleared the flag.
                if (!TimerRunning) return;
                // Post-decrement compares the old value: 120 shows "01:59" on the first tick, and
                // the timeout branch runs only when the counter is already 0, on the 121st tick.
                if (mCountDowm-- > 0) {
                    mTimeOut.setText(getCountDownStr(mCountDowm));
                    // In TCP mode the id query is sent every tick until a send succeeds, which
                    // toGetDeviceId marks by moving to state 1.
                    if (mConfigState == 0) { //当前为Wifi配网
                        mStepOne.setChecked(true);
                        if (mAddDevType.equals("00")) {
                            //查询设备信息(TCP)
                            toGetDeviceId();
                        }
                    } else if (mConfigState == 1) { //等待Http回应 Cmd0
                        // In TCP mode state 1 only waits for onTcpRead to move to state 2; in BLE
                        // mode it counts the short delay before binding.
                        mStepOne.setChecked(true);
                        if (mAddDevType.equals("01") || mAddDevType.equals("02")) {
                            mBleBindDelay++;
                            if (mBleBindDelay > 5) {
                                mConfigState = 3;
                            }
                        }
                    } else if (mConfigState == 2) {
                        // The router data is resent each tick until a send succeeds; in TCP mode
                        // state 3 then has no step here and onTcpSendOut moves to 4.
                        if (mAddDevType.equals("00")) {
                            //TCP设置连接路由
                            toSetConnRouter();
                        }
                    } else if (mConfigState == 3) {
                        // Starts the bind chain once, jumps to state 4, and begins polling the
                        // device list three seconds later.
                        if (mAddDevType.equals("01") || mAddDevType.equals("02")) {
                            if (IsStartBindTask == false) {
                                IsStartBindTask = true;
                                StartDevBindTask(mToDevBindList);
                                MyLogUtil.e(MyLogUtil.Conf, "=== 【蓝牙配网】 等待发现设备, 启动设备发现 ======================================= ");
                                mConfigState = 4;
                                //开启设备发现任务
                                startDiscoveryTask(3000);
                            }
                        }
                    } else if (mConfigState == 4) { //等待服务器发现
                        mStepTwo.setChecked(true);
                        // In TCP mode discovery starts only when the phone's current SSID contains
                        // neither checked substring, meaning it has left the device hotspot;
                        // repeated calls are absorbed by the discovery flag.
                        if (mAddDevType.equals("00")) {
                            //检查当前网络
                            String ssid = parent.getConnectWifiSsid();
                            MyLogUtil.e(MyLogUtil.CONF, "【当前网络】==> " + ssid);
                            if (!ssid.contains("DoHome_") && !ssid.contains("unknown")) {
                                //开启设备发现任务
                                Globals.IsConfiguring = false;
                                startDiscoveryTask(0);
                            }
                        } else if (mAddDevType.equals("01") || mAddDevType.equals("02")) {
                            // BLE binding is complete when every tracked address has flag 1; an
                            // empty map also passes.
                            if (CheckBindFlag()) {
                                //Ble 配网完成
                                RefreshDetailInfo(getString(R.string.ble_Distribution_network), getString(R.string.Bluetooth_network_matching_is_complete));
                                MyLogUtil.e(MyLogUtil.Conf, "--------- 服务绑定设备完成 ===> 蓝牙配网结束");
                                mConfigState = 5;
                                mStepThree.setChecked(true);
                                parent.LoadRoomAndDevice();
                                //切换至已完成
                                boolean isConnected = NetworkUtils.isNetworkAvailable(GlobalApplication.getContext());
                                // Without a network the success page is skipped, but Release still
                                // ends the loop.
                                if (isConnected) {
                                    blegotoSuccessPage();
                                }
                                Release();
                            }
                        }
                    } else if (mConfigState == 5) {
                        // Finished: release and return without re-posting.
                        mStepThree.setChecked(true);
                        Release();
                        return;
                    }
                    // Release earlier in this tick nulls the handler, so this check ends the loop
                    // after completion.
                    if (mMainHandler != null)
                        mMainHandler.postDelayed(this, 1000);

                } else {
                    MyLogUtil.e(MyLogUtil.CONF, "【配网失败】==> 超时 ---------------------------------------");
                    if (parent.isForeground(mActivity)) {
                        ToastUtil.showToastInThread(mActivity, getString(R.string.Distribution_network_timeout));
                    }
                    mConfigState = 5;
                    mStepThree.setChecked(true);

                    // Worked numbers: five devices with two flags at 1 give failCount 3 and a
                    // success count of 5−3=2. In TCP mode the map is empty, so both counts are 0.
                    int failCount = getBindResult(false, true);

                    String bingSuccess = getString(R.string.Number_of_successful_devices) + (mAllBindsize - failCount)+"\n";
                    String bingFailed = getString(R.string.Number_of_failed_devices) + failCount;
                    gotoFailedPage(bingSuccess + bingFailed, mBindFailed);
                    Release();
                }
            }
        });
    }

    /**
     * Does not navigate itself: three seconds later it requests device info, and the reply handled
     * in BaseBulbEvent picks the success or failure page from the bind timestamp.
     */
    private void gotoSuccessPage() {
        Handler mHandler1 = Globals.getHandler();
        mHandler1.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.e("配网时间戳", "BaseBulbEvent() returned: 开始请求数据");
                HttpDelegate.getInstance().GetDevInfo(mDeviceId);

            }
        }, 3000);
    }

    /**
     * BLE success route: navigates straight to the completion page with the last known device id.
     */
    private void blegotoSuccessPage() {
        Bundle bundle = new Bundle();
        bundle.putString("device_id", mDeviceId);
        MyLogUtil.e("aaa", "===== DeviceId= " + mDeviceId);
        gotoPage("Configure1", bundle, PageAnim.slide);
    }

    /**
     * Stops the countdown first so no later tick changes state; if title and description are both
     * null no bundle is passed.
     */
    public void gotoFailedPage(String title, String desc) {
        stopConfigureHandler();
        if (title != null || desc != null) {
            Bundle bundle = new Bundle();
            bundle.putString("device_id", mDeviceId);
            bundle.putString("title", title);
            bundle.putString("desc", desc);
            gotoPage("Configure2", bundle, PageAnim.slide);

        } else {
            gotoPage("Configure2", null, PageAnim.slide);
        }

    }

    //IDevDiscovery
    @Override
    public boolean OnFoundDevice(String devId) {
        // TCP mode: success when the reported id contains the id the device gave over TCP; polling
        // stops and the timestamp check follows.
        if (mAddDevType.equals("00")) {
            //Wifi配网检测
            if (devId.contains(mDeviceId)) {
                RefreshDetailInfo(getString(R.string.WIFI_Distribution_network), getString(R.string.Successful_distribution_network) + mDeviceId);
                IsFind = true;
                MyLogUtil.e(MyLogUtil.CONF, "【配网成功】==> 目标设备已发现 ---------------------------------------");
                stopDiscoveryHandler();
                gotoSuccessPage();
                return true;
            }
        } else if (mAddDevType.equals("02")) {
            boolean result = handleDevFoundEvent(devId);
            // 设置WIFI配网状态
            mConfigState = 4;
            return result;
        }
        return false;
    }

    /**
     * For each tracked address, looks up its id through DeviceManager; if the incoming text
     * contains that id, the flag becomes 1 and mDeviceId is updated. Returns true when at least
     * one address matched.
     */
    private boolean handleDevFoundEvent(String devId) {

        boolean IsDevFind = false;
        // Both sides are lowercased so a case difference in the reported id does not block a
        // match.
        String mFilterId = devId.toLowerCase();
        List<String> WifiBleOffLineNum = new ArrayList<>();
        for (String Addr : mBindFlagMap.keySet()) {
            int lastFlag = MapUtils.GetInt(mBindFlagMap, Addr, -1);
            String mCurDevId = DeviceManager.getInstance().getDevIdByAddress(Addr);
            if (mCurDevId == null) {
                MyLogUtil.e("cjf", "=== OnFoundDevice  -------------------------------> Cmd0响应后的 DevId= " + mCurDevId + ", Addr= " + Addr);
            }
            if (mCurDevId != null && mFilterId.contains(mCurDevId.toLowerCase())) {
                IsDevFind = true;
                mDeviceId = mCurDevId;
                // The status line is shown only on the first sighting, so repeated polls that
                // report the same device add no duplicate lines.
                if (lastFlag < 1) {
                    RefreshDetailInfo(getString(R.string.ble_Distribution_network), getString(R.string.Successfully_bound_device_found) + Addr);
                }
                MapUtils.Put(mBindFlagMap, Addr, 1);
                int curFlag = MapUtils.GetInt(mBindFlagMap, Addr, -1);
                MyLogUtil.e(MyLogUtil.Conf, "=== Wifi_Ble_已上线 ================================== DevId= " + mCurDevId + ", State: " + lastFlag + "--> " + curFlag);
                if (lastFlag < 1) {
                    MyLogUtil.e("cjf", "=== Wifi_Ble_已上线 =============================================================> Addr= " + Addr + ", DevId= " + mCurDevId + ", State: " + lastFlag + "--> " + curFlag);
                }
            } else {
                // Addresses neither matched now nor seen before are collected only for the log
                // line below.
                if (lastFlag < 1) {
                    WifiBleOffLineNum.add(Addr);
                }
            }
        }
        MyLogUtil.e("cjf", "=== 未上线设备数= " + WifiBleOffLineNum.size() + ",  Addr: " + JSON.toJSON(WifiBleOffLineNum).toString()+"\n");
        return IsDevFind;
    }

    @Override
    public void onUdpScaned(String text) {
        // Scan results are only logged; provisioning progress comes from OnFoundDevice.
        MyLogUtil.e(MyLogUtil.CONF, "【Udp扫描】==> " + text);
    }

    @Override
    public void onHttpLoaded(String text) {
        MyLogUtil.e(MyLogUtil.CONF, "【Http扫描】==> " + text);
    }

    /**
     * Required by the base fragment; this screen does all setup in onActivityCreated.
     */
    @Override
    protected void OnLazyLoadOnlyOnce() {

    }

    @Override
    protected void HandleFragmentVisible(boolean isVisibleToUser) {

    }

    @Override
    protected int setContentView() {
        return R.layout.frag_configuring;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Order matters: parent is set first, events are registered, views bound, arguments read
        // to set the mode, and the countdown starts last so it sees the initial state.
        super.onActivityCreated(savedInstanceState);
        MyLogUtil.e(MyLogUtil.CONF, "【Configuring】==> onActivityCreated() ---------");
        parent = (MainActivity) mActivity;
        parent.setTabMain(false);

        BulbEvent.register(this);

        mStepGroup = mRootView.findViewById(R.id.configure_state_group);
        mStepOne = mRootView.findViewById(R.id.rb_configue_send_data);
        mStepTwo = mRootView.findViewById(R.id.rb_configue_dev_init);
        mStepThree = mRootView.findViewById(R.id.rb_configue_finish);

        mTitle = mRootView.findViewById(R.id.configuring_title);
        mState = mRootView.findViewById(R.id.configuring_tips);
        mState.setMovementMethod(ScrollingMovementMethod.getInstance());
        mDetail = mRootView.findViewById(R.id.tv_show_detail_info);
        mDetail.setOnClickListener(this);
        mTimeOut = mRootView.findViewById(R.id.configuring_timeout);
        mAction = mRootView.findViewById(R.id.configuring_action);
        mAction.setOnClickListener(this);


        // The step buttons only display progress via setChecked; disabling them stops the user
        // from toggling them.
        disableRadioGroup(mStepGroup);

        //测试获取经纬度
        MyLogUtil.e(MyLogUtil.CONF, "【获取经纬度】 " + tryToGetLngAndLat());

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            mAddDevType = bundle.getString("add_type");   //需注意对应的key必须一一对应，否则取不到。

            //Wifi配网
            if (mAddDevType.equals("00")) {
                mConfigState = 0;
                // 设备热点地址, 可由 sydanor.hotspot (host:port) 指定
                String[] hotspot = System.getProperty("sydanor.hotspot", Constants.DEV_SOCKET_IP + ":" + Constants.DEV_SOCKET_PORT).split(":");
                tcpConn = new TcpConnection(hotspot[0], Integer.parseInt(hotspot[1]), this, null);
            }
            //Ble配网
            else if (mAddDevType.equals("01") || mAddDevType.equals("02")) {
                //先判断蓝牙列表设备有没有
                boolean isNoBleDevToBind = BleDelegate.getInstance().IsNoBleDevToBind();
                // Nothing to bind: state 5 is set at once, so the first loop tick only releases.
                if (isNoBleDevToBind) {
                    MyLogUtil.e(MyLogUtil.CONF, "【待配网设备】==> ---------------------------------");
                    mConfigState = 5;
                    ToastUtils.showToastNew(parent, getString(R.string.No_equipment_to_be_distributed), 0);
                } else {
                    mConfigState = 1;
                    mBleBindDelay = 4;
                    IsStartBindTask = false;
                    // Copied so later edits to the delegate's queue don't change what this screen
                    // sends.
                    mToDevBindList = new ArrayList<>(BleDelegate.getInstance().getBleDevToBind());
                    mAllBindsize = mToDevBindList.size();
                    for (int j = 0; j < mAllBindsize; j++) {
                        BleDevice info = mToDevBindList.get(j);
                        // A device without an address stays in the list and in mAllBindsize but
                        // gets no flag, so CheckBindFlag ignores it.
                        if (info != null && info.getBleAddress() != null) {
                            String addr = info.getBleAddress();
                            MapUtils.Put(mBindFlagMap, addr, -1);
                            String devid = DeviceManager.getInstance().getDevIdByAddress(addr);
                            MyLogUtil.e(MyLogUtil.Conf, "=== 初始化绑定状态 Address= " + addr + ", DevId= " + devid);
                        }
                    }
                    MyLogUtil.e(MyLogUtil.Conf, "=== 初始化绑定状态---------------------------------------- Size= " + mAllBindsize + ", BindMap= " + mBindFlagMap.size());

                    RefreshDetailInfo(getString(R.string.ble_Distribution_network), getString(R.string.Began_to_distribution_network) + mBindFlagMap.size());

                    BleDelegate.getInstance().printBleDevToBind();
                    // The listener delivers SetCurDevInfo; the configuring flag is cleared again
                    // in onDestroyView.
                    BleDelegate.getInstance().setConfigListener(this);  //开启数据接收监听。
                    BleDelegate.getInstance().setConfiging(true);  //设置为不能断开连接
                    MyLogUtil.e("【Test", "========= 开始设备配网 ======================");

                }
            }
        }
        // Started in every mode, including when state 5 was set above.
        startConfigureTask();
    }

    /**
     * Sends command 0 with an empty JSON body and a millisecond timestamp; a successful send moves
     * to state 1, and the device's answer arrives in onTcpRead.
     */
    private void toGetDeviceId() {
        MyLogUtil.e(MyLogUtil.CONF, "【设备信息】==> 开始查询 ---------------------------------------");
        JSONObject Json = new JSONObject();
        String msg = MyCmd.buildMsg(0, String.valueOf(System.currentTimeMillis()), Json.toJSONString(), true);
        boolean IsSendOK = false;
        IsSendOK = tcpConn.send(msg);
        if (IsSendOK) mConfigState = 1;
        String content = getString(R.string.Query_device_information) + (IsSendOK ? getString(R.string.successful) : getString(R.string.failure));
        RefreshDetailInfo(getString(R.string.WIFI_Distribution_network), content);
        MyLogUtil.e(MyLogUtil.CONF, "【设备信息】==> -------- ---------------------------------------" + (IsSendOK ? "成功" : "失败"));
    }

    /**
     * Bind time in seconds, set when the router data is sent and compared with the server's
     * bind_timestamp. It stays "0" when that step never ran, so any timestamp passes the later
     * check.
     */
    String dateStr = "0";

    /**
     * Sends the current SSID, password, user token and whole-degree coordinates as command 1; a
     * successful send moves to state 3. Without a logged-in user it shows a toast and returns with
     * the state still 2, so the next tick tries again.
     */
    private void toSetConnRouter() {
        // Seconds, not milliseconds, so it compares with the server's bind_timestamp.
        long time = System.currentTimeMillis() / 1000;
        dateStr = Long.toString(time);

        UserBean userBean = MySpUtil.getUser(mActivity);
        if (userBean == null) {
            ToastUtil.showToast(mActivity, getString(R.string.Please_log_in_first));
            return;
        }

        Map<String, String> userMap = new HashMap<>();
        userMap.put("ssid", Globals.CUR_SSID);
        userMap.put("passwd", Globals.CUR_SSID_PWD);
        userMap.put("user_token", userBean.getToken());
        // Coordinates are whole degrees from GetLngAndLat, or 0 if no location was read.
        userMap.put("lat", "" + new Double(latitude).intValue());
        userMap.put("lng", "" + new Double(longitude).intValue());
        boolean IsSendOK = false;
        if (tcpConn != null) {
            String msg = JSON.toJSON(userMap).toString();
            MyLogUtil.e(MyLogUtil.CONF, "【设置路由】==> ssid= " + Globals.CUR_SSID);
            String message = MyCmd.buildMsg(1, String.valueOf(System.currentTimeMillis()), msg, true);
            IsSendOK = tcpConn.send(message);
            if (IsSendOK) mConfigState = 3;
            String content = getString(R.string.Set_the_connection_route) + Globals.CUR_SSID + ", " + (IsSendOK ? getString(R.string.successful) : getString(R.string.failure));
            RefreshDetailInfo(getString(R.string.WIFI_Distribution_network), content);
            MyLogUtil.e(MyLogUtil.CONF, "【设置路由】==> -----------------------------------------------" + (IsSendOK ? "成功" : "失败"));
        }
    }

    @Override
    public void onTcpSendOut(String send, Object resultOfSend) {
        // The command is detected by substring in the serialized message, so this relies on
        // compact JSON such as "cmd":0 without spaces.
        if (send.contains("\"cmd\":0")) {
            MyLogUtil.e(MyLogUtil.CONF, "【查询设备】==> 已经发出: ---------- " + send);
        } else if (send.contains("\"cmd\":1")) {
            // 路由报文包含密码与令牌，不写入日志
            MyLogUtil.e(MyLogUtil.CONF, "【设置路由】==> 已经发出 ========== ");
            MyLogUtil.e(MyLogUtil.CONF, "【==================================== 数据发送结束, 等待设备发现 ====================================】");
            // Sending command 1 finishes the TCP part; the loop then waits in state 4 for the
            // phone to leave the hotspot.
            mConfigState = 4;
        }
    }

    @Override
    public void onTcpRead(String read, Object resultOfRead) {
        try {
            MyLogUtil.e(MyLogUtil.CONF, "【配网_TCP 已响应】==> " + read);

            // A command-0 reply carries the device id in msg.did; a non-empty id moves the flow to
            // sending router data, otherwise a toast is shown if the app is in front.
            JSONObject json = JSON.parseObject(read);
            int cmd = (int) json.get("cmd");
            if (cmd == 0) {
                JSONObject msgValue = json.getJSONObject("msg");
                mDeviceId = (String) msgValue.get("did");
                if (mDeviceId != null && !mDeviceId.equals("")) {
                    //去设置路由
                    mConfigState = 2;
                } else {
                    if (parent.isForeground(mActivity))
                        ToastUtil.showToastInThread(mActivity, getString(R.string.Error_getting_device_ID));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTcpState(int state, ConnectionInfo info, String action, Exception e) {

        String err = "";
        if (e != null) err = e.toString();

        // State 0 means connected, positive disconnected, negative failed to connect.
        if (state == 0) {
            MyLogUtil.e(MyLogUtil.APP, "【配网_TCP 连接成功】" + err);
        } else if (state > 0) {
            MyLogUtil.e(MyLogUtil.APP, "【配网_TCP 连接断开】" + err);
            // A reconnect is scheduled three seconds after a disconnect only while
            // Globals.IsConfiguring is false.
            if (!Globals.IsConfiguring)
                Globals.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tcpConn.reConnect();
                    }
                }, 3000);
        } else {
            MyLogUtil.e(MyLogUtil.APP, "【配网_TCP 连接失败】" + err);
        }
    }

    /**
     * Time of the last "press again" warning, shared by back and the action button; a second press
     * within 2000 ms confirms.
     */
    private long mLastTimeMillis;

    //用来拦截返回键
    @Override
    public boolean onBackPressed() {
        boolean fine = false;
        if (1 <= mConfigState && mConfigState <= 4) {
            if (System.currentTimeMillis() - mLastTimeMillis < 2000) {
                int failCount = getBindResult(false, true);
                String title = getString(R.string.The_distribution_network_is_cancelled) + failCount;
                gotoFailedPage(title, mBindFailed);
                fine = true;
            } else {
                mLastTimeMillis = System.currentTimeMillis();
                ToastUtil.showToast(mActivity, getString(R.string.In_the_distribution_network));
            }
        }
        if (fine) {
            Release();
        }
        return fine;
    }

    @Override
    public void onClick(View v) {
        // The action button in state 5 routes by IsFind, in states 1 to 4 needs a double press,
        // and in other states just pops back.
        switch (v.getId()) {
            case R.id.configuring_action:
                boolean IsExit = true;
                if (mConfigState == 5) {
                    if (IsFind) {
                        gotoSuccessPage();
                    } else {
                        int failCount = getBindResult(false, true);
                        String title = getString(R.string.Distribution_network_failure) + " \n" + getString(R.string.Number_of_failed_devices_in_distribution_network) + failCount;
                        gotoFailedPage(title, mBindFailed);
                    }
                } else if (1 <= mConfigState && mConfigState <= 4) {
                    if (System.currentTimeMillis() - mLastTimeMillis < 2000) {
                        int failCount = getBindResult(false, true);
                        String title = getString(R.string.The_distribution_network_is_cancelled) + " \n" + getString(R.string.Number_of_failed_devices_in_distribution_network) + failCount;
                        gotoFailedPage(title, mBindFailed);
                    } else {
                        mLastTimeMillis = System.currentTimeMillis();
                        ToastUtil.showToast(mActivity, getString(R.string.In_the_distribution_network));
                        IsExit = false;
                    }
                } else {
                    popToBack();
                }
                if (IsExit) {
                    // On any exit the stored offline device list is overwritten with an empty
                    // list, as {"list":[]}.
                    List<BaseDevInfo> modewList = new ArrayList<>();
                    String mListModel = "{\"list\":" + JSONObject.toJSONString(modewList) + "}";
                    Log.e("无网测试", "11111111111111: " + mListModel);
                    MySpUtil.SaveThereIsNoNetworkDevice(mActivity, mListModel);
                    Release();
                }
                break;
            case R.id.tv_show_detail_info:
                // Toggles between the full history and the latest line and updates the toggle
                // label.
                IsDetail = !IsDetail;
                String action = getString(IsDetail ? R.string.details : R.string.contracted);
                mDetail.setText(action);
                String showTxt = IsDetail ? mSbLogs.toString() : mLog;
                mState.setText(showTxt);
                break;
        }
    }

    /**
     * Formats seconds as mm:ss below one hour, otherwise returns "00:00". Examples: 5 gives
     * "00:05", 75 gives "01:15", 605 gives "10:05".
     */
    private String getCountDownStr(int time) {
        String result = "00:00";
        if (time < 60) {
            if (time < 10) {
                result = "00:0" + time;
            } else {
                result = "00:" + time;
            }
        } else if (time < 3600) {
            int sec = time % 60;
            String s;
            if (sec < 10) {
                s = "0" + sec;
            } else {
                s = "" + sec;
            }

            if (time < 600) {
                result = "0" + (time / 60) + ":" + s;
            } else {
                result = "" + (time / 60) + ":" + s;
            }
        }
        return result;
    }

    /**
     * Flags above 0 count as successes, -1 and 0 as failures; IsAddSuccess chooses which count is
     * returned and IsSplite adds a line break after each address. Both lists are also stored in
     * fields. Every call here passes (false, true), so it returns failures.
     */
    public int getBindResult(boolean IsAddSuccess, boolean IsSplite) {
        StringBuilder sbSucess = new StringBuilder(getString(R.string.The_successful_equipment_includes) + "\n");
        StringBuilder sbFailed = new StringBuilder(getString(R.string.The_failed_devices_are) + "\n");
        int total = 0;
        for (String addr : mBindFlagMap.keySet()) {
            int lastFlag = MapUtils.GetInt(mBindFlagMap, addr, -1);
            if (lastFlag > 0) {
                if (IsAddSuccess) total++;
                sbSucess.append("mac: ").append(addr);
                if (IsSplite) sbSucess.append("\n");
            } else {
                if (!IsAddSuccess) total++;
                sbFailed.append("mac: ").append(addr);
                if (IsSplite) sbFailed.append("\n");
            }
        }
        mBindSucess = sbSucess.toString();
        mBindFailed = sbFailed.toString();
        return total;
    }

    /**
     * Received fixes are ignored; coordinates come only from getLastKnownLocation in GetLngAndLat.
     * Registered there and removed in Release.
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
     * Whole degrees, 0 until a location is read.
     */
    private int longitude;
    private int latitude;

    /**
     * Asks for location permission; on grant it reads the last known location, and on a permanent
     * refusal it shows a dialog whose confirm button opens a settings screen. Returns immediately
     * with the current field values.
     */
    private String tryToGetLngAndLat() {
        LocationManager locationManager = (LocationManager) GlobalApplication.getContext().getSystemService(Context.LOCATION_SERVICE);
        RxPermissionsUtil.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, new RxPermissionsUtil.OnRequestPermissionListener() {
            @Override
            public void onPermissionsAgree(Permission permission) {
                GetLngAndLat(mActivity, locationManager);
            }

            @Override
            public void onPermissionsFailCloseAsk() {
                new XPopup.Builder(mActivity).dismissOnTouchOutside(false)
                        .asConfirm(getString(R.string.action_failed), getString(R.string.loc_auth_failed), new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                Utils.goToWiFiSettingsView(mActivity);
                            }
                        })
                        .setConfirmText(getString(R.string.goto_settings))
                        .bindLayout(R.layout.my_xpopup_confirm)
                        .show();
            }

            @Override
            public void onShouldShowRequestPermissionRationale() {

            }
        });

        String info = "经度= " + longitude + ", 纬度= " + latitude;

        return info;
    }

    /**
     * Returns at once unless a location permission is granted. Uses the GPS last fix when GPS is
     * enabled and has one, otherwise requests network updates and reads the network last fix.
     * intValue truncates toward zero: 31.9 becomes 31 and -0.5 becomes 0.
     */
    private void GetLngAndLat(Context context, LocationManager locationManager) {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

        } else {
            return;
        }

        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location != null) {
                latitude = new Double(location.getLatitude()).intValue();
                longitude = new Double(location.getLongitude()).intValue();
            } else {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, mLocationListener);
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (location != null) {
                    latitude = new Double(location.getLatitude()).intValue();
                    longitude = new Double(location.getLongitude()).intValue();
                }
            }
        } else {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, mLocationListener);
            Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                latitude = new Double(location.getLatitude()).intValue();
                longitude = new Double(location.getLongitude()).intValue();
            }
        }
    }

    /**
     * Disables each direct child so taps are ignored; setChecked still works from code.
     */
    public void disableRadioGroup(RadioGroup radioGroup) {
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            radioGroup.getChildAt(i).setEnabled(false);
        }
    }

    //【BleDelegate】监听交互设备返回
    @Override
    public void SetCurDevInfo(String devId) {
        // Called by the BLE delegate when a device reports its id.
        mDeviceId = devId;
    }

    /**
     * True only if every flag is above 0; stops at the first address that is not; an empty map
     * returns true.
     */
    private boolean CheckBindFlag() {
        boolean IsSuccess = true;
        for (String Addr : mBindFlagMap.keySet()) {
            int mFlag = MapUtils.GetInt(mBindFlagMap, Addr, -1);
            if (mFlag <= 0) {
                IsSuccess = false;
                MyLogUtil.e(MyLogUtil.Conf, "=== 检测设备绑定状态 --> 存在未绑定设备: Address= " + Addr + ", Flag= " + mFlag);
                break;
            }
        }

        MyLogUtil.e(MyLogUtil.Conf, "=== 检测设备绑定状态 =============================== Size= " + mBindFlagMap.size() + ", Check_Res= " + IsSuccess);
        return IsSuccess;
    }

    //EventBus接收
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void BaseBulbEvent(BaseEventModel baseEvent) {

        switch (baseEvent.getCode()) {
            case 2228225: {
                // The device info arrives under the key "infoJsonObject"; the device is marked
                // found, then removed from the activity's offline list, which is saved again.
                JSONObject infoObject = ((HashMap<String, JSONObject>) baseEvent.getData()).get("infoJsonObject");
                String deviceId = infoObject.getString("device_id");
                String productId = infoObject.getString("device_product_id");
                handleDevFoundEvent(deviceId.toLowerCase());
                List<BaseDevInfo> offlineList = parent.NoOnlineNewspaper();
                if (offlineList != null && offlineList.size() > 0) {
                    for (int i = 0; i < offlineList.size(); i++) {
                        if (deviceId.equals(offlineList.get(i).mDeviceId)) {
                            offlineList.remove(i);
                            // Step back so the element that shifted into slot i is checked too.
                            i--;
                        }
                    }
                    String mListModel = "{\"list\":" + JSONObject.toJSONString(offlineList) + "}";
                    Log.e("无网测试", "11111111111111: " + mListModel);
                    MySpUtil.SaveThereIsNoNetworkDevice(mActivity, mListModel);
                }
                MyLogUtil.e(MyLogUtil.BtConf, "【当前Ble设备】==> Ble_Http_绑定成功, DevId= " + deviceId + ", DevPid= " + productId);
            }
            break;
            case 3145729: {
                // The device answered over BLE: its id is recorded and its flag set to 0, which
                // still counts as unbound until it is also seen online.
                Globals.IsConfiguring = false;

                HashMap<String, String> mDataMap = (HashMap<String, String>) baseEvent.getData();
                String bleAddr = mDataMap.get("ble_address");
                String devId = mDataMap.get("device_id");
                MyLogUtil.e(MyLogUtil.Conf, "=== 蓝牙配网已响应: Address= " + bleAddr + ", DevId= " + devId);

                mDeviceId = devId;
                MapUtils.Put(mBindFlagMap, bleAddr, 0);
            }
            break;
            case 3145732: {
                HashMap HashMap = (HashMap<String, String>) baseEvent.getData();
                String bleAddr = (String) HashMap.get("ble_address");
                String deviceId = (String) HashMap.get("device_id");
                String devices = (String) HashMap.get("device_key");
                String pid = (String) HashMap.get("pid");
                String productType = (String) HashMap.get("productType");
                String devName = (String) HashMap.get("devName");

                // The device type list is read from preferences and handed to queryModel, which
                // builds a local entry for the new device.
                String mListModel = MySpUtil.getString(GlobalApplication.getContext(), "Map", "Model_map", null);

                MySpUtil.getSupportDevTypeInfo(parent);

                handleDevFoundEvent(deviceId.toLowerCase());
                queryModel(getRemoveDeviceList(mListModel), pid, deviceId, devices);
            }
            break;
            case 3145731: {
                Log.e("设备列表已发现", " ");
                // A device-list event ends the flow directly: state 5, completion page with the id
                // from the payload, then Release.
                mConfigState = 5;
                Map modelMal = (HashMap<String, String>) baseEvent.getData();
                Log.e("设备列表已发现", " " + modelMal.toString());
                String deviceId = (String) modelMal.get("device_id");
                Bundle bundle = new Bundle();
                bundle.putString("device_id", deviceId);
                MyLogUtil.e("aaa", "===== DeviceId= " + mDeviceId + "  " + dateStr);
                gotoPage("Configure1", bundle, PageAnim.slide);
                Release();
            }
            break;

            case 2228227: {
                // Reply to GetDevInfo: a bind_timestamp of 0 means the server has not yet recorded
                // the bind.
                Log.e("配网时间戳", "BaseBulbEvent() returned: 请求到数据");
                JSONObject mJsonObject = ((HashMap<String, JSONObject>) baseEvent.getData()).get(
                        "infoJsonObject");
                MyLogUtil.e(MyLogUtil.APP, "【ConfigureCompleteFrag】==>  Get_Dev_Info_Event");
                int bind_timestamp = mJsonObject.getInteger("bind_timestamp");
                // num starts at 1, so at most 19 retries run, two seconds apart, about 38 s. After
                // that a 0 timestamp falls through to the comparison and passes only while dateStr
                // is still "0".
                if (num < 20 && bind_timestamp == 0) {
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            HttpDelegate.getInstance().GetDevInfo(mDeviceId);
                        }
                    };
                    num++;
                    // Release cancels and nulls the timer, so a retry after it creates a new one.
                    if (mDevInfoTimer == null) {
                        mDevInfoTimer = new Timer();
                    }
                    mDevInfoTimer.schedule(task, 2000);
                } else {
                    Log.e("配网时间戳", "BaseBulbEvent: " + bind_timestamp);
                    // Example: router data sent at second 1000, server reports 1005, so success; a
                    // report of 990 means the earlier bind and goes to the failure page.
                    if (bind_timestamp >= Integer.valueOf(dateStr)) {
                        Log.e("配网时间戳", "BaseBulbEvent: " + "配网成功");
                        mConfigState = 5;
                        Release();
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("device_id", mDeviceId);
                        MyLogUtil.e("aaa", "===== DeviceId= " + mDeviceId + "  "+ dateStr);
                        gotoPage("Configure1", bundle1, PageAnim.slide);

                    }else {
                        Log.e("配网时间戳", "BaseBulbEvent: " + "配网失败");
                        gotoPage("Configure2", null, PageAnim.slide);
                        Release();
                    }
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Retry counter for the bind timestamp poll, starting at 1.
     */
    int num = 1;
    private Timer mDevInfoTimer;

    /**
     * Navigates to the completion page with the given id instead of the field.
     */
    private void blegotoSuccessPage1(String mDeviceId) {
        Bundle bundle = new Bundle();
        bundle.putString("device_id", mDeviceId);
        MyLogUtil.e("aaa", "===== DeviceId= " + mDeviceId);
        gotoPage("Configure1", bundle, PageAnim.slide);
    }

    /**
     * 解析设备型号列表
     *
     * @param json
     * @return
     */
    public static List<RemoveDevice> getRemoveDeviceList(String json) {
        //讲所有的数据封装到一个集合中
        ArrayList<RemoveDevice> objectList = new ArrayList<>();
        // Parses the cached type list: a top-level "list" array of types, each with a
        // "device_model" array, each model with an "mpass" array. Each of these arrays must be
        // present, since size() is read on it directly.
        Log.e("无网测试", "进入:    " + objectList.size());
        /*
         *  解析{} 用JSONObject
         *  解析[] 用JSONArray
         * */
        JSONObject jsonObject = JSON.parseObject(json);
        JSONArray jsonArray = jsonObject.getJSONArray("list");
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject itemObject = jsonArray.getJSONObject(i);
            RemoveDevice removeDevice = new RemoveDevice();
            removeDevice.setDevice_type_code(itemObject.getString("device_type_code"));
            removeDevice.setDevice_type_name(itemObject.getString("device_type_name"));
            removeDevice.setDevice_type_name_zh(itemObject.getString("device_type_name_zh"));
            removeDevice.setDevice_type_name_en(itemObject.getString("device_type_name_en"));
            removeDevice.setDevice_type_name_es(itemObject.getString("device_type_name_es"));
            removeDevice.setIcon(itemObject.getString("icon"));

            /*解析数组中的对象*/
            JSONArray deviceModel = itemObject.getJSONArray("device_model");
            removeDevice.device_model = new ArrayList<>();
            int size2 = deviceModel.size();
            for (int j = 0; j < size2; j++) {
                JSONObject modelObject = deviceModel.getJSONObject(j);

                RemoveDevice.DeviceModel model = new RemoveDevice.DeviceModel();

                model.setDevice_product_id(modelObject.getString("device_product_id"));
                model.setDevice_model_code(modelObject.getString("device_model_code"));
                model.setNetwork(modelObject.getString("network"));
                model.setNetwork_name(modelObject.getString("network_name"));
                model.setFirmware_chip(modelObject.getString("firmware_chip"));
                model.setDevice_protocol(modelObject.getString("device_protocol"));
                model.setIcon(modelObject.getString("icon"));
                model.setDevice_model_name(modelObject.getString("device_model_name"));
                model.setDevice_model_name_zh(modelObject.getString("device_model_name_zh"));
                model.setDevice_model_name_en(modelObject.getString("device_model_name_en"));
                model.setDevice_model_name_es(modelObject.getString("device_model_name_es"));
                // "dpid" is read as a JSON string and parsed into a list of strings.
                model.setDpid(JSON.parseArray(modelObject.getString("dpid"), String.class));
                model.setVersion(modelObject.getString("version"));
                model.setDownload_url(modelObject.getString("download_url"));
                model.setIs_show(modelObject.getString("is_show"));
                model.mpass = new ArrayList<>();
                JSONArray mpass = modelObject.getJSONArray("mpass");

                int size1 = mpass.size();
                for (int i1 = 0; i1 < size1; i1++) {
                    JSONObject modelObject2 = mpass.getJSONObject(i1);
                    RemoveDevice.DeviceModel.Mpass mpass2 = new RemoveDevice.DeviceModel.Mpass();
                    mpass2.setIcon(modelObject2.getString("icon"));
                    mpass2.setMpass_name(modelObject2.getString("mpass_name"));
                    mpass2.setMpass_name_en(modelObject2.getString("mpass_name_en"));
                    mpass2.setMpass_name_zh(modelObject2.getString("mpass_name_zh"));
                    mpass2.setMpass_name_es(modelObject2.getString("mpass_name_es"));
                    mpass2.setMpass_url(modelObject2.getString("mpass_url"));

                    model.mpass.add(mpass2);
                }
                removeDevice.device_model.add(model);
            }

            objectList.add(removeDevice);
        }
        return objectList;
    }

    /**
     * For each model whose product id equals productId, fills the device entry with type, model,
     * icon, key and the first mpass entry's panel data, so a matching model needs at least one
     * mpass entry. The result is saved as the offline device list, the app returns to the main
     * device page, and the screen is released.
     */
    public void queryModel(List<RemoveDevice> modelList, String productId, String DeviceId, String Devices) {
        List<BaseDevInfo> modelItem = new ArrayList<>();
        BaseDevInfo map = new BaseDevInfo();

        for (int i = 0; i < modelList.size(); i++) {
            for (int j = 0; j < modelList.get(i).device_model.size(); j++) {
                if (modelList.get(i).device_model.get(j).device_product_id.equals(productId)) {
                    Log.e("无网测试", "找到该数据模型  " + modelList.get(i).device_model.get(j).device_product_id + "    " + productId);
                    map.mProductId = productId;
                    map.mProductType = modelList.get(i).device_model.get(j).network;
                    map.mDevTypeId = modelList.get(i).device_type_code;
                    map.mDevModeId = modelList.get(i).device_model.get(j).device_model_code;
                    map.mModeIconUrl = modelList.get(i).device_model.get(j).icon;
                    map.mDeviceId = DeviceId;
                    map.mDevLogoUrl = modelList.get(i).device_model.get(j).icon;
                    map.mDeviceKey = Devices;
                    map.mRoomId = "0";
                    map.mRoomName = "";
                    // New entries start with room "0" and are marked online.
                    map.IsOnline = true;   //刚开始默认都是在线
                    map.mOnlineUpdateTime = "";
                    AppletPanel panel = new AppletPanel();
                    panel.mPaasIconUrl = modelList.get(i).device_model.get(j).mpass.get(0).mpass_url;
                    panel.mPaasId = modelList.get(i).device_model.get(j).mpass.get(0).mpass_url;

                    Log.e("无网测试", "查看小程序启动参数  " + modelList.get(i).device_model.get(j).mpass.get(0).mpass_url
                            + "    " + modelList.get(i).device_model.get(j).mpass.get(0).mpass_url);

                    // "zh" and "en" pick those names; any other language uses the Spanish fields.
                    String language = LocaleUt.getLanguage(mActivity);
                    if (language.equals("zh")) { //CN
                        map.mDevTypeName = modelList.get(i).device_type_name_zh;
                        map.mDevModeName = modelList.get(i).device_model.get(j).device_model_name_zh;
                        map.mDeviceName = modelList.get(i).device_model.get(j).device_model_name_zh;
                        panel.mPaasName = modelList.get(i).device_model.get(j).mpass.get(0).mpass_name_zh;
                    } else if (language.equals("en")) { //EN
                        map.mDevTypeName = modelList.get(i).device_type_name_en;
                        map.mDevModeName = modelList.get(i).device_model.get(j).device_model_name_en;
                        map.mDeviceName = modelList.get(i).device_model.get(j).device_model_name_en;
                        panel.mPaasName = modelList.get(i).device_model.get(j).mpass.get(0).mpass_name_en;
                    } else { //ES
                        map.mDevTypeName = modelList.get(i).device_type_name_es;
                        map.mDevModeName = modelList.get(i).device_model.get(j).device_model_name_es;
                        map.mDeviceName = modelList.get(i).device_model.get(j).device_model_name_es;
                        panel.mPaasName = modelList.get(i).device_model.get(j).mpass.get(0).mpass_name_es;
                    }
                    map.mPaasPanel = panel;
                    modelItem.add(map);
                }
            }

        }

        // Wrapped as {"list":[...]}, the same shape the action button stores when the list is
        // empty.
        String mListModel = "{\"list\":" + JSONObject.toJSONString(modelItem) + "}";


        Log.e("无网测试", "queryModel:   " + mListModel.toString());
        MySpUtil.SaveThereIsNoNetworkDevice(mActivity, mListModel);
        // The page switch and reloads go through the UI thread; Release below runs right after
        // posting, before they execute.
        parent.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                parent.setTabMain(true);
                parent.setSelected(1);
                parent.setTopbar("SydaNor", R.drawable.icon_add, "SydaNor");
                parent.gotoPage("MainDevice", null, PageAnim.slide);
                parent.LoadRoomAndDevice();
                parent.noNetworkRefreshDevice();

            }
        });

        Release();


    }

    /**
     * Removes one leading byte order mark character if present; null and other strings pass
     * through unchanged.
     */
    public String JSONTokener(String in) {
        // consume an optional byte order mark (BOM) if it exists
        if (in != null && in.startsWith("\ufeff")) {
            in = in.substring(1);
        }
        return in;
    }
}
