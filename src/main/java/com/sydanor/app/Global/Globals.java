package com.sydanor.app.Global;

import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import cn.com.heaton.blelibrary.ble.model.BleDevice;

import com.sydanor.app.Base.BleDelegate;
import com.sydanor.app.Bean.New.BaseDevice;
import com.sydanor.app.Bean.UserVer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Globals {

    public static final String DEV_ID_NULL = "00000000000000000000";
    public static final int MIN_INTERVAL = 2000;
    static public SimpleDateFormat Formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    static public SimpleDateFormat Formatter2 = new SimpleDateFormat("HH:mm.ss SSS");
    public static String CUR_SSID;
    public static String CUR_BSSID;                    //获取当前手机的BSSID码，便于与设备通信
    public static String CUR_SSID_PWD;
    public static double LAT;
    public static double LNG;
    public static List<String> SuportDevPids = null;
    public static BleDelegate.IBindCallBack callBack = null;


    public static BaseDevice CurDevice = null;
    public static BaseDevice MiniDevice = null;


    public static boolean TestFlagOn = true;
    public static int mTimeStamp = ((int) (System.currentTimeMillis() / 1000L));
    public static Map<String, Integer> SetMtuMap = new HashMap();                           //保存已设置过Mtu设备
    public static Map<String, Integer> ReqMtuMap = new HashMap();                           //保存正在设置过Mtu设备
    public static Map<String, Boolean> mSelAddressMap = new HashMap();
    public static Map<String, BleDevice> AddNowDevCanBindMap = new HashMap();
    public static boolean IsConfigureNew = true;
    public static boolean IsConfiguring = false;
    public static boolean IsDpIdFilter = false;

    public static boolean BleUpgradeEnable = false;                  //是否支持自定义的蓝牙升级方式
    public static boolean LogMore = true;

    public static boolean ShowScanDev = false;

    public static String profileData = null;


    public static boolean UPGRADE_FROM_APP = true;
    public static boolean DEBUG = true;
    // 0:是否获取到时区，1：手机时区
    public static int[] LocTimeZone = new int[2];
    public static Date BeijingDate = null;
    public static long TIME_OFFSET = 0;
    public static long TIME_OFFSET_TO_DEV_STANDARD_TIME = 0;
    public static int OFF_TIME = 0;
    public static int OFF_HOUR = 0;
    public static int OFF_MINU = 0;

    public static UserVer USER_VER = null;

    public static boolean IsMiniDebugMode = false;
    public static Uri mMiniDebugUri = null;

    private static HandlerThread sSubThread = null;


    public static Handler getHandler() {
        Handler handler = null;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            handler = new Handler();
        } else {
            HandlerThread handlerThread;
            synchronized (Globals.class) {
                if (sSubThread == null) {
                    sSubThread = new HandlerThread("SubThread");
                    sSubThread.start();
                }
                handlerThread = sSubThread;
            }
            handler = new Handler(handlerThread.getLooper());
        }
        return handler;
    }
}
