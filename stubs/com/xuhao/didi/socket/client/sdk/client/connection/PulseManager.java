// Stand-in for OkSocket's pulse manager: a small replacement written from this project's callers.
package com.xuhao.didi.socket.client.sdk.client.connection;

public class PulseManager {

    /**
     * Tells the pulse that the peer answered. The app sets no pulse to send, so no pulse is ever
     * missed and there is nothing to reset.
     */
    public void feed() {
    }
}
