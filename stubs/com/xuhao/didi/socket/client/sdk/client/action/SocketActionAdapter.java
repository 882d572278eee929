// Stand-in for OkSocket's SocketActionAdapter: a small replacement written from this project's callers.
package com.xuhao.didi.socket.client.sdk.client.action;

import com.xuhao.didi.core.iocore.interfaces.ISendable;
import com.xuhao.didi.core.pojo.OriginalData;
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo;

/** Events of a connection, on the main thread; override the ones needed. */
public abstract class SocketActionAdapter {

    public void onSocketConnectionSuccess(ConnectionInfo info, String action) {}

    public void onSocketConnectionFailed(ConnectionInfo info, String action, Exception e) {}

    /** e says why (never null). */
    public void onSocketDisconnection(ConnectionInfo info, String action, Exception e) {}

    public void onSocketReadResponse(ConnectionInfo info, String action, OriginalData data) {}

    public void onSocketWriteResponse(ConnectionInfo info, String action, ISendable data) {}
}
