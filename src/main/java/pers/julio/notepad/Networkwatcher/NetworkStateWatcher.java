/*
 * Keeps one process-wide watcher that listens for connectivity broadcasts, sorts the active
 * network into none, Wi-Fi or 2G/3G/4G, and calls annotated observer methods when that value
 * changes. init registers the receiver on the application context and records the starting state.
 * registerObserver scans an object's public methods for @NetworkStateChanged and stores each
 * object and method pair in two parallel lists. On a change, the receiver calls every stored pair
 * with the new int. stopWatch unregisters the receiver, but observers stay stored until
 * unRegisterObserver removes them.
 */
package pers.julio.notepad.Networkwatcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;
import java.util.ArrayList;

import pers.julio.notepad.Networkwatcher.Annotation.NetworkStateChanged;
import pers.julio.notepad.SuperUtils.LogUtils;

/**
 * 网络状态监听: 监听系统网络变化广播, 网络状态改变时调用已注册对象中带 @NetworkStateChanged 的方法
 */
public class NetworkStateWatcher {
    public static final int NETWORK_NONE = -1;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_2G = 2;
    public static final int NETWORK_3G = 3;
    public static final int NETWORK_4G = 4;

    /**
     * volatile so that the double-checked locking in getDefault hands other threads a fully built
     * instance.
     */
    private static volatile NetworkStateWatcher mInstance = null;

    /**
     * Non-null only while the receiver is registered, so init and stopWatch use it as the watching
     * flag.
     */
    private Context mContext;
    /**
     * The last state delivered; the receiver sends nothing when a new reading equals it.
     */
    private int mNetworkState = NETWORK_NONE;
    // 已注册的对象 和 它们带注解的方法
    private ArrayList<Object> mObservers = new ArrayList<>();
    /**
     * Runs parallel to mObservers: index i holds the method to call on mObservers.get(i), so both
     * lists are always added to and removed from together.
     */
    private ArrayList<Method> mMethods = new ArrayList<>();

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = getNetworkState(context);
            // 状态没变(如注册时收到的粘性广播)不通知
            if (state == mNetworkState) {
                return;
            }
            mNetworkState = state;
            // An object with two annotated methods takes two indexes, so each of its methods gets
            // the new state.
            for (int i = 0; i < mObservers.size(); i++) {
                invoke(mObservers.get(i), mMethods.get(i), state);
            }
        }
    };

    public static NetworkStateWatcher getDefault() {
        // Double-checked: the lock is taken only while the instance may still be missing.
        if (mInstance == null) {
            synchronized (NetworkStateWatcher.class) {
                if (mInstance == null) {
                    mInstance = new NetworkStateWatcher();
                }
            }
        }
        return mInstance;
    }

    /**
     * 开始监听 (已在监听时不重复注册)
     */
    public void init(Context context) {
        if (mContext != null) {
            return;
        }
        // The application context outlives any single Activity, so the registration does not hold
        // on to a short-lived caller.
        mContext = context.getApplicationContext();
        // Seeding the state here gives notifyOnAppStart observers a real value before any
        // broadcast arrives.
        mNetworkState = getNetworkState(mContext);
        mContext.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void stopWatch() {
        if (mContext == null) {
            return;
        }
        mContext.unregisterReceiver(mReceiver);
        // Clearing the context lets a later init register the receiver again.
        mContext = null;
    }

    public void registerObserver(Object observer) {
        // getMethods returns only public methods, inherited ones included, so a non-public
        // annotated method is never found.
        for (Method method : observer.getClass().getMethods()) {
            NetworkStateChanged annotation = method.getAnnotation(NetworkStateChanged.class);
            if (annotation == null) {
                continue;
            }
            mObservers.add(observer);
            mMethods.add(method);
            if (annotation.notifyOnAppStart()) {
                // The immediate call passes the state stored by init, or NETWORK_NONE if init has
                // not run yet.
                invoke(observer, method, mNetworkState);
            }
        }
    }

    public void unRegisterObserver(Object observer) {
        // Walking backwards keeps the indexes of entries not yet visited valid while removing. The
        // comparison is by identity, so an equal but distinct object is left in place.
        for (int i = mObservers.size() - 1; i >= 0; i--) {
            if (mObservers.get(i) == observer) {
                mObservers.remove(i);
                mMethods.remove(i);
            }
        }
    }

    private void invoke(Object observer, Method method, int state) {
        try {
            // The state is passed as the only argument; a method with any other parameter list
            // throws here, and the error is only logged.
            method.invoke(observer, state);
        } catch (Exception e) {
            LogUtils.e(LogUtils.KEY, "NetworkStateChanged 回调失败: " + method.getName() + " " + e);
        }
    }

    /**
     * 当前网络: -1 无网络, 1 WIFI, 2/3/4 移动网络(2G/3G/4G)
     */
    public static int getNetworkState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Both "no active network" and "active but not yet connected" count as NETWORK_NONE.
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_WIFI;
        }
        // Any connection that is not Wi-Fi is classed by its subtype. For example, LTE gives 4 and
        // EDGE gives 2, and any subtype not listed here, UMTS or an unknown one included, falls to
        // 3.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_NR:
                return NETWORK_4G;
            default:
                return NETWORK_3G;
        }
    }
}
