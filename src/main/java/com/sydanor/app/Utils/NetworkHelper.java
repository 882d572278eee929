/*
 * Lazily created singleton that registers itself with the notepad NetworkStateWatcher on
 * construction and fans each network change out to its own list of Observer objects as a Wi-Fi,
 * mobile or disconnected event. getInstance builds it from the application context;
 * StopNetworkWatching unregisters and drops the instance, so the next getInstance starts a fresh
 * watcher with an empty observer list. Static helpers read the current Wi-Fi SSID through the
 * stored context and test whether location providers are on.
 */
package com.sydanor.app.Utils;

import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.sydanor.app.Global.GlobalApplication;

import java.util.ArrayList;
import java.util.Objects;

import pers.julio.notepad.Networkwatcher.Annotation.NetworkStateChanged;
import pers.julio.notepad.Networkwatcher.NetworkStateWatcher;

public class NetworkHelper
{
    private static volatile NetworkHelper mNetworkHelper = null;

    /**
     * Static, so getConnectWifiSsid works only after an instance has been built and set it.
     */
    private static Context mContext = null;

    public interface Observer
    {
        void handleWifiConnected(String ssid);
        void handleMobileConnected(int type, String ssid);
        void handleNetworkDisconnected();
    }

    // 集合,存放着所有注册的观察者
    private ArrayList<Observer> mNetworkObservers = null;


    private NetworkHelper(Context context)
    {
        mContext = context;
        mNetworkObservers = new ArrayList<>();
        // Watching starts in the constructor, so the first getInstance call already subscribes to
        // network changes.
        StartNetworkWatching();
    }

    public static NetworkHelper getInstance()
    {
        if (mNetworkHelper == null)
        {
            synchronized (NetworkHelper.class)//类锁
            {
                if (mNetworkHelper == null)
                {
                    // Calls the private no-arg constructor, which takes the context from
                    // GlobalApplication.
                    mNetworkHelper = new NetworkHelper();
                }
            }
        }
        return mNetworkHelper;
    }

    private NetworkHelper()
    {
        this(GlobalApplication.getContext());
    }

    private void StartNetworkWatching()
    {
        //1.监听网络
        NetworkStateWatcher.getDefault().init(mContext);
        // Registers this instance; the watcher calls onNetworkStateChanged, which carries its
        // annotation.
        NetworkStateWatcher.getDefault().registerObserver(this);
    }

    //停止监听并释放单例, 之后调用getInstance()会重新创建并开始监听
    public void StopNetworkWatching()
    {
        synchronized (NetworkHelper.class)//类锁
        {
            NetworkStateWatcher.getDefault().unRegisterObserver(this);
            NetworkStateWatcher.getDefault().stopWatch();

            mNetworkHelper = null;
        }
    }

    // ************************************************ Observer Func ************************************************
    public void AddNetworkObserver(Observer observer)
    {
        // Compares by identity, so adding the same observer twice keeps one entry.
        final int NumOfObserver = mNetworkObservers.size();
        for (int i = 0; i < NumOfObserver; i++)
        {
            if (mNetworkObservers.get(i) == observer)
            {
                return;
            }
        }
        mNetworkObservers.add(observer);
    }

    public void RemoveNetworkObserver(Observer observer)
    {
        final int NumOfObserver = mNetworkObservers.size();
        for (int i = 0; i < NumOfObserver; i++)
        {
            if (mNetworkObservers.get(i) == observer)
            {
                mNetworkObservers.remove(i);
                return;
            }
        }
    }

    // 移除所有为null的观察者
    public void RemoveAllNetworkObserver()
    {
        // Despite its name this only drops null entries; walking from the end keeps removals from
        // shifting indices still to be visited.
        final int count = mNetworkObservers.size();
        for (int i = count - 1; i >= 0; i--)
        {
            Observer obs = mNetworkObservers.get(i);
            if (obs == null)
            {
                mNetworkObservers.remove(i);
            }
        }
    }

    @NetworkStateChanged(notifyOnAppStart = false)      //网络状态发生变化时的监听
    public void onNetworkStateChanged(int networkState)
    {
        synchronized (NetworkHelper.this)
        {
            // The SSID is read once per event and given to every observer.
            String ssid = getConnectWifiSsid();

            // 开始调用监听函数,让他们知道
            final int count = mNetworkObservers.size();

            // Observers are told newest first; e.g. state 3 calls handleMobileConnected(3, ssid)
            // on each.
            for (int i = count - 1; i >= 0; i--)
            {
                Observer observer = mNetworkObservers.get(i);
                if (observer == null)
                {
                    continue;
                }

                // -1: 无网络, 1: WIFI, 2/3/4: 移动网络
                switch (networkState)
                {
                    case 1:
                        observer.handleWifiConnected(ssid);
                        break;

                    case 2:
                    case 3:
                    case 4:
                        observer.handleMobileConnected(networkState, ssid);
                        break;

                    case -1:
                        observer.handleNetworkDisconnected();
                        break;

                    // Other state values notify nobody.
                    default:
                        break;
                }
            }
        }
    }


    // ************************************************ Tool Func ************************************************
    public static String getConnectWifiSsid()
    {
        // Returns an empty string when the Wi-Fi service or its connection info is missing;
        // otherwise the SSID exactly as WifiInfo gives it.
        String ssid="";
        WifiManager wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) return ssid;

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null) return ssid;

        ssid = wifiInfo.getSSID();

        return ssid;
    }

    /**
     * True when either the GPS or the network location provider is enabled; a missing
     * LocationManager makes requireNonNull throw.
     */
    public static boolean isOpen(final Context context) {
        LocationManager locationManager
                = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // 通过GPS卫星定位
        boolean gps = Objects.requireNonNull(locationManager).isProviderEnabled(LocationManager.GPS_PROVIDER);
        // 通过WLAN或移动网络确定的位置
        boolean network =  locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gps || network;
    }
}
