/*
 * Startup screen that decides whether the user goes on to MainActivity or must first accept the
 * terms and privacy agreement. onCreate picks a default API host by app language, asks the server
 * for a suggested host, and requests the current agreement versions. It also shows either a
 * bundled video, when no versions are stored, or an image with a three-second timer, when versions
 * are stored. Replies and failures come back through the HttpCallback methods, and network
 * reconnects through the NetworkHelper observer. The shared isStartUp flag keeps the timer, the
 * agreement reply and the failure handler from all acting.
 */
package com.sydanor.app.Activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mob.MobSDK;
import com.sydanor.app.Base.BaseFragmentActivity;
import com.sydanor.app.Bean.UserBean;
import com.sydanor.app.Bean.UserVer;
import com.sydanor.app.Global.Constants;
import com.sydanor.app.Global.Globals;
import com.sydanor.app.Network.Http.HttpManager;
import com.sydanor.app.R;
import com.sydanor.app.Utils.CustomView;
import com.sydanor.app.Utils.MyLogUtil;
import com.sydanor.app.Utils.MySpUtil;
import com.sydanor.app.Utils.MyStatusBarUtil;
import com.sydanor.app.Utils.NetworkHelper;
import com.sydanor.app.Utils.dialog.LoadingDialog;
import com.sydanor.app.Utils.language.LocaleUt;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import pers.julio.notepad.SuperUtils.StatusBarUtils;
import pers.julio.notepad.SuperUtils.ToastUtils;

public class SplashActivity extends BaseFragmentActivity implements HttpManager.HttpCallback, NetworkHelper.Observer {

    private CustomView mVideoView;
    private ImageView ivImage;
    /**
     * Both static host fields are first set from the app language, then overwritten by the host
     * lookup reply, or by the non-Chinese default if that lookup fails.
     */
    public static String HTTP_SERVER;
    public static String DOMAIN_NAME;
    private UserVer mUserVer;//本地协议版本号
    private LoadingDialog mLoadingDialog;
    /**
     * Each path that moves on clears this flag first, and every other path checks it, so a late
     * timer or reply does nothing.
     */
    private boolean isStartUp = true;//页面是否停留在此页面 默认是

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If another activity is already below the splash in this task, it closes at once and
        // sends none of the startup requests.
        if (!isTaskRoot()) {
            finish();
            return;
        }
        setContentView(R.layout.layout_splash);
        MyStatusBarUtil.setLightStatusBar(this, true);
        StatusBarUtils.setLightStatusBar(this, false);
        NetworkHelper.getInstance().AddNetworkObserver(this);
        // The stored versions are read before any request, so the agreement reply can compare the
        // server versions with those saved on an earlier run; the reply overwrites the stored copy
        // afterwards.
        mUserVer = MySpUtil.GetUserVer(this);
        Log.e("唯一标识 ", "唯一标识: " + Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID) + "  app语言  " + LocaleUt.getLanguage(this));
        // Only the language code "zh" selects the Chinese host; any other language uses the other
        // host until the lookup answers.
        if (LocaleUt.getLanguage(this).equals("zh")) {
            HTTP_SERVER = "https://api-cn.service.example";
            DOMAIN_NAME = "api-cn.service.example";
        } else {
            HTTP_SERVER = "https://api-us.service.example";
            DOMAIN_NAME = "api-us.service.example";
        }
        mVideoView = findViewById(R.id.video_view);
        ivImage = findViewById(R.id.iv_image);
        String uniqueId = Settings.System.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The host lookup and the agreement request are sent one after the other without waiting,
        // so their replies may come in either order; onResponse tells them apart by URL.
        getServerAddress(String.valueOf(Globals.LAT), String.valueOf(Globals.LNG), Locale.getDefault().getISO3Country(), uniqueId);
        getData();
        initData();
    }

    /**
     * 获取服务器管理接口的域名列表
     *
     * @param lat      纬度
     * @param lng      经度
     * @param country  国家代码
     * @param uniqueId 设备标识
     */
    public void getServerAddress(String lat, String lng, String country, String uniqueId) {
        // The device id is sent under the key imei, and the coordinates come in as strings built
        // from Globals.LAT and Globals.LNG.
        Map<String, String> map = new HashMap<>();
        map.put("lang", LocaleUt.getLanguage(SplashActivity.this));
        map.put("lat", lat);
        map.put("lng", lng);
        map.put("country", country);
        map.put("imei", uniqueId);
        Log.e("获取域名列表", "getServerAddress: " + map.toString() + "  " + Constants.GETSERVERADDRESS);
        // The reply comes back to onResponse, or to onFailure, which falls back to the non-Chinese
        // default host.
        HttpManager.getInstance().GetNew(Constants.GETSERVERADDRESS, map, this);
    }

    private void initData() {
        // Storage is read again here instead of using mUserVer, so once an agreement reply has
        // saved versions, a later call from onRestart takes the image branch.
        if (MySpUtil.GetUserVer(this) == null) {

            //本地没协议版本号 初始化一张视频
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mVideoView.setVisibility(View.VISIBLE);
                    mVideoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.sp));
                    mVideoView.start();
                    // The completion listener is empty, so with no stored versions the video never
                    // moves on by itself; only agreeing in the dialog does.
                    mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {


                        }
                    });
                }
            });
        } else {
            //本地有协议版本号 初始化一张图片
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ivImage.setVisibility(View.VISIBLE);
                    // The TimerTask runs on the Timer's background thread, not on the UI thread.
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            // The first of this timer, the agreement response and a failed request
                            // turns isStartUp false and decides alone. The timer goes on only for a
                            // user who has agreed.
                            if (isStartUp && MySpUtil.getDoYouAgreee(SplashActivity.this) != -1) {
                                isStartUp = false;
                                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                                finish();
                            }
                        }
                    };
                    Timer timer = new Timer();
                    // Each call to initData schedules a new timer 3000 ms after the image shows,
                    // and isStartUp stops the extra ones from acting.
                    timer.schedule(task, 3000);
                }
            });
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // This runs even when the image branch was taken; onRestart later calls initData, which
        // starts the video again from the beginning when no versions are stored.
        mVideoView.stopPlayback();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        initData();
        // The agreement dialog that came while the app was in the background is shown now.
        if (mLoadingDialog != null && !mLoadingDialog.isShowing())
            mLoadingDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NetworkHelper.getInstance().RemoveNetworkObserver(this);
    }

    @Override
    public void onResponse(String ReqUrl, String code, String des, JSONObject info) {
        MyLogUtil.e(MyLogUtil.APP, "ReqUrl= " + ReqUrl + "\nCode= " + code + ", des= " + des + "\ninfo= " + JSONObject.toJSONString(info));
        // Any code other than "1" shows the server message and drops the reply, whichever request
        // it answers; a rejected host lookup therefore keeps the language-chosen host.
        if (!code.equals("1")) {
            ToastUtils.showToastNew(SplashActivity.this, des, 0);
            return;
        }
        // Matched by path: the host lookup may change the host in the constants before this reply comes.
        if (ReqUrl.endsWith("/api/app/user/term")) {//获取用户隐私协议版本
            if (!isStartUp)
                return;
            isStartUp = false;//结束页面是否停留在此页面 为否
            UserVer mNetUserVer = new UserVer();
            mNetUserVer.parseUserVer(info);
            // The new versions are stored before the comparison below, which uses mUserVer read in
            // onCreate, so it compares against the previous run's versions.
            Globals.USER_VER = mNetUserVer;
            MySpUtil.SaveUserVer(this, mNetUserVer);

            if (mUserVer == null) {//如果没保存本地协议版本号  现在保存了
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Dialog();
                    }
                });
            } else {
                // The splash moves on only when both term_version and privacy_version equal the
                // stored strings and the stored consent is not -1. For example, a matching term
                // version with a newer privacy version shows the dialog again.
                if (mUserVer.mVerTerm.equals(info.getString("term_version")) && mUserVer.mVerPrivacy.equals(info.getString("privacy_version")) && MySpUtil.getDoYouAgreee(SplashActivity.this) != -1) //如果发现和本地的协议版本相同
                {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startActivity(new Intent(SplashActivity.this, MainActivity.class));
                            finish();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Dialog();
                        }
                    });
                }
            }
        } else if (ReqUrl.contains(Constants.USER_UPDATE_PROTOCOL)) {
            //协议更新返回
            UserVer mNetUserVer = new UserVer();
            mNetUserVer.parseUserVer(info);
        } else if (ReqUrl.contains(Constants.GETSERVERADDRESS)) {
            String suggest = info.getString("suggest");
            info.getString("expire_seconds");
            HTTP_SERVER = "https://" + suggest;
            DOMAIN_NAME = suggest;
            Log.e("获取域名", "onResponse:  " + HTTP_SERVER);
            // Constants.servrs() runs only after both fields hold the suggested host.
            Constants.servrs();
        } else {
            ToastUtils.showToastNew(this, des, 0);
        }
    }


    @Override
    public void onFailure(String ReqUrl, IOException e) {
        // A failed host lookup runs initData a second time, which shows the video or image again
        // and in the image case adds another timer. It also resets the host to the non-Chinese
        // default, even when the app language is Chinese.
        if (ReqUrl.contains(Constants.GETSERVERADDRESS)) {
            initData();
            HTTP_SERVER = "https://api-us.service.example";
            DOMAIN_NAME = "api-us.service.example";
        }
        // On a failed request, a user who has agreed to a stored version goes on to MainActivity,
        // unless the splash has already gone on; otherwise the splash stays.
        if (isStartUp && MySpUtil.GetUserVer(SplashActivity.this) != null && MySpUtil.getDoYouAgreee(SplashActivity.this) != -1) {
            isStartUp = false;
            startActivity(new Intent(SplashActivity.this, MainActivity.class));
            finish();
        }
    }

    /**
     * The dialog is built once and kept in mLoadingDialog; each call sets its listeners again and
     * shows it only while this activity is on top, so onRestart can show a dialog built in the
     * background.
     */
    public void Dialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = LoadingDialog.showDialog(this);
        }
        TextView agree = mLoadingDialog.findViewById(R.id.tv_agree);
        TextView disagree = mLoadingDialog.findViewById(R.id.tv_noagree);

        // The links use the versions that the agreement reply has just saved, read back from
        // storage and captured by both click listeners.
        UserVer userVer = MySpUtil.GetUserVer(SplashActivity.this);
        TextView tv_fuwu = mLoadingDialog.findViewById(R.id.tv_fw);
        tv_fuwu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The terms URL is written into slot 18 of Constants.SPEAKER_URL and also passed
                // in the bundle with index 18; the privacy link below does the same with 16.
                Constants.SPEAKER_URL[18] = userVer.mUrlTerm;
                Intent mIntent = new Intent();
                mIntent.setClass(SplashActivity.this, SpeakerActivity.class);
                Bundle b = new Bundle();
                b.putInt("speakerIndex", 18);
                b.putString("url", userVer.mUrlTerm);
                mIntent.putExtra("bundle", b);
                startActivity(mIntent);

            }
        });
        TextView tv_yinsi = mLoadingDialog.findViewById(R.id.tv_ys);
        tv_yinsi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constants.SPEAKER_URL[16] = userVer.mUrlPrivacy;
                Intent mIntent = new Intent();
                mIntent.setClass(SplashActivity.this, SpeakerActivity.class);
                Bundle b = new Bundle();
                b.putInt("speakerIndex", 16);
                b.putString("url", userVer.mUrlPrivacy);
                mIntent.putExtra("bundle", b);
                startActivity(mIntent);
            }
        });
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLoadingDialog.dismiss();
                // Consent 1 lets later launches move on; -1, set by declining or cancelling, makes
                // the timer, the agreement reply and onFailure all refuse to start MainActivity.
                MySpUtil.putDoYouAgree(SplashActivity.this, 1);
                // The grant result is reported to MobSDK only on agreement, before leaving the
                // splash.
                MobSDK.submitPolicyGrantResult(true, null);
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();
            }
        });
        // Declining, or cancelling the dialog, marks the agreement as not given and closes the splash.
        disagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MySpUtil.putDoYouAgree(SplashActivity.this, -1);
                finish();

            }
        });
        mLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                MySpUtil.putDoYouAgree(SplashActivity.this, -1);
                finish();
            }
        });

        // If the splash is not the top activity, the dialog stays hidden until onRestart shows it.
        if (isForeground(this))
            mLoadingDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the splash and returns false, so the key is not handed to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void handleMobileConnected(int networkType, String typeName) {
        Log.e("网络断开 ", "切换移动数据: ");
        // A reconnect while the splash is open repeats the agreement request. Its reply is acted on
        // only if nothing has gone on yet.
        getData();
    }

    @Override
    public void handleWifiConnected(String SSID) {
        Log.e("网络断开", "切换WIFI: ");
        getData();
    }

    @Override
    public void handleNetworkDisconnected() {
        Log.e("网络断开 ", "网络断开: ");
    }

    /**
     * A token is added only when a stored user exists and the token is not empty; package_name and
     * lang are always sent.
     */
    private void getData() {
        UserBean userBean = MySpUtil.getUser(SplashActivity.this);
        String token;
        if (userBean != null) {
            token = userBean.getToken();
        } else {
            token = "";
        }

        Map<String, String> map = new HashMap<>();
        map.put("package_name", "com.sydanor.app");
        map.put("lang", LocaleUt.getLanguage(SplashActivity.this));
        if (!token.equals(""))
            map.put("token", token);
        Log.e("用户隐私协议", "用户隐私协议参数: " + map.keySet());
        Log.e("用户隐私协议", "用户隐私协议参数: " + Constants.URL_PRIVACY_AGREEMENT);
        HttpManager.getInstance().GetNew(Constants.URL_PRIVACY_AGREEMENT, map, this);
    }

    /**
     * The running tasks are read with getRunningTasks(1), and the top activity's class name is
     * compared with the given one; a null context, an empty name or an empty list gives false.
     */
    public static boolean isForeground(Activity context) {
        return isForeground(context, context.getClass().getName());
    }

    public static boolean isForeground(Activity context, String className) {
        if (context == null || TextUtils.isEmpty(className)) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        if (list != null && list.size() > 0) {
            ComponentName cpn = list.get(0).topActivity;
            if (className.equals(cpn.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
