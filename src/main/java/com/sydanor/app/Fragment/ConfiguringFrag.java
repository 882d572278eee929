/*
 * Runs the device setup screen with a one-second main-thread tick that moves an integer step from
 * 0 to 5 and counts down from 120 seconds. For add type "00" it talks over TCP to the device at a
 * fixed address. It first queries the device id, then sends the router SSID, password, user token
 * and whole-degree coordinates, and finally waits for the device to appear in UDP scan or server
 * list results. For types "01" and "02" it passes queued BLE devices to BleDelegate one at a time,
 * with a limit on tries per address. Type "02" also polls the server every three seconds for
 * devices announced by a bus event. Success opens "Configure1" with the device id; timeout or
 * cancel opens "Configure2"; release() and onDestroyView() stop the tick, the TCP link and the
 * listeners.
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
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import cn.com.heaton.blelibrary.ble.model.BleDevice;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.sydanor.app.Activity.MainActivity;
import com.sydanor.app.Base.BleDelegate;
import com.sydanor.app.Bean.UserBean;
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
import com.sydanor.app.Utils.ToastUtil;
import com.sydanor.app.Utils.Utils;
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
 * The fragment serves as click listener, TCP callback, discovery callback and BLE config listener,
 * so results from all of these sources change the same step and id fields.
 */
public class ConfiguringFrag extends BaseFragmentNew implements View.OnClickListener, TcpConnection.DeviceTcpReadCallback, IDevDiscovery, BleDelegate.ConfigListener {
    /**
     * Target device id. It comes from the TCP query reply in Wi-Fi mode, from SetCurDevInfo, or
     * from the last announced or found device in Wi-Fi plus BLE mode, and is passed as "device_id"
     * to the success page.
     */
    private String mDeviceId = "";
    /**
     * Taken from the "add_type" argument: "00" selects the TCP flow, "01" and "02" the BLE flow,
     * and only "02" also matches devices coming online.
     */
    private String mAddDevType;

    //UI
    private RadioGroup mStepGroup;
    /**
     * The first is checked during steps 0 and 1, the second from step 4, and the third when step 5
     * runs or the countdown ends.
     */
    private RadioButton mStepOne,mStepTwo,mStepThree;

    private TextView mTitle, mState, mDetail;
    private TextView mTimeOut,mAction;

    /**
     * Seconds left, decremented once per tick; the timeout branch runs on the tick after it
     * reaches 0, about 120 seconds after start.
     */
    private  int mCountDowm = 120;
    /**
     * Compared with a strict greater-than in step 3, so an address is given up only after four
     * counted tries.
     */
    public static final int DEV_REBIND_TIME_MAX = 3;
    /**
     * Posts the one-second tick; created in startTimerRefresh and nulled by release and
     * onDestroyView.
     */
    private  Handler handler;
    /**
     * 是否真正配网成功的判定
     */
    private boolean IsFind = false;

    //TCP，获取设备属性时
    private TcpConnection tcpConn = null;


    //当前处理步骤
    private int mStep = 0;

    /**
     * True while the three-second server poll is scheduled; it also keeps startWifiBleDiscovery
     * from creating a second task.
     */
    private boolean IsWifiBleDiscovering = false;

    /**
     * Ticks spent in step 1 by the BLE flow; a new bind round (step 3) starts once it exceeds 5.
     */
    private int mBleBindDelay;
    /**
     * Set in onActivityCreated; most methods dereference it without a check, so they rely on that
     * having run.
     */
    private MainActivity parent;

    /**
     * 蓝牙设备联网失败的地址及待配网的地址，用于最后更新当前页显示
     */
    private List<String> mDevAddressFailed, mDevAddressToBind;
    /**
     * Per-address count of bind tries, raised before each ToBindBleDevice call and compared with
     * DEV_REBIND_TIME_MAX.
     */
    private Map<String, Integer> mReBindTimes = new HashMap<>();

    /**
     * Latest detail line, shown alone in the brief view.
     */
    private String mLog;

    /**
     * True shows the whole accumulated log in mState; the detail button toggles it.
     */
    private boolean IsDetail = true;

    /**
     * Every detail line since the fragment started, one per line, so switching views never loses
     * lines.
     */
    private StringBuilder mSbLogs = new StringBuilder();

    /**
     * Global handler taken from Globals that runs the discovery poll.
     */
    private Handler mHandler;

    /**
     * Kept so stopWifiBleDiscovery can remove the pending poll.
     */
    private Runnable mDiscoveryTask;

    /**
     * Time of the last back or cancel press during steps 1 to 4, used for the two-second
     * double-press confirmation.
     */
    private long mLastTimeMillis;

    /**
     * The flag is cleared first, so a poll already running does not reschedule itself. Then any
     * queued poll is removed from the handler.
     */
    public void stopWifiBleDiscovery() {
        IsWifiBleDiscovering = false;
        MyLogUtil.e("devlog","=== stopWifiBleDiscovery() ========="+ IsWifiBleDiscovering);
        if(mHandler != null && mDiscoveryTask != null){
            mHandler.removeCallbacks(mDiscoveryTask);
        }
    }

    /**
     * Polling starts only once; a call made while the flag is set returns without creating another
     * task.
     */
    private void startWifiBleDiscovery() {
        if(IsWifiBleDiscovering) {
            return;
        } else {
            IsWifiBleDiscovering = true;
        }

        if(mHandler == null) {
            mHandler = Globals.getHandler();
        }

        mDiscoveryTask = new Runnable() {
            @Override
            public void run() {
                // The task reschedules before loading, so it repeats every 3 seconds until the
                // flag is cleared. A run that finds the flag already cleared still loads once.
                if(IsWifiBleDiscovering) {
                    mHandler.postDelayed(this,3000);
                }

                MyLogUtil.e("devlog","=== startWifiBleDiscovery() ======= 拉列表发现设备"+ IsWifiBleDiscovering);
                // Ids from the loaded list are matched against mWifiBleToFind in onDevFound and
                // OnFoundDevice.
                HttpDelegate.getInstance().LoadDevices();
            }
        };
        mHandler.post(mDiscoveryTask);
    }


    @Override
    public void onDestroyView() {
        // Undoes everything the screen started: discovery polling, event bus registration,
        // BleDelegate's configuring flag, the location listener, the activity's discovery
        // callback, the tick handler and the TCP link.
        super.onDestroyView();
        stopWifiBleDiscovery();

        BulbEvent.unregister(this);
        BleDelegate.getInstance().setConfiging(false);
        ((LocationManager) GlobalApplication.getContext().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mLocationListener);

        parent.setDevDiscoveryCallBack(null);
        TimerRunning = false;
        if(handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if(tcpConn != null) {
            tcpConn.disconnect();
            tcpConn = null;
        }

        MyLogUtil.e(MyLogUtil.CONF, "【Configuring】==> onDestroyView() ---------");
    }


    /**
     * Callable from any thread. On the main thread it updates views directly; otherwise it posts
     * to the activity's UI thread, and it drops the update if the activity is not set yet.
     */
    public void RefreshDetailInfo(String title, String des) {
        if(Looper.myLooper() == Looper.getMainLooper()) {
            setDetailInfo(title, des);

        } else {
            if(parent == null) {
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
     * A null title or description leaves that part unchanged. Each description is appended to the
     * log, so the full view grows line by line while the brief view shows only the newest.
     */
    private void setDetailInfo(String title, String des) {
        if(title != null) {
            mTitle.setText(title);
        }
        if(des != null) {
            mLog = des;
            mSbLogs.append(mLog).append("\n");
            mState.setText(IsDetail ? mSbLogs.toString() : mLog);
        }

    }

    /**
     * Steps used by the tick: 0 query the device id over TCP, 1 wait for the TCP reply or the BLE
     * round delay, 2 send router settings, 3 start a BLE bind round, 4 wait for the device to be
     * found or bound, 5 finished.
     */
    private boolean TimerRunning = false;
    /**
     * The tick starts once. new Handler() binds to the calling thread's looper, which is the main
     * thread when called from onActivityCreated, so the tick can touch views.
     */
    public void startTimerRefresh() {
        if(TimerRunning)
            return;
        TimerRunning = true;
        handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // release and onDestroyView clear this flag, so a tick that was already queued
                // returns without rescheduling.
                if(!TimerRunning) {
                    return;
                }

                // Post-decrement: the test uses the old value and the label the new one. Starting
                // from 120, the label shows 01:59 down to 00:00, and the 121st tick takes the
                // timeout branch.
                if (mCountDowm-- > 0) {
                    mTimeOut.setText(getCountDownStr(mCountDowm));

                    if (mStep == 0) {
                        mStepOne.setChecked(true);

                        // Step 0 resends the query on every tick until a send succeeds.
                        // toGetDeviceId then sets step 1, and the TCP callbacks move on to step 2.
                        if(mAddDevType.equals("00"))
                            toGetDeviceId();

                    } else if (mStep == 1) {
                        mStepOne.setChecked(true);

                        if(mAddDevType.equals("01")
                                || mAddDevType.equals("02")) {
                            // With the starting value of 4, tick one makes it 5 and tick two makes
                            // it 6, so the first round runs on the third tick. After a round
                            // resets it to 0, six ticks pass before the next round.
                            if(++mBleBindDelay > 5 ) {
                                mStep = 3;
                            }
                        }

                    } else if(mStep == 2) {
                        // Called on each tick until a send succeeds and sets step 3. For type
                        // "00", step 3 does nothing until onTcpSendOut sets step 4.
                        if(mAddDevType.equals("00"))
                            toSetConnRouter();

                    } else if(mStep == 3) {
                        if(mAddDevType.equals("01")
                                || mAddDevType.equals("02")) {

                            RefreshDetailInfo("蓝牙设备绑定", null);
                            // Each round walks the queue in order and sends to the first address
                            // under the try limit whose ToBindBleDevice call returns true.
                            // Addresses over the limit are deselected and recorded as failed on
                            // the way. Example: with tries at 4 for A and 1 for B, A is dropped
                            // and B is sent, its count becoming 2.
                            List<BleDevice> bleDevToBind = BleDelegate.getInstance().getBleDevToBind();
                            MyLogUtil.e(MyLogUtil.BtConf, "=== ===【----------------------------------------------------------------】Size= " + bleDevToBind.size());

                            if(bleDevToBind.size() > 0) {
                                BleDelegate.getInstance().setConfiging(true);
                                int size = bleDevToBind.size();
                                for(int i = 0; i < size; i++) {
                                    BleDevice dev = bleDevToBind.get(i);
                                    if(dev != null && dev.getBleAddress() != null) {
                                        String address = dev.getBleAddress();
                                        MyLogUtil.e("【Test", "--------- 开始设备配网: "+ address +",  Size= "+ size);

                                        // Counts 0 to 3 pass, so the fifth round that reaches an
                                        // address finds 4 > 3 and gives it up.
                                        if(MapUtils.GetInt(mReBindTimes, address, 0) > DEV_REBIND_TIME_MAX) {
                                            BleDelegate.getInstance().DevSetUnSelected(dev);
                                            if(mDevAddressFailed == null)
                                                mDevAddressFailed = new ArrayList<>();
                                            mDevAddressFailed.add(dev.getBleAddress());

                                            RefreshDetailInfo("蓝牙配网", "1. 配网失败(>"+ DEV_REBIND_TIME_MAX +"次): "+ address +", 稍后再试");
                                            ToastUtils.showToastNew(parent, address + " 配网失败, 稍后再试", 0);

                                            if(BleDelegate.getInstance().getBleDevToBind().size() <= 0) {
                                                BleDelegate.getInstance().setConfiging(false);
                                                mStep = 4;
                                                MyLogUtil.e("【Test","========= 开始服务绑定2 ======================");

                                                RefreshDetailInfo("蓝牙配网", "2. 设备绑定已完成, 开始远程绑定2...");
                                            }

                                        } else {
                                            // The try is counted before sending, so a call that
                                            // returns false still uses one up.
                                            MapUtils.IntPlus(mReBindTimes, address);
                                            if(BleDelegate.getInstance().ToBindBleDevice(dev)) {
                                                RefreshDetailInfo("蓝牙配网", "1. 配网数据已发出: "+ address +", 等待响应");
                                                break;
                                            }
                                        }
                                    }
                                }

                                // After any round the flow goes back to step 1 and waits six
                                // ticks. Only a round that finds the queue empty goes to step 4
                                // instead.
                                mBleBindDelay = 0;
                                mStep = 1;
                            } else {
                                BleDelegate.getInstance().setConfiging(false);
                                mStep = 4;
                                MyLogUtil.e("【Test","========= 开始服务绑定1 ======================");

                                RefreshDetailInfo("蓝牙配网", "2. 设备绑定已完成, 开始远程绑定...");
                            }
                        }
                    } else if (mStep == 4) {
                        mStepTwo.setChecked(true);

                        if(mAddDevType.equals("00")) {
                            //检测系统网络是否切换到目标路由器
                            String curSsid = parent.getConnectWifiSsid();
                            MyLogUtil.e(MyLogUtil.CONF, "【当前网络】==> "+ curSsid);
                            if (!curSsid.contains("DoHome_")
                                    && !curSsid.contains("unknown")) {
                                Globals.IsConfiguring = false;
                                // Checking the log keeps this line from being appended on every
                                // tick.
                                if(!mSbLogs.toString().contains("3.开始UDP扫描发现设备 ")) {
                                    RefreshDetailInfo("WIFI配网", "3.开始UDP扫描发现设备 ");
                                }
                                parent.setDevDiscoveryCallBack(ConfiguringFrag.this);
                                // Server polling begins only once more than 30 seconds have passed
                                // (count below 90). TryToLoadDevice then limits it to one request
                                // every five ticks.
                                if (mCountDowm < 90) {
                                    //尝试从服务器拉取设备信息, 辅助成功判定
                                    RefreshDetailInfo("WIFI配网", "3.设备列表中辅助发现设备 ");
                                    TryToLoadDevice();
                                }
                            }

                        } else if(mAddDevType.equals("01")
                                || mAddDevType.equals("02")) {
                            // The step ends when BleDelegate's list of ids to bind is empty. For
                            // type "02", onDevFound and OnFoundDevice remove entries from it as
                            // devices come online.
                            int size = BleDelegate.getInstance().getDevIdToBind().size();
                            if(size <= 0) {
                                RefreshDetailInfo("蓝牙配网", "4. 蓝牙配网完成");
                                int failNum = mDevAddressFailed == null ? 0 : mDevAddressFailed.size();
                                // Successes are the queued addresses minus the failed ones. For
                                // example, 3 queued with 1 over the try limit reports 2 successes
                                // and 1 failure.
                                StringBuilder sb = new StringBuilder("配网成功设备数: "+ (mDevAddressToBind.size() - failNum));
                                if(failNum > 0) {
                                    sb.append("\n配网失败设备数: "+ failNum);
                                }

                                RefreshDetailInfo("蓝牙配网", "5. "+ sb.toString());
                                MyLogUtil.e("【Test", "--------- 服务绑定设备完成 ===> 蓝牙配网结束");

                                stopWifiBleDiscovery();
                                parent.LoadRoomAndDevice();
                                mStep = 5;

                                MyLogUtil.e(MyLogUtil.BtConf, "【当前Ble设备】==> Ble_Http 绑定结束, 配网即将结束 ");
                                final Bundle bundle = new Bundle();
                                bundle.putString("device_id", mDeviceId);
                                gotoPage("Configure1", bundle, PageAnim.slide);

                            } else {
                                MyLogUtil.e("【Test", "--------- 待服务绑定设备: Size= "+ size);
                            }


                        }

                    } else if(mStep == 5) {
                        // Step 5 ends the tick without rescheduling. The result pages are opened
                        // where step 5 is set, or from the action button.
                        mStepThree.setChecked(true);

                        TimerRunning = false;
                        return;

                    }
                    handler.postDelayed(this, 1000);
                } else {
                    // Timeout: release stops the tick and the TCP link and asks the activity to
                    // disconnect the device, then the failure page opens without arguments.
                    mStep = 5;
                    mStepThree.setChecked(true);

                    MyLogUtil.e(MyLogUtil.CONF, "【配网失败】==> 超时 ---------------------------------------");
                    if (parent.isForeground(mActivity))
                        ToastUtil.showToastInThread(mActivity, getString(R.string.Distribution_network_timeout));

                    TimerRunning = false;

                    release();
                    gotoFailedPage(null, null);
                }
            }
        });
    }


    /**
     * A bundle is passed only when a title or description is given; with both null the failure
     * page gets no arguments.
     */
    public void gotoFailedPage(String title, String des) {
        if(title == null && des == null) {
            gotoPage("Configure2", null, PageAnim.slide);

        } else {
            final Bundle bundle = new Bundle();
            bundle.putString("title", title);
            bundle.putString("desc",des);
            gotoPage("Configure2", bundle, PageAnim.slide);
        }
    }

    /**
     * mLoadCount only numbers log lines; mDelayToLoad limits how often the server is asked.
     */
    private int mLoadCount = 1, mDelayToLoad = 0;
    /**
     * Loads on the first call and then on every fifth call while the device is not found. Calls 1,
     * 6 and 11 send a request and calls 2 to 5 return early, because the counter goes back to 0
     * once it has reached 5.
     */
    private void TryToLoadDevice() {
        if(!IsFind && mDelayToLoad >= 5)
            mDelayToLoad = 0;
        if(mDelayToLoad++ > 0)
            return;
        MyLogUtil.e(MyLogUtil.CONF, "【配网扫描】==> 网络已切换 ---------------------------------------"+ mLoadCount++);
        HttpDelegate.getInstance().LoadDevices();
    }

    @Override
    public void onUdpScaned(String devId) {
        MyLogUtil.e(MyLogUtil.CONF, "【Udp扫描】==> "+ devId);
        onDevFound(devId);
    }

    @Override
    public void onHttpLoaded(String devId) {
        MyLogUtil.e(MyLogUtil.CONF, "【Http扫描】==> "+ devId);
        onDevFound(devId);
    }

    /**
     * @param devId: 发现的设备Id
     */
    @Override
    public boolean OnFoundDevice(String devId) {
        // Unlike onDevFound, this matches by substring, so any reported string that contains a
        // target id counts. It returns true when something matched.
        boolean ret = false;
        if(mAddDevType.equals("00")){
            if(devId.contains(mDeviceId)) {
                RefreshDetailInfo("WIFI配网", "4.配网成功, 发现绑定成功设备: "+ mDeviceId);

                //配网成功
                IsFind = true;
                mStep = 5;
                MyLogUtil.e(MyLogUtil.CONF, "【配网成功】==> 目标设备已发现 ---------------------------------------");
                parent.setDevDiscoveryCallBack(null);

                // Navigation waits 800 ms on the global handler, so the result line shows before
                // the page changes.
                Globals.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        final Bundle bundle = new Bundle();
                        bundle.putString("device_id", mDeviceId);
                        Log.e("设备配网 ", "run:2222222 "+mDeviceId);
                        gotoPage("Configure1", bundle, PageAnim.slide);
                    }
                }, 800);
                ret = true;
            }

        } else if(mAddDevType.equals("02") && mWifiBleToFind != null) {
            // Iterates over a copy of the keys because matched entries are removed from the map
            // inside the loop. Every announced id in the string is handled in one call.
            for(String key: new ArrayList<>(mWifiBleToFind.keySet())) {
                if(devId.contains(key)) {
                    mDeviceId = key;
                    String devKey = (String) MapUtils.Get(mWifiBleToFind, key);

                    MyLogUtil.e("【Test", "========= Wifi_Ble_已上线: DevKey= "+ devKey +", DevId= "+ key);
                    MapUtils.Remove(mWifiBleToFind, key);
                    BleDelegate.getInstance().removeDevIdToBind(devKey);
                    RefreshDetailInfo("蓝牙配网", "3. 发现绑定成功设备: "+ key);
                    ret = true;
                }
            }
        }

        return ret;
    }

    /**
     * For type "00" the reported id must equal the target exactly. For type "02" it must be a key
     * announced by the bus event; its device key is then removed from BleDelegate's bind list so
     * step 4 can finish.
     */
    private void onDevFound(String devId) {

        if(mAddDevType.equals("00")){
            if(mDeviceId.equals(devId)) {
                RefreshDetailInfo("WIFI配网", "4.配网成功, 发现绑定成功设备: "+ devId);

                //配网成功
                IsFind = true;
                mStep = 5;
                MyLogUtil.e(MyLogUtil.CONF, "【配网成功】==> 目标设备已发现 ---------------------------------------");
                parent.setDevDiscoveryCallBack(null);
                if(mDeviceId==null||mDeviceId.equals("")){
                    return;
                }
                Globals.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        final Bundle bundle = new Bundle();
                        bundle.putString("device_id", mDeviceId);
                        Log.e("设备配网 ", "run:2222222 "+mDeviceId);
                        gotoPage("Configure1", bundle, PageAnim.slide);
                    }
                }, 800);
            }

        } else if(mAddDevType.equals("02")) {
            if(MapUtils.ContainsKey(mWifiBleToFind, devId)) {
                mDeviceId = devId;
                String devKey = (String) MapUtils.Get(mWifiBleToFind, devId);

                MyLogUtil.e("【Test", "========= Wifi_Ble_已上线: DevKey= "+ devKey +", DevId= "+ devId);
                MapUtils.Remove(mWifiBleToFind, devId);
                BleDelegate.getInstance().removeDevIdToBind(devKey);
                RefreshDetailInfo("蓝牙配网", "3. 发现绑定成功设备: "+ devId);
            }
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        MyLogUtil.e(MyLogUtil.CONF, "【Configuring】==> onActivityCreated() ---------");

        // Everything below relies on the host activity being MainActivity.
        parent = (MainActivity)mActivity;
        parent.setTabMain(false);

        BulbEvent.register(this);

        mStepGroup = mRootView.findViewById(R.id.configure_state_group);
        mStepOne = mRootView.findViewById(R.id.rb_configue_send_data);
        mStepTwo = mRootView.findViewById(R.id.rb_configue_dev_init);
        mStepThree = mRootView.findViewById(R.id.rb_configue_finish);

        mTitle = mRootView.findViewById(R.id.configuring_title);
        mState = mRootView.findViewById(R.id.configuring_tips);
        mDetail = mRootView.findViewById(R.id.tv_show_detail_info);
        mDetail.setOnClickListener(this);

        mTimeOut = mRootView.findViewById(R.id.configuring_timeout);
        mAction = mRootView.findViewById(R.id.configuring_action);
        mAction.setOnClickListener(this);

        //获取经纬度
        String lng = tryToGetLngAndLat();
        MyLogUtil.e(MyLogUtil.CONF, "【获取经纬度】 "+ lng);


        //基本参数
        Bundle arg = getArguments();
        if(arg != null) {
            mAddDevType = arg.getString("add_type");

            if(mAddDevType.equals("00")) {
                mStep = 0;
                // The connection uses a fixed address and port. Sends, replies and state changes
                // come back through onTcpSendOut, onTcpRead and onTcpState.
                tcpConn = new TcpConnection<>("192.168.4.1", Constants.DEV_SOCKET_PORT, this,null);

            } else if(mAddDevType.equals("01")
                    || mAddDevType.equals("02")) {
                // With nothing queued, step 5 stops the tick on its first run, and the user leaves
                // through the action button.
                if(BleDelegate.getInstance().IsNoBleDevToBind()) {
                    //如果没有设备等待配网，则直接结束
                    MyLogUtil.e(MyLogUtil.CONF, "【待配网设备】==> ---------------------------------");
                    mStep = 5;
                } else {
                    mStep = 1;
                    // Starting at 4 instead of 0 makes the first bind round run on the third tick
                    // rather than the seventh.
                    mBleBindDelay = 4;
                    List<BleDevice> devices = BleDelegate.getInstance().getBleDevToBind();

                    // The address snapshot gives the total from which the final summary subtracts
                    // failures.
                    if(mDevAddressToBind == null) {
                        mDevAddressToBind = new ArrayList<>();
                    }
                    for(int i = 0, size = devices.size(); i < size; i++) {
                        BleDevice dev = devices.get(i);
                        mDevAddressToBind.add(dev.getBleAddress());
                    }
                    RefreshDetailInfo("开始蓝牙配网", "等待配网设备数: "+ devices.size());
                    BleDelegate.getInstance().printBleDevToBind();

                    BleDelegate.getInstance().setConfigListener(this);

                    MyLogUtil.e("【Test", "========= 开始设备配网 ======================");
                }

            }
        }

        // The tick starts for every add type, including when no arguments were given.
        startTimerRefresh();
    }

    //获取设备信息
    private void toGetDeviceId() {
        MyLogUtil.e(MyLogUtil.CONF, "【设备信息】==> 开始查询 ---------------------------------------");
        // The query carries the current time in milliseconds and an empty JSON body.
        String msg = MyCmd.buildMsg(0, System.currentTimeMillis() + "", "{}", true);
        boolean state = tcpConn.send(msg);

        // Only a successful send leaves step 0; a failed send is retried on the next tick.
        if(state)
            mStep = 1;

        //配网简略信息
        RefreshDetailInfo("WIFI配网", "1.查询设备信息, 发送:"+ (state ? "成功" : "失败"));
        MyLogUtil.e(MyLogUtil.CONF, "【设备信息】==> -------- ---------------------------------------"+ (state ? "成功" : "失败"));
    }

    //设置连接路由
    private void toSetConnRouter() {
        // With no stored user it shows a prompt and returns with the step unchanged, so the prompt
        // repeats every tick until timeout.
        UserBean user = MySpUtil.getUser(mActivity);
        if(user == null) {
            ToastUtil.showToast(mActivity, getString(R.string.Please_log_in_first));
            return;
        }

        Map<String,String> configParams = new HashMap<>();

        configParams.put("ssid", Globals.CUR_SSID);
        configParams.put("passwd",Globals.CUR_SSID_PWD);
        configParams.put("user_token",user.getToken());
        // Coordinates are sent as whole degrees, for example 31.23 becomes "31". They stay "0" if
        // no location was read.
        configParams.put("lat",""+(new Double(latitude).intValue()));
        configParams.put("lng",""+(new Double(longitude).intValue()));
        // Without a connection nothing is sent and the step stays 2.
        if(tcpConn != null) {
            String strJson = JSON.toJSON(configParams).toString();
            // 参数中含路由密码与用户令牌，日志只记录 ssid
            MyLogUtil.e(MyLogUtil.CONF, "【设置路由】==> ssid= "+ Globals.CUR_SSID);
            String msg = MyCmd.buildMsg(1, System.currentTimeMillis() + "", strJson, true);
            boolean state = tcpConn.send(msg);

            if(state)
                mStep = 3;

            //配网简略信息
            RefreshDetailInfo("WIFI配网", "2.设置连接路由: "+ Globals.CUR_SSID +" 发送:"+ (state ? "成功" : "失败"));

            MyLogUtil.e(MyLogUtil.CONF, "【设置路由】==> -----------------------------------------------"+ (state ? "成功" : "失败"));
        }
    }

    @Override
    public void onTcpSendOut(String msg, Object userdata) {
        // Sent messages are told apart by their serialized "cmd" field. Cmd 0 moves to step 2, and
        // cmd 1 to step 4, where the tick waits for discovery.
        if(msg.contains("\"cmd\":0")) {
            MyLogUtil.e(MyLogUtil.CONF, "【查询设备】==> 已经发出: ---------- "+ msg);
            mStep = 2;

        } else if(msg.contains("\"cmd\":1")) {
            // 该消息含路由密码与用户令牌，不写入日志
            MyLogUtil.e(MyLogUtil.CONF, "【设置路由】==> 已经发出 ========== ");
            MyLogUtil.e(MyLogUtil.CONF, "【==================================== 数据发送结束, 等待设备发现 ====================================】");
            mStep = 4;

        }

    }

    @Override
    public void onTcpRead(String msg, Object userdata) {
        // The query reply supplies the id in "msg.did". An empty or missing id shows a message and
        // leaves the step unchanged; other commands are ignored, and JSON parse errors are only
        // printed.
        try {
            MyLogUtil.e(MyLogUtil.CONF, "【配网_TCP 已响应】==> "+ msg);
            JSONObject jObj = JSON.parseObject(msg);
            int cmd = (int)jObj.get("cmd");

            //目前只处理查询命令 == 0
            if(cmd == 0) {
                JSONObject jObjMsg = jObj.getJSONObject("msg");
                mDeviceId = (String) jObjMsg.get("did");
                if(mDeviceId == null || mDeviceId.equals("")) {
                    if(parent.isForeground(mActivity))
                        ToastUtil.showToastInThread(mActivity, "获取设备ID 有误");
                } else {
                    mStep = 2;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTcpState(int status, ConnectionInfo info, String userdata, Exception e) {
        // Status 0 means connected, positive means disconnected and negative means the connection
        // failed. Only a disconnect schedules a reconnect, 3 seconds later and only while
        // Globals.IsConfiguring is false.
        String error = e != null ? e.toString() : "";

        if(status == 0) {
            MyLogUtil.e(MyLogUtil.APP, "【配网_TCP 连接成功】"+ error);
        } else if(status > 0) {
            MyLogUtil.e(MyLogUtil.APP, "【配网_TCP 连接断开】"+ error);

            if(!Globals.IsConfiguring) {
                Globals.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 重连执行两次
                        if(tcpConn != null) {
                            tcpConn.reConnect();
                            tcpConn.reConnect();
                        }
                    }
                }, 3 * 1000);
            }

        } else {
            MyLogUtil.e(MyLogUtil.APP, "【配网_TCP 连接失败】"+ error);
        }
    }

    @Override
    public boolean onBackPressed() {
        // During steps 1 to 4 the back key is consumed: the first press warns, and a second press
        // within 2 seconds releases everything and opens the failure page. Otherwise it drops the
        // activity callback and the TCP link and returns false, so the press is not consumed here.
        if(1 <= mStep && mStep <= 4) {
            if(System.currentTimeMillis() - mLastTimeMillis < 2000) {
                parent.setDevDiscoveryCallBack(null);
                release();
                gotoPage("Configure2", null, PageAnim.slide);

            } else {
                mLastTimeMillis = System.currentTimeMillis();
                ToastUtil.showToast(mActivity, getString(R.string.In_the_distribution_network));
            }
            return true;
        }
        parent.setDevDiscoveryCallBack(null);

        if(tcpConn != null) {
            tcpConn.disconnect();
            tcpConn = null;
        }
        return false;
    }

    /**
     * Shared teardown for cancel and timeout: it stops the tick, closes TCP and asks the activity
     * to disconnect the device. It does not stop discovery polling or navigate.
     */
    private void release() {
        TimerRunning = false;
        if(handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if(tcpConn != null) {
            tcpConn.disconnect();
            tcpConn = null;
        }
        parent.DisConnectDev();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_show_detail_info:
                // The text view is rebuilt from the stored log, so either view can be restored at
                // any time.
                IsDetail = !IsDetail;
                mDetail.setText(IsDetail ? "详情" : "简约");
                mState.setText(IsDetail ? mSbLogs.toString() : mLog);

                break;
            case R.id.configuring_action:
                // At step 5, a found device opens the success page after 800 ms on a Timer thread;
                // otherwise it releases and opens the failure page. Steps 1 to 4 need a double
                // press within 2 seconds, and step 0 just pops back.
                if(mStep == 5) {     //成功或者不成功点击取消
                    if(IsFind) {
                        TimerTask task = new TimerTask(){
                            public void run(){
                                final Bundle bundle = new Bundle();
                                bundle.putString("device_id", mDeviceId);
                                Log.e("设备配网 ", "run:3333333  "+mDeviceId);
                                gotoPage("Configure1", bundle, PageAnim.slide);
                            }
                        };
                        new Timer().schedule(task,800);
                    } else {
                        release();
                        gotoPage("Configure2", null, PageAnim.slide);
                    }

                } else if(1 <= mStep && mStep <= 4) {
                    if(System.currentTimeMillis() - mLastTimeMillis < 2000) {
                        release();
                        gotoPage("Configure2", null, PageAnim.slide);

                    } else {
                        mLastTimeMillis = System.currentTimeMillis();
                        ToastUtil.showToast(mActivity , getString(R.string.In_the_distribution_network));
                    }

                } else {
                    popToBack();
                }

                // Runs after every action-button branch: it makes this fragment the activity's
                // discovery callback again and closes the TCP link.
                parent.setDevDiscoveryCallBack(this);
                if(tcpConn != null) {
                    tcpConn.disconnect();
                    tcpConn = null;
                }
                break;
        }
    }

    @Override
    protected int setContentView() {
        return R.layout.frag_configuring;
    }

    @Override
    protected void OnLazyLoadOnlyOnce() {

    }
    @Override
    protected void HandleFragmentVisible(boolean IsVisibleToUser) {

    }


    /**
     * Formats seconds as mm:ss below one hour: 9 gives "00:09", 65 gives "01:05", 119 gives
     * "01:59" and 754 gives "12:34". Values of 3600 or more give "00:00".
     */
    private String getCountDownStr(int sec) {
        StringBuilder sb = new StringBuilder();
        if(sec < 60) {
            if(sec < 10) {
                sb.append("00:0").append(sec);
            } else {
                sb.append("00:").append(sec);
            }
        } else if(sec < 3600) {
            sb.append((sec % 60) < 10 ? "0"+(sec % 60) : (sec % 60));
            if(sec < 600) {
                sb.insert(0,"0"+sec/60+":");
            } else {
                sb.insert(0,sec/60+":");
            }
        } else {
            sb.append("00:00");
        }
        return sb.toString();
    }

    /**
     * Whole-degree coordinates from the last known location; they stay 0 until one is read.
     */
    private int longitude;
    private int latitude;
    /**
     * Every callback is empty, so the coordinates come only from getLastKnownLocation. The
     * listener only serves to register network updates, and onDestroyView removes it.
     */
    private LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {

        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }
    };

    /**
     * The returned text shows the fields as they are on return; GetLngAndLat fills them only when
     * the permission callback runs.
     */
    private String tryToGetLngAndLat() {
        final LocationManager locationManager = (LocationManager) GlobalApplication.getContext().getSystemService(Context.LOCATION_SERVICE);
        // If the permission is denied with no further prompts, a dialog offers to open settings
        // through Utils.goToWiFiSettingsView.
        RxPermissionsUtil.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, new RxPermissionsUtil.OnRequestPermissionListener() {
            @Override
            public void onPermissionsAgree(Permission permission) {
                GetLngAndLat(mActivity, locationManager);
            }

            @Override
            public void onPermissionsFailCloseAsk() {
                new XPopup.Builder(mActivity)
                        .dismissOnTouchOutside(false)
                        .asConfirm(getString(R.string.action_failed), getString(R.string.loc_auth_failed), new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                Utils.goToWiFiSettingsView(mActivity);
                            }
                        }).setConfirmText(getString(R.string.goto_settings))
                        .bindLayout(R.layout.my_xpopup_confirm)
                        .show();
            }

            @Override
            public void onShouldShowRequestPermissionRationale() {

            }
        });
        return "经度= "+longitude+", 纬度= "+latitude;
    }

    /**
     * Nothing happens without either location permission. With GPS enabled it reads the GPS fix
     * first. If GPS is off or has no fix, it registers the listener on the network provider and
     * reads that provider's last known location.
     */
    private void GetLngAndLat(Context context, LocationManager locationManager) {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {  //从gps获取经纬度
                Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location != null) {
                    // intValue truncates toward zero, so 121.9 becomes 121 and -0.7 becomes 0.
                    latitude = new Double(location.getLatitude()).intValue();
                    longitude = new Double(location.getLongitude()).intValue();
                } else {//当GPS信号弱没获取到位置的时候又从网络获取
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,1000,0, mLocationListener);
                    Location location1 = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (location1 != null) {
                        latitude = new Double(location1.getLatitude()).intValue(); // 纬度
                        longitude = new Double(location1.getLongitude()).intValue(); // 经度
                    }
                }
            }else {//从网络获取经纬度
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,1000,0, mLocationListener);
                Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (location != null) {
                    latitude = new Double(location.getLatitude()).intValue();
                    longitude = new Double(location.getLongitude()).intValue();
                }
            }
        }
    }

    @Override
    public void SetCurDevInfo(String did) {
        this.mDeviceId = did;
    }

    //绑定设备
    private Map<String, String> mWifiBleToFind = null;
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void BaseBulbEvent(BaseEventModel objEventModel) {
        // The handled code announces a Wi-Fi plus BLE device. Its id and key go into
        // mWifiBleToFind, this fragment becomes the discovery callback, and the three-second
        // server poll starts if it is not already running.
        switch (objEventModel.getCode()) {
            case 3145728:      //Wifi_Ble 设备等待上线
                Globals.IsConfiguring = false;
                parent.setDevDiscoveryCallBack(this);

                HashMap<String, String> bleDevInfo  = (HashMap<String, String>) objEventModel.getData();

                String devAddress = bleDevInfo.get("ble_address");
                String devId = bleDevInfo.get("device_id");
                String devKey = bleDevInfo.get("device_key");

                MyLogUtil.e("【Test", "========= Wifi_Ble_等待上线: DevKey= "+ devKey +", DevId= "+ devId +", DevAddress= "+ devAddress);
                mDeviceId = devId;

                if(mWifiBleToFind == null)
                    mWifiBleToFind = new HashMap<>();
                // Keyed by device id so onDevFound can look up the device key that BleDelegate's
                // bind list holds.
                MapUtils.Put(mWifiBleToFind, devId, devKey);
                startWifiBleDiscovery();
                break;
        }
    }
}
