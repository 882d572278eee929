/*
 * Registers a NetworkConnectChangedReceiver for Wi-Fi network state broadcasts on the given
 * Context. Callers register first and then fetch the receiver through getNWRecever to attach a
 * listener, because it returns null before registration.
 */
package com.sydanor.app.Receiver;

import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

public class NetworkReceiverManager {
    private Context context;
    private NetworkConnectChangedReceiver receiver = null;


    public NetworkReceiverManager(Context context) {
        this.context = context;
    }

    public void registerNetworkConnectChangeReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // Each call creates a new receiver and replaces the stored reference, so only the latest
        // one can be unregistered later.
        receiver = new NetworkConnectChangedReceiver();
        context.registerReceiver(receiver, intentFilter);
    }

    public void deregisterNetworkConnectChangeReceiver() {
        if (receiver != null)
            context.unregisterReceiver(receiver);
    }

    public NetworkConnectChangedReceiver getNWRecever() {
        return receiver;
    }
}
