/*
 * Listens for Wi-Fi network state broadcasts and passes the SSID of a newly connected network,
 * with its double quotes removed, to one registered NetworkStateChanged listener. When a CONNECTED
 * broadcast carries WifiInfo, the SSID is read from it directly. When it does not, one lookup
 * through Utils.getWifiSSID is scheduled three seconds later on a Handler. Other states, including
 * DISCONNECTED, produce no callback.
 */
package com.sydanor.app.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;

import com.sydanor.app.Utils.Utils;

public class NetworkConnectChangedReceiver extends BroadcastReceiver {
    /**
     * Single listener slot, set by setOnNetworkStateChanged and read on every callback; with no
     * listener set, each result is dropped.
     */
    private NetworkStateChanged nwStateInterface;
    private Context mContext;

    /**
     * Non-null only while a delayed lookup is pending, and delayGetSSID treats it as that flag, so
     * at most one lookup is queued at a time.
     */
    private Handler delayGetSSIDHandler = null;
    /**
     * Runs once per scheduled lookup and clears the pending handler whether or not an SSID was
     * found, so a null result ends that round with no further lookup.
     */
    private Runnable getSSIDRunnable = new Runnable() {
        @Override
        public void run() {
            String newSSID = Utils.getWifiSSID(mContext);
            if (newSSID != null) {
                // Strips every double-quote character, so a name delivered as "Office" with quotes
                // becomes Office.
                newSSID = newSSID.replace("\"", "");
                if (nwStateInterface != null) {
                    nwStateInterface.OnNetworkStateChanged(newSSID);
                }
            }
            cancelDelayGetSSID();
        }
    };

    private void delayGetSSID() {
        if (delayGetSSIDHandler == null) {
            // new Handler() binds to the Looper of the calling thread, here the one running
            // onReceive, so the lookup runs on that thread after 3000 ms.
            delayGetSSIDHandler = new Handler();
            delayGetSSIDHandler.postDelayed(getSSIDRunnable, 3000);
        }
    }

    private void cancelDelayGetSSID() {
        if (delayGetSSIDHandler != null) {
            delayGetSSIDHandler.removeCallbacks(getSSIDRunnable);
            // Also drops any other messages on this handler; setting it to null afterwards lets
            // the next CONNECTED broadcast schedule a new lookup.
            delayGetSSIDHandler.removeCallbacksAndMessages(null);
            delayGetSSIDHandler = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        intent.getExtras();

        // Kept so the delayed runnable, which runs after onReceive has returned, still has a
        // Context for its lookup.
        mContext = context;
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
            Parcelable parcelableExtra = intent
                    .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            WifiInfo wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
            intent.getStringExtra(WifiManager.EXTRA_BSSID);
            if (null != parcelableExtra) {
                NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                NetworkInfo.State state = networkInfo.getState();
                if (state == NetworkInfo.State.DISCONNECTED) {

                } else if (state == NetworkInfo.State.CONNECTED) {
                    if (wifiInfo == null) {
                        // SSID not available yet, retry later
                        System.out.println("^^^^> detect wifi SSID null");
                        delayGetSSID();
                    } else {
                        String newSSID = wifiInfo.getSSID();
                        System.out.println(newSSID);
                        if (nwStateInterface != null) {
                            // An SSID delivered directly replaces any lookup still pending from an
                            // earlier broadcast, so the listener is not called twice for one
                            // connection.
                            cancelDelayGetSSID();
                            nwStateInterface.OnNetworkStateChanged(newSSID.replace("\"", ""));
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds one line per extra, reading the Wi-Fi state key with getInt and every other key with
     * the generic get.
     */
    private String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals(WifiManager.EXTRA_WIFI_STATE)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.get(key));
            }
        }
        return sb.toString();
    }

    public void setOnNetworkStateChanged(NetworkStateChanged stateChanged) {
        nwStateInterface = stateChanged;
    }

    public interface NetworkStateChanged {
        void OnNetworkStateChanged(String newSSID);
    }
}
