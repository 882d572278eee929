// Stand-in for OkSocket's ConnectionInfo: a small replacement written from this project's callers.
package com.xuhao.didi.socket.client.sdk.client;

public class ConnectionInfo {
    private String mIp;
    private int mPort;

    public ConnectionInfo(String ip, int port) {
        mIp = ip;
        mPort = port;
    }

    public String getIp() {
        return mIp;
    }

    public int getPort() {
        return mPort;
    }

    @Override
    public String toString() {
        return mIp + ":" + mPort;
    }
}
