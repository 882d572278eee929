/*
 * Routes commands that a mini-program page sends through onHandleAction to devices, activity
 * screens, the vibrator and a shared static MediaPlayer, choosing the branch by the numeric "type"
 * field. Answers go back to the top H5 page through the sendAction overloads under the
 * getDeviceData action, wrapped by the appletData helpers. Device lookups try own devices first,
 * then shared devices, and for some types group devices, all held by DeviceManager. Many branches
 * and all of startApp use the MainActivity given to setActivity, so it must be set before commands
 * arrive. Play, next and loop commands search allSongs by the ids that type 96 assigns, so the
 * list must be loaded first.
 */
package com.sydanor.app.MPaaS.Service;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.beehive.util.MultiThreadUtil;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.h5container.service.H5Service;
import com.alipay.mobile.nebula.appcenter.model.AppInfo;
import com.alipay.mobile.nebula.provider.H5AppProvider;
import com.alipay.mobile.nebula.util.H5Utils;
import com.sydanor.app.Activity.MainActivity;
import com.sydanor.app.Activity.SplashActivity;
import com.sydanor.app.Base.TinyStartupLoadingView;
import com.sydanor.app.Bean.New.BaseDevice;
import com.sydanor.app.Bean.Song;
import com.sydanor.app.Bean.UserBean;
import com.sydanor.app.Device.DeviceManager;
import com.sydanor.app.Global.GlobalApplication;
import com.sydanor.app.Global.Globals;
import com.sydanor.app.R;
import com.sydanor.app.Utils.AudioUtils;
import com.sydanor.app.Utils.MyCmd;
import com.sydanor.app.Utils.MyLogUtil;
import com.sydanor.app.Utils.MySpUtil;
import com.sydanor.app.Utils.ToastUtil;
import com.sydanor.app.Utils.language.LocaleUt;
import com.mpaas.framework.adapter.api.MPFramework;
import com.mpaas.mas.adapter.api.MPLogger;
import com.mpaas.nebula.adapter.api.MPNebula;
import com.mpaas.nebula.adapter.api.MPTinyHelper;
import com.mpaas.nebula.adapter.api.MpaasNebulaUpdateCallback;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * Singleton bridge. The instance holds the activity, song list, progress thread and vibrator,
 * while the player is static and so shared by the static playback helpers and the instance methods
 * alike.
 */
public class MyServices implements IAppSevices {

    /**
     * One player for every playback path; stopVoice swaps in a new instance after releasing this
     * one, so code must read the field each time rather than keep its own reference.
     */
    static MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Values of the params "type" field that select a branch in onHandleAction; codes without a
     * case, such as 0, 4, 5 and 95, fall into the empty default branch.
     */
    public static final int RequestType_DeviceState  = 1; // 获取设备状态
    public static final int RequestType_DeviceOperation = 2; // 设备操作
    public static final int RequestType_ShowToast = 3; // 触发弹框
    public static final int REQUESTTYPE_NINETYFOUR = 94;
    public static final int REQUESTTYPE_NINETYTHREE = 93;
    public static final int REQUESTTYPE_NINETYFIVE = 95;
    public static final int RequestType_Seven = 7;
    public static final int RequestType_GetWifiName = 0;
    public static final int RequestType_Eight = 8;
    public static final int RequestType_GoToSetting = 4;
    public static final int RequestType_DeviceNetconfig = 5;
    public static final int RequestType_OnlineStatus = 6; // 获取在线状态

    public static final int RequestType_Ten = 10;  // 设备返回

    public static final int RequestType_MusicList = 96;  //音乐列表
    public static final int RequestType_MusicPlayAction = 97;  //音乐播放操作
    public static final int RequestType_UpdateFirmware = 99;  //升级
    public static final int RequestType_JumpPage = 87;  //跳转设备界面的
    public static final int RequestType_TouchFeedback = 100;  //震动反馈
    public static final int RequestType_CheckMicPermit = 92;  //查询麦克风权限

    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile MyServices mMyServices;
    /**
     * Set by setActivity; many branches and Timer tasks call it without a null check, so it must
     * be set before the first command arrives.
     */
    private MainActivity mActivity;
    /**
     * Last "play" value parsed from a type 97 command; the progress thread reads it on every tick
     * and reports it as m_id, so the handler and that thread share it.
     */
    public String finalS;
    private Handler mHandler = new Handler();
    private Runnable runnable = null;
    /**
     * Progress-reporting thread for music; each play or pause request interrupts the previous one,
     * which then ends at its next sleep, before a new one may start.
     */
    private Thread thread = null;
    /**
     * Song list loaded by type 96, with each song's m_id set to its index as text; null until that
     * command's permission grant has run.
     */
    private ArrayList<Song> allSongs;
    /**
     * Created on the first vibration request and reused afterwards.
     */
    private Vibrator mVibrator;
    /**
     * Seek mode passed to MediaPlayer.seekTo; 3 is the value of MediaPlayer.SEEK_CLOSEST, which
     * seeks to the exact frame rather than a sync point.
     */
    int SEEK_CLOSEST=3;
    /**
     * Application context taken when the singleton is built, used for toasts and for reading the
     * stored user.
     */
    private Context context = GlobalApplication.getContext();
    /**
     * Private so getInstance is the only way to get an instance.
     */
    private MyServices(){}

    /**
     * The first null check skips locking once the instance exists; the second, under the class
     * lock, stops two racing threads from each creating one.
     */
    public static MyServices getInstance(){
        if (mMyServices == null) {
            synchronized (MyServices.class){
                if (mMyServices == null){
                    mMyServices = new MyServices();
                }
            }
        }
        return mMyServices;
    }

    /**
     * Must be called with the live activity before commands are handled; it is replaced, not
     * merged, on each call.
     */
    public void setActivity(MainActivity act){
        mActivity = act;
    }

    /**
     * Handles only the sendCmd action, compared case-insensitively; params must carry a numeric
     * "type" string and "msg" holds the raw command text. The returned object is always a new
     * empty JSONObject, and any answer reaches the page later through sendAction. Example: type
     * "2" with device_id "abc" looks abc up, stores and echoes state if it is grouped, then sends
     * msg to it.
     */
    @Override
    public JSONObject onHandleAction(String action, JSONObject params) {

        Log.e(MyLogUtil.JSAPI, "----------: "+params.toString());
        JSONObject jsonObject = new JSONObject();
        String msg = params.getString("msg");
        String device_id;
        MyLogUtil.e(MyLogUtil.JSAPI," 小程序发送指令说明  " + "HandleAction= " + action + ", msg= " + msg);
        Log.e("小程序发送指令说明", "  "+params.getString("type")+ "  " +action+"  "+params.toString());

        // Upper-casing both sides makes "SENDCMD" or "sendcmd" match as well.
        if (("sendCmd").toUpperCase().equals(action.toUpperCase())) {
            // Integer.valueOf needs a numeric string, so a missing or non-numeric "type" throws
            // NumberFormatException before any branch runs.
            switch (Integer.valueOf(params.getString("type"))){

                case RequestType_DeviceState:  //1 获取设备状态
                    device_id = params.getString("device_id");
                    MyLogUtil.e(MyLogUtil.JSAPI,"=== 1 发送查询指令给设备： " + "DeviceId= " + device_id + ", Msg= " + msg);
                    // An empty or missing id returns at once, while an unknown id below shows a
                    // toast and breaks instead.
                    if (device_id==null || device_id.equals(""))  return jsonObject;
                    // Lookup order is own devices, then shared devices, then group devices; the
                    // first non-null result wins.
                    BaseDevice dev1 = DeviceManager.getInstance().getDeviceById(device_id);

                    if (dev1 == null) dev1 = DeviceManager.getInstance().getShareDevById(device_id); // 可能是共享设备
                    if (dev1 == null) dev1 = DeviceManager.getInstance().getGroupDeviceById(device_id); // 可能是群组设备

                    if (dev1 == null) {
                        ToastUtil.showToast(context, context.getString(R.string.Device_not_found));
                        break;
                    }
                    // A device with a group id is answered from the six values that type 2 stored,
                    // not from the device; e.g. stored switch 1 and brightness 80 give data
                    // {"1":1,...,"4":80,...} under cmd 3. Values are inserted unquoted, so each
                    // stored text must itself be valid JSON.
                    if(dev1.getdeviceGroupId() != null && !dev1.getdeviceGroupId().equals("")){
                        // 用本地保存的状态回复小程序
                        String Msg = " {\"msg\":{\"data\":{\"1\":"+MySpUtil.GetSwitch1(mActivity)+",\"2\":"+MySpUtil.GetMode(mActivity)+",\"3\":"+MySpUtil.GetWarmCold(mActivity)+",\"4\":"+MySpUtil.GetBrightness(mActivity)+",\"5\":"+MySpUtil.GetChroma(mActivity)+",\"6\":"+MySpUtil.GetSaturation(mActivity)+"}},\"device_id\":\""+params.getString("device_id")+"\",\"cmd\":3}";
                        Log.e(MyLogUtil.JSAPI,"222222222222:   "+Msg);
                        sendAction("getDeviceData",Msg);
                    }
                    // Types 00 and 02 get the query framed by MyCmd.buildMsg with code 2 and a
                    // millisecond timestamp, and the same timestamp goes to SendTcp; type 01 gets
                    // the raw msg; any other type sends nothing.
                    String product_type = dev1.getProductType();
                    if (product_type.equals("00") || product_type.equals("02")) {
                        String T1 = String.valueOf(System.currentTimeMillis());
                        dev1.sendCommand(MyCmd.buildMsg(2, T1, msg, true));  // Local
                        if (mActivity!=null) mActivity.SendTcp(dev1, 2, T1, msg);
                    } else if (product_type.equals("01")) {
                        MyLogUtil.e(MyLogUtil.JSAPI,"=== 1 蓝牙： " + "Msg=  " + msg);
                        MyLogUtil.e("李明远",  "查询   " + msg);
                        dev1.sendCommand(msg);       // Bluetooth
                    }
                    Log.e(MyLogUtil.JSAPI, "111111111111111111111:   " + dev1.getdeviceGroupId());
                    break;
                // Same lookup as type 1, but the command is an operation that changes device
                // state.
                case RequestType_DeviceOperation:  //2 设备操作
                    device_id = params.getString("device_id");
                    if (device_id==null || device_id.equals("")) return jsonObject;
                    BaseDevice dev2 = DeviceManager.getInstance().getDeviceById(device_id);

                    if (dev2 == null) dev2 = DeviceManager.getInstance().getShareDevById(device_id); // 可能是共享设备
                    if (dev2 == null) dev2 = DeviceManager.getInstance().getGroupDeviceById(device_id); // 可能是群组设备

                    if (dev2 == null) {
                        ToastUtil.showToast(context, context.getString(R.string.Device_not_found));
                        break;
                    }
                    // For a grouped device the six values under msg.data are saved and echoed back
                    // at once, so the page sees the new state without waiting for the devices.
                    // Keys read before a parse error keep their values and the rest stay null, and
                    // those nulls are saved and echoed too.
                    if(dev2.getdeviceGroupId() != null && !dev2.getdeviceGroupId().equals("")){
                        // 保存下发的状态并回复小程序
                        String switch1 = null;
                        String mode = null;
                        String warmCold = null;
                        String brightness = null;
                        String chroma = null;
                        String saturation = null;
                        try {
                            org.json.JSONObject data = new org.json.JSONObject(msg).getJSONObject("data");
                            switch1 = data.getString("1");
                            mode = data.getString("2");
                            warmCold = data.getString("3");
                            brightness = data.getString("4");
                            chroma = data.getString("5");
                            saturation = data.getString("6");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        MySpUtil.SaveSwitch1(mActivity, switch1);
                        MySpUtil.SaveMode(mActivity, mode);
                        MySpUtil.SaveWarmCold(mActivity, warmCold);
                        MySpUtil.SaveBrightness(mActivity, brightness);
                        MySpUtil.SaveChroma(mActivity, chroma);
                        MySpUtil.SaveSaturation(mActivity, saturation);
                        sendAction("getDeviceData", " {\"msg\":{\"data\":{\"1\":"+switch1+",\"2\":"+mode+",\"3\":"+warmCold+",\"4\":"+brightness+",\"5\":"+chroma+",\"6\":"+saturation+"}},\"device_id\":\""+params.getString("device_id")+"\",\"cmd\":3}");
                    }

                    // Same routing as type 1 but framed with code 3 instead of 2, so the device
                    // treats it as an operation rather than a query.
                    String product_type2 = dev2.getProductType();
                    if (product_type2.equals("00") || product_type2.equals("02")) {

                        String T2 = String.valueOf(System.currentTimeMillis());
                        dev2.sendCommand(MyCmd.buildMsg(3, T2, msg, true));  // Local
                        if (mActivity!=null) {
                            Log.e(MyLogUtil.JSAPI,"wifi设备发送:   " + msg);
                            mActivity.SendTcp(dev2, 3, T2, msg);
                        }

                    } else if (product_type2.equals("01")) {
                        dev2.sendCommand(msg);         // Bluetooth

                    }
                    break;

                // Types 3 and 6 are only logged; nothing is sent or answered.
                case RequestType_ShowToast: //3 触发弹框
                    MyLogUtil.e(MyLogUtil.JSAPI,"3 触发弹框 成功");
                    break;

                case RequestType_OnlineStatus:  //6 获取在线状态
                    MyLogUtil.e(MyLogUtil.JSAPI,"6 获取在线状态 ");
                    break;

                default:
                    break;

                // Opens a device's mini-program, only while the activity reports a network
                // connection; the lookup and launch run on a Timer thread 500 ms later. Group
                // devices are not searched here, and a missing id or device ends the task
                // silently.
                case RequestType_Seven:
                    Log.e("断网", "onHandleAction: "+ mActivity.isNetworkConnections );
                        if (mActivity.isNetworkConnections){
                            MyLogUtil.e("收到小程序发送的消息", "Type=7：" + params.toString());
                            TimerTask task7 = new TimerTask() {
                                @Override
                                public void run() {
                                    String device_id = params.getString("device_id");
                                    if (device_id==null || device_id.equals("")) return;

                                    BaseDevice dev = DeviceManager.getInstance().getDeviceById(device_id);
                                    if (dev == null) dev = DeviceManager.getInstance().getShareDevById(device_id);
                                    if (dev == null) return;

                                    UserBean user = MySpUtil.getUser(context);
                                    String token = "";
                                    if (user != null) token = user.getToken();

                                    // Records the device the launched mini-program belongs to; the
                                    // lines below read it back from Globals.
                                    Globals.MiniDevice = dev;
                                    String product_type = Globals.MiniDevice.getProductType();
                                    // Launch parameters: the device name is URL-encoded,
                                    // firmwareVersion becomes "" when absent, isOnline is 1 or 0,
                                    // and network repeats the product type; startApp joins these
                                    // into the launch query.
                                    Map<String, Object> m = new HashMap<>();
                                    m.put("device_name", MainActivity.getURLEncoderString(Globals.MiniDevice.getDeviceName()));
                                    m.put("device_id", Globals.MiniDevice.getDeviceId());
                                    m.put("token", token);
                                    m.put("device_key", Globals.MiniDevice.getDeviceKey());
                                    m.put("lang", LocaleUt.getLanguage(mActivity));
                                    m.put("pid", Globals.MiniDevice.getProductId());
                                    if (Globals.MiniDevice.getFirmware() == null) m.put("firmwareVersion", "");
                                    else m.put("firmwareVersion", Globals.MiniDevice.getFirmware());
                                    if (Globals.MiniDevice.IsOnline()) m.put("isOnline", 1);
                                    else m.put("isOnline", 0);
                                    m.put("domain", SplashActivity.DOMAIN_NAME);
                                    m.put("network", Globals.MiniDevice.getProductType());
                                    // Type 03 keeps this default id; every other product type
                                    // launches the device's own applet panel.
                                    String mAppletHomeId = "YOUR_GROUP_APPLET_ID";
                                    if (!product_type.equals("03")) mAppletHomeId = dev.getAppletPanel();
                                    Log.e("小程序启动 参数", "goToControlActivity:   "+m.toString());
                                    startApp(mAppletHomeId, m);
                                }
                            };
                            Timer timer7 = new Timer();
                            timer7.schedule(task7, 500);
                        }
                    break;

                // 用timer 延迟执行
                case RequestType_Eight:
                    // Removal runs on a Timer thread after 500 ms; the id is passed on without
                    // checking, even when empty.
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            String device_id = params.getString("device_id");
                            mActivity.ToRemoveDevice(device_id);
                            MyLogUtil.e("收到小程序发送的消息", "Type=8: " + params.toString());
                        }
                    };
                    Timer timer = new Timer();
                    timer.schedule(task, 500);
                    break;

                // Vibrates for 50 ms only when the stored vibration-feedback setting is on.
                case RequestType_TouchFeedback:
                    //震动反馈
                    if(MySpUtil.getIsVibrationFeedback(mActivity)){
                        if (mVibrator == null)  mVibrator = (Vibrator) GlobalApplication.getContext().getSystemService(Context.VIBRATOR_SERVICE);
                        mVibrator.vibrate(50);
                    }
                    break;

                case RequestType_UpdateFirmware: //跳转固件升级页面
                    // The firmware page opens on a Timer thread after 500 ms.
                    TimerTask task5 = new TimerTask() {
                        @Override
                        public void run() {
                            String device_id5 = params.getString("device_id");
                            MyLogUtil.e("收到小程序发送的消息", "Type=99：" + params.toString());
                            mActivity.ToFirmwarePage(device_id5);
                        }
                    };
                    // Without a network connection the task is built but never scheduled, so
                    // nothing opens.
                    if(mActivity.isNetworkConnections){   //有网络时才跳转
                        Timer timer5 = new Timer();
                        timer5.schedule(task5, 500);
                    }
                    break;

                case RequestType_MusicList: // 获取手机音乐列表
                    // Asks for the storage permission group; on grant, loads all songs, numbers
                    // them and pushes the list with type 96. Denial does nothing and leaves
                    // allSongs as it was. An unknown device still gets the list, sent with
                    // device_id "0".
                    AndPermission.with(mActivity)
                            .runtime()
                            .permission(Permission.Group.STORAGE)
                            .onGranted(permissions ->
                            {
                                String device_id1 = params.getString("device_id");
                                if (device_id1 == null || device_id1.equals(""))
                                    return;

                                BaseDevice dev11 = DeviceManager.getInstance().getDeviceById(device_id1);
                                if (dev11 == null)
                                    dev11 = DeviceManager.getInstance().getShareDevById(device_id1); // 可能是共享设备
                                allSongs = AudioUtils.getAllSongs(mActivity);

                                // Ids follow list order: three songs get "0", "1" and "2", which
                                // later commands match against "change".
                                for (int i = 0; i < allSongs.size(); i++) {

                                    String s = i + "";

                                    allSongs.get(i).setM_id(s);
                                }
                                appletDataMusicList(dev11, allSongs);

                            })
                            .onDenied(permissions -> {

                            }).start();


                    break;
                // Reads change, cmd, play, seek and repeatMode from msg in that order; a missing
                // key throws and leaves it and every later field at its default. E.g. a msg
                // without "seek" keeps seek at 0 and repeatMode null.
                case RequestType_MusicPlayAction:

                    MyLogUtil.e("收到小程序发送的消息", "Type=97：" + params.toString());
                    String change=null;
                    String cmd=null;
                    String play=null;
                    int seek = 0;
                    String repeatMode = null;
                    try {
                        org.json.JSONObject jsonObject2 = new org.json.JSONObject(msg);
                        change = jsonObject2.getString("change");  //设置歌曲匹配值
                        cmd = jsonObject2.getString("cmd");  //进行操作
                        play = jsonObject2.getString("play");  //播放状态
                        finalS = jsonObject2.getString("play");  //播放状态
                        seek = jsonObject2.getInt("seek");  //播放位置（秒）
                        repeatMode = jsonObject2.getString("repeatMode");  //循环模式
                        MyLogUtil.e("收到小程序发送的消息","change："+change +"  cmd ==   "+cmd+"   play= "+play+"  seek="+seek);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Only cmd 0 (play or pause), 2 (next song) and 3 (repeat mode) act; a null
                    // cmd ends here.
                    if (cmd == null) break;
                    if (cmd.equals("0")) {
                        // play "0" stops the progress thread and pauses; any other value plays.
                        if (play.equals("0")) {
                            Log.e("收到小程序发送的消息", "onHandleAction: cmd=0  停止播放");
                            if (thread != null) thread.interrupt();
                            pauseMusic();
                        } else  {
                            Log.e("发送给小程序数据", "onHandleAction: cmd=0  开始播放");
                            // Finds the song whose m_id equals change. A nonzero seek resumes the
                            // current player at that point, e.g. seek 42 seeks to 42000 ms, while
                            // seek 0 loads and starts that song's file from the beginning.
                            for (int i = 0; i < allSongs.size(); i++) {

                                if (allSongs.get(i).getM_id().equals(change)) {

                                    if (seek != 0) {
                                        int c= seek * 1000;
                                        restartSeekTo(c);
                                    } else {
                                        String fileUrl =allSongs.get(i).getFileUrl();
                                        songplay(fileUrl);
                                    }

                                }
                            }



                            // 每 3 秒向小程序上报播放进度
                            if (thread != null) thread.interrupt();
                            // Every 3 seconds reports the player position in whole seconds with
                            // the last play value as m_id under type 98; e.g. a position of 125400
                            // ms gives seek 125. The loop ends on an empty device id, or when an
                            // interrupt or any other exception escapes it.
                            thread = new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    try {
                                        while (true) {

                                            long currentPosition = getCurrentPosition();

                                            int seek=(int) currentPosition/1000;
                                            Log.e("收到小程序发送的消息", "currentPosition: "+currentPosition+",   seek=="+seek);

                                            String device_id1 = params.getString("device_id");
                                            if (device_id1 == null || device_id1.equals(""))
                                                return;


                                            BaseDevice dev1 = DeviceManager.getInstance().getDeviceById(device_id1);

                                            if (dev1 == null)
                                                dev1 = DeviceManager.getInstance().getShareDevById(device_id1); // 可能是共享设备


                                            Map<String, Object> m = new HashMap<>();
                                            m.put("m_id", finalS);
                                            m.put("seek", seek);

                                            appletMusicListData(dev1, m, 98);
                                            Thread.sleep(3000);
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            });

                            thread.start();

                        }

                    } else if (cmd.equals("2")) {
                        // Pauses first, then loads and starts the song whose m_id equals change
                        // from the beginning.
                        Log.e("收到小程序发送的消息", "onHandleAction: cmd=0  下一首");
                        AudioUtils.pauseMusic(mediaPlayer);

                        for (int i = 0; i < allSongs.size(); i++) {

                            if (allSongs.get(i).getM_id().equals(change)) {
                                String fileUrl =allSongs.get(i).getFileUrl();
                                songplay(fileUrl);
                            }
                        }
                    }
                else if (cmd.equals("3")){   //播放规则
                        // repeatMode "2" stops and releases the player through stopVoice; "3"
                        // turns on looping through startVoice; other values do nothing.
                        if (repeatMode.equals("2")){
                            stopVoice();
                        }
                    else  if (repeatMode.equals("3")){

                            startVoice();
                        }
                    }

                    break;
                case REQUESTTYPE_NINETYFOUR:        // 关闭麦克风界面

                    // Closes the microphone screen in the activity.
                    mActivity.closeMicrophone();

                    break;

                case REQUESTTYPE_NINETYTHREE:       // 进入麦克风界面
                    // Reads msg.data."2" as text for the microphone screen; a parse error leaves
                    // it null and the screen still opens.
                    String txt=null;
                    try {
                        org.json.JSONObject myTxt = new org.json.JSONObject(msg);
                        org.json.JSONObject data = myTxt.getJSONObject("data");
                         txt = data.getString("2");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Own devices first, then shared; the result may be null and is passed on as
                    // is.
                    String device_id2 = params.getString("device_id");
                    if (device_id2 == null || device_id2.equals("")) return jsonObject;
                    BaseDevice dev3 = DeviceManager.getInstance().getDeviceById(device_id2);
                    if (dev3 == null) dev3 = DeviceManager.getInstance().getShareDevById(device_id2); // 可能是共享设备
                    mActivity.initMicrophone(dev3,txt);
                    break;

                // Group devices are searched as well, and a null device still reaches jumpPage.
                case RequestType_JumpPage://跳转设备界面
                    device_id = params.getString("device_id");
                    if (device_id==null || device_id.equals("")) return jsonObject;
                    BaseDevice curDevice = DeviceManager.getInstance().getDeviceById(device_id);
                    if (curDevice == null) curDevice = DeviceManager.getInstance().getShareDevById(device_id); // 可能是共享设备
                    if (curDevice == null) curDevice = DeviceManager.getInstance().getGroupDeviceById(device_id); // 可能是群组设备
                    Log.e("小程序87测试","onActivityCreated: 发出");
                    mActivity.jumpPage(curDevice);

                    break;

                // Replies with the firmware and mini-program versions under cmd 10. Types 00 and
                // 02 also get a code 0 command, and type 01 adds "signal" from the activity's
                // decMap, keyed by the lower-cased id.
                case RequestType_Ten:   // 返回固件版本和小程序版本
                    device_id = params.getString("device_id");
                    if (device_id==null || device_id.equals("")) return jsonObject;
                    BaseDevice dev10 = DeviceManager.getInstance().getDeviceById(device_id);
                    if (dev10 == null) dev10 = DeviceManager.getInstance().getShareDevById(device_id); // 可能是共享设备
                    String appletId = "YOUR_GROUP_APPLET_ID";
                    if (dev10 == null) break;
                    if (!dev10.getProductType().equals("03")) appletId = dev10.getAppletPanel();
                    // The installed app info is looked up by the same applet id that type 7 would
                    // launch; its version fills "mpVersion".
                    AppInfo appInfo = ((H5AppProvider) H5Utils.getProvider(H5AppProvider.class.getName())).getAppInfo(appletId);
                    Map<String, Object> info = new HashMap<>();
                    String product_type10 = dev10.getProductType();
                    if (product_type10.equals("00") || product_type10.equals("02")) {
                        String T10 = String.valueOf(System.currentTimeMillis());
                        dev10.sendCommand(MyCmd.buildMsg(0, T10, msg, true));  // Local
                        if (mActivity!=null) mActivity.SendTcp(dev10, 0, T10, msg);
                    } else if (product_type10.equals("01")) {
                        info.put("signal", mActivity.decMap.get(device_id.toLowerCase()));
                    }
                    info.put("firmwareVersion", dev10.getFirmware());
                    info.put("mpVersion", appInfo.version);
                    appletData(dev10, info, RequestType_Ten);
                    break;

                // Replies under cmd 10 with device_id "0" and a single key "92" holding the
                // permission flag.
                case RequestType_CheckMicPermit:    // 查询麦克风权限
                    boolean voicePermission = mActivity.isVoicePermission();
                    Map<String, Object> permit = new HashMap<>();
                    permit.put("92", voicePermission);
                    appletData(null, permit, RequestType_Ten);
                    break;

            }
        }

        return jsonObject;
    }

    /**
     * Asks the activity to query the device first, then, on a Timer thread 500 ms later, builds
     * the launch query and starts the mini-program. params must hold device_id and device_key; a
     * missing one reaches the query as the text "null".
     */
    public void startApp(String AppId, Map<String, Object> params){
        mActivity.QueryDeviceInformation(String.valueOf(params.get("device_id")), String.valueOf(params.get("device_key")));
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // typeArr 100 to 103 and the stored CMD=GET text ("{}" when none) are added to the
                // caller's map, which also changes that map.
                List<Integer> typeArr = new ArrayList<>();
                typeArr.add(100);
                typeArr.add(101);
                typeArr.add(102);
                typeArr.add(103);
                String cmd_get = MySpUtil.getString(mActivity,"CMD=GET", "{}");
                params.put("typeArr", typeArr);
                params.put("actual", cmd_get);
                Bundle bundle = new Bundle();
                // Joins entries as &key=value and drops the leading &; e.g. {pid=7, lang=en} gives
                // pid=7&lang=en in the map's iteration order. typeArr is appended with toString,
                // so it reads [100, 101, 102, 103]. The map always holds the two entries added
                // above, so the string is never empty and substring(1) is valid.
                StringBuilder b = new StringBuilder();
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    b.append("&");
                    b.append(entry.getKey());
                    b.append("=");
                    b.append(entry.getValue());
                }
                String bundleString = b.toString().substring(1);
                MyLogUtil.e(MyLogUtil.JSAPI,"【启动小程序】=========================================================== AppId= " + AppId + "\n        参数= " + bundleString);
                bundle.putString("query", bundleString);
                // UDP scanning is turned off before the mini-program starts.
                GlobalApplication.getMainActivity().EnableUdpScan(false);
                // The IDE QR-code launch is used only when debug, mini debug mode and a debug URI
                // are all present; otherwise the normal launch below runs.
                boolean IsMiniDebugMode = Globals.DEBUG && Globals.IsMiniDebugMode && Globals.mMiniDebugUri != null;
                if (IsMiniDebugMode) MPTinyHelper.getInstance().launchIdeQRCode(Globals.mMiniDebugUri, bundle);
                else {
                    UserBean user = MySpUtil.getUser(context);
                    String mUserId = "";
                    if (user != null) mUserId = user.getUid();
                    // The loading view and logging user id are set before startApp so they apply
                    // to this launch; the update-all result is only logged on the UI thread.
                    MPTinyHelper.getInstance().setLoadingViewClass(TinyStartupLoadingView.class);
                    MPLogger.setUserId(mUserId);
                    MPNebula.startApp(AppId, bundle);
                    MPNebula.updateAllApp(new MpaasNebulaUpdateCallback() {
                        @Override
                        public void onResult(boolean result, boolean isHasApp) {
                            super.onResult(result, isHasApp);
                            MultiThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.e("是否开启小程序更新通道", " "+result);
                                }
                            });
                        }
                    });
                }
            }
        };
        Timer timer = new Timer();
        timer.schedule(task, 500);
    }

    /**
     * Delivers to the bridge of the top H5 page; with no page open the data is dropped.
     */
    @Override
    public void sendAction(String action, JSONObject jsonObject) {
        H5Service h5Service = MPFramework.getExternalService(H5Service.class.getName());
        H5Page h5Page = h5Service.getTopH5Page();
        if (h5Page == null) return;
        h5Page.getBridge().sendDataWarpToWeb(action, jsonObject, null);
    }

    /**
     * msg must be valid JSON text. It is parsed for logging before the page check, so invalid text
     * throws even when no page is open.
     */
    @Override
    public void sendAction(String action, String msg) {
           MyLogUtil.e(MyLogUtil.JSAPI,"【信号强度】"+ JSON.parseObject(msg)+"  "+action);
        H5Service h5Service = MPFramework.getExternalService(H5Service.class.getName());
        H5Page h5Page = h5Service.getTopH5Page();
        if (h5Page == null) return;
        MyLogUtil.e("李明远",  "发送   "+action+"     "+JSON.parseObject(msg));
        MyLogUtil.e("收到小程序消息10", "【信号强度】"+JSON.parseObject(msg) +"  "+action);
        h5Page.getBridge().sendDataWarpToWeb(action, JSON.parseObject(msg), null);
    }

    /**
     * The map becomes a JSON tree, then text, then a parsed JSONObject before it is sent.
     */
    @Override
    public void sendAction(String action, Map<String, Object> jsonMap) {
        H5Service h5Service = MPFramework.getExternalService(H5Service.class.getName());
        H5Page h5Page = h5Service.getTopH5Page();
        if (h5Page == null) return;
        String msg= JSON.toJSON(jsonMap).toString();
        MyLogUtil.e(MyLogUtil.JSAPI,"【Push 实时状态】"+msg);
        h5Page.getBridge().sendDataWarpToWeb(action, JSON.parseObject(msg), null);
    }

    /**
     * Wraps params as {device_id, msg:{data:params}, cmd:type}, with device_id "0" when no device
     * is given. E.g. device d1, {firmwareVersion:"1.2"} and type 10 give device_id d1,
     * msg.data.firmwareVersion "1.2" and cmd 10; field order in the text follows HashMap.
     */
    public void appletData(BaseDevice device, Map<String, Object> params, int type) {   //前面是设备 后面是数据 int类型
        Map<String, Object> p = new HashMap<>();
        p.put("data", JSON.toJSON(params));
        Map<String, Object> m = new HashMap<>();
        if (device == null) m.put("device_id", "0");
        else m.put("device_id", device.getDeviceId());
        m.put("msg", JSON.toJSON(p));
        m.put("cmd", type);
        String json = JSON.toJSON(m).toString();
        Log.e("发送给小程序数据", "appletData: "+json);

        MyServices.getInstance().sendAction("getDeviceData", json);
    }

    /**
     * Same envelope as appletData, but the code goes under "type" instead of "cmd" and is always
     * 96.
     */
    public void appletDataMusicList(BaseDevice device, ArrayList<Song> params) {   //前面是设备 后面是歌曲列表
        Map<String, Object> p = new HashMap<>();
        p.put("data", JSON.toJSON(params));
        Map<String, Object> m = new HashMap<>();
        if (device == null) m.put("device_id", "0");
        else m.put("device_id", device.getDeviceId());
        m.put("msg", JSON.toJSON(p));
        m.put("type", RequestType_MusicList);
        String json = JSON.toJSON(m).toString();

        Log.e("发送给小程序数据", "appletData: "+json);

        MyServices.getInstance().sendAction("getDeviceData", json);
    }
    /**
     * Same as appletData with the code under "type"; the progress thread uses it with 98.
     */
    public void appletMusicListData(BaseDevice device, Map<String, Object> params, int type) {   //前面是设备 后面是数据 int类型
        Map<String, Object> p = new HashMap<>();
        p.put("data", JSON.toJSON(params));
        Map<String, Object> m = new HashMap<>();
        if (device == null) m.put("device_id", "0");
        else m.put("device_id", device.getDeviceId());
        m.put("msg", JSON.toJSON(p));
        m.put("type", type);

        String json = JSON.toJSON(m).toString();
        Log.e("发送给小程序数据", "appletData: "+json);
        MyServices.getInstance().sendAction("getDeviceData", json);
    }


    /**
     * Stops, resets, loads the URL, prepares synchronously on the calling thread and starts.
     * Errors are printed and swallowed, so a bad path leaves the player silent with no notice to
     * the page.
     */
    public static void songplay(String url){
		try{
            if(mediaPlayer!=null){
                mediaPlayer.stop();
            }
            // reset returns the player to the idle state, the only state from which setDataSource
            // is allowed.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepare();
            mediaPlayer.start();
		}
		catch(IllegalArgumentException e){
			e.printStackTrace();
		}catch(SecurityException e){
			e.printStackTrace();
		}catch(IllegalStateException e){
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}
	}
    /**
     * Stops and releases the shared player, leaving the released object in the field.
     */
    public static void stopMusic() {
        if (mediaPlayer!=null){
            mediaPlayer.stop();
            mediaPlayer.release();
        }
    }

    /**
     * Pauses only while playing, so a paused or stopped player is left as it is.
     */
    public static void pauseMusic() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public static void startMusic() {
        if (mediaPlayer!=null) {
            mediaPlayer.start();
        }
    }

    private void restartPlayer() {
        if (mediaPlayer == null)  return;
        // 直接开始播放
        mediaPlayer.start();
    }
    /**
     * Seeks within the source already loaded, in milliseconds, and resumes; it does not switch
     * songs.
     */
    private void restartSeekTo(int c) {

        mediaPlayer.seekTo(c,SEEK_CLOSEST);
        mediaPlayer.start();

    }


    /**
     * Position in milliseconds, or 0 when the field is null.
     */
    private long getCurrentPosition() {
        long currentPosition = 0;

        if (mediaPlayer != null) {
            currentPosition = mediaPlayer.getCurrentPosition();
        }

        return currentPosition;

    }

    /**
     * Starts now and, on each completion, starts again with looping set, so from the second pass
     * on the player loops by itself.
     */
    public void startVoice() {

        mediaPlayer.start();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer player) {
                if (mediaPlayer == null) return;
                mediaPlayer.start();
                mediaPlayer.setLooping(true);
            }
        });
    }

    /**
     * The field is set to a new idle player after release, so later calls can load a song.
     */
    public void stopVoice() {
        // 释放媒体播放器
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = new MediaPlayer();
        }

    }
}
