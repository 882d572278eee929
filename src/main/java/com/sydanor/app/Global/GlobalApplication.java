package com.sydanor.app.Global;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.multidex.MultiDex;

import cn.edu.zafu.corepage.core.CoreConfig;

import com.alipay.mobile.framework.quinoxless.IInitCallback;
import com.alipay.mobile.framework.quinoxless.QuinoxlessFramework;
import com.alipay.mobile.nebula.provider.H5AppCenterPresetProvider;
import com.alipay.mobile.nebula.provider.H5ViewProvider;
import com.alipay.mobile.nebula.provider.TinyOptionMenuViewProvider;
import com.alipay.mobile.nebula.util.H5Utils;
import com.alipay.mobile.nebula.view.AbsTinyOptionMenuView;
import com.alipay.mobile.nebula.view.H5NavMenuView;
import com.alipay.mobile.nebula.view.H5PullHeaderView;
import com.alipay.mobile.nebula.view.H5TitleView;
import com.alipay.mobile.nebula.view.H5WebContentView;
import com.sydanor.app.Activity.MainActivity;
import com.sydanor.app.Base.TinyNavigationBar;
import com.sydanor.app.Base.TinyOptionMenuView;
import com.sydanor.app.MPaaS.Custom.H5UaProviderImpl;
import com.sydanor.app.MPaaS.Service.MyJSApiPlugin;
import com.sydanor.app.Network.Http.HttpRet;
import com.sydanor.app.Service.BLE.BleHelper;
import com.sydanor.app.Utils.MyCrashHandler;
import com.sydanor.app.Utils.MyLogUtil;
import com.sydanor.app.Utils.MySpUtil;
import com.sydanor.app.Utils.language.LocaleUtils;
import com.mob.MobSDK;
import com.mpaas.nebula.adapter.api.MPNebula;
import com.mpaas.nebula.adapter.api.MPNebulaOfflineInfo;
import com.mpaas.tinyappcommonres.TinyAppCenterPresetProvider;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import me.jessyan.progressmanager.ProgressManager;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

import pers.julio.notepad.PageSwitcher.PageConfig;
import pers.julio.notepad.SuperUtils.AppLanguageUtils;
import pers.julio.notepad.SuperUtils.CrashHandler;
import pers.julio.notepad.SuperUtils.LogUtils;
import pers.julio.notepad.SuperUtils.ToastUtils;

/**
 * 構成: GlobalApplication   應用子類
 *
 */
public class GlobalApplication extends Application implements MyCrashHandler.OutEventExec {

    private static OkHttpClient mOkHttpClientForProgress;
    private static OkHttpClient mOkHttpClient;

    private static Activity mTopActivity;
    private static Activity mLastActivity;
    private static MainActivity mMainActivity;
    private static File mRootDir;
    private static Context context;               // 全局上下文
    private static Application mApplication;      // 全局對象

    public  static final  String I18N             = "i18n";
    public  static final  String LOCALE_LANGUAGE  = "locale_language";

    @Override
    protected void attachBaseContext(Context base) {

        super.attachBaseContext(AppLanguageUtils.attachBaseContext(base,
                ConstantLanguages.ENGLISH));

        // 初始化mPaaS框架，初始化完成後註冊各provider並加載離線包
        QuinoxlessFramework.setup(this, new IInitCallback() {
            @Override
            public void onPostInit() {
                // 必须传递正确的类名
                H5Utils.setProvider(H5AppCenterPresetProvider.class.getName(), new TinyAppCenterPresetProvider());
                // 注册自定义jsapi
                registerCustomJsapi();


                MyLogUtil.e(MyLogUtil.JSAPI,"=== ========== 加载离线包 ===========");
                loadOfflineNebula();// 加载离线包

                //  离线包验签公钥
                MPNebula.enableAppVerification("" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "");
                // h5自定义标题栏,中间自定义
                MPNebula.setCustomViewProvider(new H5ViewProvider() {
                    @Override
                    public H5TitleView createTitleView(Context context) {
                        return new TinyNavigationBar(context);
                    }

                    @Override
                    public H5NavMenuView createNavMenu() {
                        return null;
                    }

                    @Override
                    public H5PullHeaderView createPullHeaderView(Context context, ViewGroup parent) {
                        return null;
                    }

                    @Override
                    public H5WebContentView createWebContentView(Context context) {
                        return null;
                    }
                });
                //公用的微小应用选项菜单(胶囊图标)
                H5Utils.setProvider(TinyOptionMenuViewProvider.class.getName(), new TinyOptionMenuViewProvider() {
                    @Override
                    public AbsTinyOptionMenuView createView(Context context) {
                        return new TinyOptionMenuView(context);
                    }
                });


            }
        });

    }

    @Override
    public void onCreate() {
        super.onCreate();

        context = getApplicationContext();
        mApplication = this;

        MultiDex.install(this);

        // 根目錄所在位置
        initRootPath(this);

        // 註冊生命週期監聽
        registerActivityLifecycleCallbacks(activityLifecycleCallbacks);

        mOkHttpClientForProgress = ProgressManager.getInstance()
                .with(new OkHttpClient.Builder())
                .build();
        mOkHttpClient = new OkHttpClient.Builder()
                .connectionPool(new ConnectionPool(5, 1, TimeUnit.MINUTES))
                .build();


        AppLanguageUtils.ChangeAppLanguage(this, AppLanguageUtils.getSupportLanguage(PreferenceManager.getDefaultSharedPreferences(context).getString(ConstantLanguages.SET_LANGUAGE, ConstantLanguages.ENGLISH)));


        /**
         * 初始化Bugly
         */
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);

        // 初始化PageConfig相關配置
        CoreConfig.init(this);
        PageConfig.init(this);
        QuinoxlessFramework.init();
        HttpRet.loadHttpRetMap();
        HttpRet.loadHttpRetMaps();
        BleHelper.getInstance().initBle(this);

        MobSDK.init(this);
        //上传隐私许可结果
        MobSDK.submitPolicyGrantResult(MySpUtil.getDoYouAgreee(this) != -1, null);

    }


    @Override
    public boolean outEventExec(Thread t, Throwable e) {
        String event = t.getName() + " 捕获到Crash: " + CrashHandler.GetCrashStackTrace(e);
        MyLogUtil.e(MyLogUtil.APP, event + "\n" + CrashHandler.GetExceptionInfo(e));
        if (t == (Looper.getMainLooper().getThread())) {      // 主线程崩溃
            ToastUtils.showToast(mMainActivity, "子线程: " + event, Toast.LENGTH_LONG);
        } else {                                                                  // 其他线程崩溃
            ToastUtils.showToastInThread(mMainActivity, "子线程: " + event, Toast.LENGTH_LONG);
        }
        return true;
    }


    /**
     * Activity的生命週期監聽
     */
    private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks =
            new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    LogUtils.e(LogUtils.KEY, "【ActivityLifecycle】" + "==>   onCreated() --> " + activity.toString());
                    mLastActivity = mTopActivity;
                    mTopActivity = activity;
                    if (activity instanceof MainActivity) {
                        mMainActivity = (MainActivity) activity;
                    }
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    LogUtils.e(LogUtils.KEY, "【ActivityLifecycle】" + "==>   onStarted() --> " + activity.getLocalClassName());
                }

                @Override
                public void onActivityResumed(final Activity activity) {}

                @Override
                public void onActivityPaused(final Activity activity) {}

                @Override
                public void onActivityStopped(Activity activity) {}

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

                @Override
                public void onActivityDestroyed(Activity activity) {
                    LogUtils.e(LogUtils.KEY, "【ActivityLifecycle】" + "==> onDestroyed() --> " + activity.toString());
                    if (activity.toString().contains("com.alipay.mobile.nebulacore.ui.H5Activity")) {
                        Globals.MiniDevice = null;
                    }
                    if (mTopActivity == activity) {
                        mTopActivity = mLastActivity;
                        if (mLastActivity != null) {
                            LogUtils.e(LogUtils.KEY, "【ActivityLifecycle】" + "==> onDestroyed() --> LastActivity= " + mLastActivity.toString());
                        }
                    }
                }
    };

    // 析構
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    // 獲取一個全域性
    public static Context getAppContext() {
        return mApplication;
    }

    //在配置發生變化時，回撥這個方法
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //調取使用者手動設定的語言
        Locale locale = LocaleUtils.getUserLocale(this);
        if (locale != null) {
            //設定為這個預設語言
            Locale.setDefault(locale);
            //進行配置資訊
            Configuration configuration = new Configuration(newConfig);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                configuration.setLocale(locale);
            } else {
                configuration.locale = locale;
            }

            getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());

        }

    }

    /**
     * 獲取全域性上下文
     */
    public static Context getContext() {
        return context;
    }

    /**
     * 返回頂部Activity
     */
    public static Activity getActivity() {
        return mTopActivity;
    }

    /**
     * 返回MainActivity
     */
    public static MainActivity getMainActivity() {
        return mMainActivity;
    }


    /**
     * 返回根目錄
     */
    public static File getRootDir() {
        return mRootDir;
    }

    /**
     * 返回根目錄絕對位置
     */
    public static String getAbsoluteRootPath() {
        return mRootDir.getAbsolutePath() + File.separator;
    }


    public static OkHttpClient getOkHttpClientForProgress() {
        return mOkHttpClientForProgress;
    }

    public static OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    private void initRootPath(Context context) {

        if (mRootDir != null) {
            return;   // 不用重複獲取
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {//android 9.0 以上禁止使用
            mRootDir = context.getExternalFilesDir(null);
        } else {
            mRootDir = Environment.getExternalStorageDirectory();
        }

    }

    /**
     * 註冊微件
     */
    private void registerCustomJsapi() {
        MPNebula.registerH5Plugin(MyJSApiPlugin.class.getName(), "", "page", new String[]{
                "sendCmd",
                "SetColor"
        });
        //设定自定义UA
        MPNebula.setUa(new H5UaProviderImpl());
    }



    private void loadOfflineNebula() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MPNebula.loadOfflineNebula("h5_json.json",
                        new MPNebulaOfflineInfo(
                                "2020101401110009_1.0.526.0.amr",
                                "2020101401110009",
                                "1.0.526.0"),
                        new MPNebulaOfflineInfo(
                                "2020101401120009_1.0.105.0.amr",
                                "2020101401120009",
                                "1.0.105.0"),
                        new MPNebulaOfflineInfo(
                                "2020101401121009_1.0.75.0.amr",
                                "2020101401121009",
                                "1.0.75.0"),
                        new MPNebulaOfflineInfo(
                                "2020101401111009_1.0.126.0.amr",
                                "2020101401111009",
                                "1.0.126.0"),
                        new MPNebulaOfflineInfo(
                                "2020101401112009_1.0.364.0.amr",
                                "2020101401112009",
                                "1.0.364.0"),
                        new MPNebulaOfflineInfo("2020121211331234_1.0.90.0.amr",
                                "2020121211331234",
                                "1.0.90.0"),
                        new MPNebulaOfflineInfo("2020122619070000_1.0.3.0.amr",
                                "2020122619070000",
                                "1.0.3.0"),
                        new MPNebulaOfflineInfo("2021010514220001_1.0.18.0.amr",
                                "2021010514220001",
                                "1.0.18.0")

                );
            }
        }).start();
    }



}
