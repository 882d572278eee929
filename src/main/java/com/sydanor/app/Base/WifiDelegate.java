/*
 * Sends text commands to LAN devices over TCP and keeps one TcpConnection per device so later
 * commands can reuse it. sendCommandSingle calls createTcpConnection, which places the chosen
 * connection in the shared tcpConn field, then sends on it. Connections are cached twice through
 * soft references: by an MD5 key for reuse, and by "ip:port" so the disconnect callback can find
 * the connection that dropped. The single shared callback logs sends, passes each reply to the
 * device's parseState, and schedules a reconnect 3 seconds after a disconnect unless
 * Globals.IsConfiguring is set.
 */
package com.sydanor.app.Base;

import com.sydanor.app.Bean.New.BaseDevice;
import com.sydanor.app.Global.Constants;
import com.sydanor.app.Global.Globals;
import com.sydanor.app.Network.TcpConnection;
import com.sydanor.app.Utils.MyLogUtil;
import com.sydanor.app.Utils.Utils;
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class WifiDelegate {
    /**
     * Holds the result of the latest createTcpConnection call, or null when that call failed;
     * sendCommandSingle reads it right after the call.
     */
    protected TcpConnection tcpConn = null;
    /**
     * Keyed by the MD5 of deviceId + ip + ":5555". A soft reference lets the connection be garbage
     * collected, and that counts as a cache miss.
     */
    private Map<String, SoftReference<TcpConnection>> mTcpConnMap = new HashMap<>();
    /**
     * Keyed by "ip:" plus Constants.DEV_SOCKET_PORT, the form the disconnect branch builds from
     * ConnectionInfo. When two devices share an IP, the one connected last replaces the other
     * here.
     */
    private Map<String, SoftReference<TcpConnection>> mTcpConnAddrMap = new HashMap<>();
    private TcpConnection.DeviceTcpReadCallback<BaseDevice> mDevTcpReadCallBack = new TcpConnection.DeviceTcpReadCallback<BaseDevice>() {
        @Override
        public void onTcpSendOut(String msg, BaseDevice device) {
            MyLogUtil.e(MyLogUtil.APP, "【局域网_TCP 发送成功】: " + device.getDeviceName() + ", Msg= " + msg);
        }

        @Override
        public void onTcpRead(String msg, BaseDevice device) {
            // Each received message updates the state of the device this connection was created
            // for.
            device.parseState(msg);
        }

        @Override
        public void onTcpState(int code, ConnectionInfo connInfo, String dataMsg, Exception e) {
            String errMsg = e != null ? e.toString() : "";
            // A code of 0 means connected, a negative code means the connect failed, and a
            // positive code means an established link was lost; only the last case tries to
            // reconnect.
            if (code == 0)
                MyLogUtil.e(MyLogUtil.APP, "【局域网_TCP 连接成功】" + errMsg);
            else if (code < 0)
                MyLogUtil.e(MyLogUtil.APP, "【局域网_TCP 连接失败】" + errMsg);
            else if (code > 0) {
                MyLogUtil.e(MyLogUtil.APP, "【局域网_TCP 连接断开】" + errMsg);
                if (Globals.IsConfiguring)
                    return;

                // 断开后 3 秒重连
                final SoftReference<TcpConnection> droppedRef = connInfo != null
                        ? mTcpConnAddrMap.get(connInfo.getIp() + ":" + connInfo.getPort()) : null;
                // The connection is resolved now, at disconnect time. If its soft reference is
                // already cleared, or the address is not in the map, the delayed task does
                // nothing.
                final TcpConnection droppedConn = droppedRef != null ? droppedRef.get() : null;
                Globals.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Reconnects the connection whose address matches the one that dropped.
                        if (droppedConn != null)
                            droppedConn.reConnect();
                    }
                }, 3000);
            }
        }
    };

    private static volatile WifiDelegate mWifiDelegate = null;

    /**
     * Lazy singleton with double-checked locking; the volatile field keeps other threads from
     * seeing a half-built instance.
     */
    public static WifiDelegate getInstance() {
        if (mWifiDelegate == null) {
            synchronized (WifiDelegate.class) {
                if (mWifiDelegate == null) { //NOSONAR
                    mWifiDelegate = new WifiDelegate();
                }
            }
        }
        return mWifiDelegate;
    }

    /////////////////////////////////////WiFi////////////////////////////////////////////////////////
    //TCP 채널을 형성하고 명령을 보낸다.
    public void sendCommandSingle(BaseDevice bulb, String msg) {
        // The boolean result is ignored; a failed lookup leaves tcpConn null, so nothing is sent.
        createTcpConnection(bulb, msg);

        if (tcpConn != null) {
            tcpConn.send(msg);
        }
    }

    public boolean createTcpConnection(BaseDevice dev, final String cmd) {
        // Cleared first so that every early return leaves no connection from a previous call.
        tcpConn = null;

        if (dev == null || dev.getDevHostIp() == null)
            return false;

        //建立连接过程
        String ip = dev.getDevHostIp();
        if (ip == null) {
            MyLogUtil.e(MyLogUtil.APP, "【此设备还未扫描到】==>  Name= " + dev.getDeviceName() + "), Cmd= " + cmd);
            return false;
        }

        //以 deviceId + ip + ":5555" 的 MD5 为键，用 SoftReference 缓存 TcpConnection
        String tcpKey = Utils.encodeMD5(dev.getDeviceId() + ip + ":5555");
        // A cache hit needs three things: the key is present, the stored reference is non-null,
        // and its referent has not been collected. Any miss falls through to creating a new
        // connection.
        boolean isReuseCache = mTcpConnMap.containsKey(tcpKey);
        if (isReuseCache) {
            SoftReference<TcpConnection> tcpConnSoftReference = mTcpConnMap.get(tcpKey);
            isReuseCache = tcpConnSoftReference != null;
            if (isReuseCache) {
                tcpConn = tcpConnSoftReference.get();
                isReuseCache = tcpConn != null;
                if (isReuseCache)
                    MyLogUtil.e(MyLogUtil.NET, "===【局域网_TCP_复用缓存】== " + ip + ":5555,  Md5= " + tcpKey);
            }
        }

        if (!isReuseCache) {
            MyLogUtil.e(MyLogUtil.NET, "===【局域网_TCP_添加缓存】== " + ip + ":5555,  Md5= " + tcpKey);
            // A new connection replaces the entries in both maps, including any stale ones whose
            // referent was collected.
            tcpConn = new TcpConnection<BaseDevice>(ip, Constants.DEV_SOCKET_PORT, mDevTcpReadCallBack, dev);
            mTcpConnMap.put(tcpKey, new SoftReference<TcpConnection>(tcpConn));
            mTcpConnAddrMap.put(ip + ":" + Constants.DEV_SOCKET_PORT, new SoftReference<TcpConnection>(tcpConn));
        }

        return true;
    }
}
