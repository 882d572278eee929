/*
 * Keeps an OkSocket TCP client open to one device address, reports connection changes and sent
 * text to a DeviceTcpReadCallback, and rebuilds incoming bytes into carriage-return-terminated
 * text lines. The reader protocol splits the stream into two-byte frames, and onSocketReadResponse
 * accumulates them in tempRecvStr until a terminator shows up. Connection is driven three ways:
 * connect at construction, a 100 ms polling loop until the first success, and a reconnect 3
 * seconds after each disconnection. disconnect() ends the polling loop and detaches the adapter.
 */
package com.sydanor.app.Network;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.sydanor.app.Utils.MyLogUtil;
import com.xuhao.didi.core.iocore.interfaces.ISendable;
import com.xuhao.didi.core.pojo.OriginalData;
import com.xuhao.didi.core.protocol.IReaderProtocol;
import com.xuhao.didi.socket.client.sdk.OkSocket;
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo;
import com.xuhao.didi.socket.client.sdk.client.OkSocketOptions;
import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter;
import com.xuhao.didi.socket.client.sdk.client.connection.IConnectionManager;

import java.nio.ByteOrder;
import java.nio.charset.Charset;

public class TcpConnection<T> extends Thread {
    // 用于接收设备返回数据工具类
    private String tempRecvStr = "";
    private ConnectionInfo info;
    private TcpSendData sendData = new TcpSendData("");
    IConnectionManager manager;
    SocketActionAdapter adapter;
    private Handler retryHandler;
    /**
     * Written by stopRetry() from whichever thread calls it and read by the polling runnable on
     * the retry handler's thread, hence volatile.
     */
    private volatile boolean retryStopped;

    public TcpConnection(String deviceIP, int devicePort, DeviceTcpReadCallback listener, T userTag) {
        info = new ConnectionInfo(deviceIP, devicePort);
        manager = OkSocket.open(info);
        adapter = new SocketActionAdapter() {

            @Override
            public void onSocketConnectionFailed(ConnectionInfo info, String action, Exception e) {
                if (null != listener) {
                    listener.onTcpState(-1, info, action, e);
                }
            }

            @Override
            public void onSocketConnectionSuccess(ConnectionInfo info, String action) {
                if (null != listener) {
                    listener.onTcpState(0, info, action, null);
                }
            }

            @Override
            public void onSocketDisconnection(ConnectionInfo info, String action, Exception e) {
                if (null != listener) {
                    listener.onTcpState(1, info, action, e);
                }
                e.printStackTrace();
                // Always posts to the main looper, so the 3 second reconnect is scheduled even
                // when the socket callback runs on another thread.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    public void run() {
                        manager.connect();
                    }
                }, 3000);

            }

            @Override
            public void onSocketReadResponse(ConnectionInfo info, String action, OriginalData data) {
                String s1 = new String(data.getHeadBytes(), Charset.forName("ISO-8859-1"));
                String s2 = new String(data.getBodyBytes(), Charset.forName("ISO-8859-1"));
                String s12 = s1 + s2;
                // Either byte of the frame is a carriage return. If the body is "\r", the header
                // byte is kept, so frames "ab","c\r" emit "abc". If the header is "\r", the body
                // byte is not kept.
                if (s12.contains("\r")) {
                    if (TextUtils.equals(s2, "\r")) {
                        tempRecvStr = tempRecvStr + s1;
                    }
                    // Decoding only the whole buffered line lets a multi-byte UTF-8 character that
                    // spans two frames come out as one character.
                    String returnStr = new String(tempRecvStr.getBytes(Charset.forName("ISO-8859-1")), Charset.forName("utf-8"));
                    tempRecvStr = "";


                    if (null != listener) {

                        listener.onTcpRead(returnStr, userTag);
                    }
                    tempRecvStr = "";
                } else if (s12.contains("\n")) {
                    if (TextUtils.equals(s1, "\n")) {
                        tempRecvStr = tempRecvStr + s2;
                    }
                } else {
                    tempRecvStr = tempRecvStr + s12;
                    // Only plain data frames feed OkSocket's pulse manager.
                    manager.getPulseManager().feed();
                }

            }

            @Override
            public void onSocketWriteResponse(ConnectionInfo info, String action, ISendable data) {
                if (null != listener) {
                    listener.onTcpSendOut(new String(data.parse()), userTag);
                }
            }
        };
        manager.registerReceiver(adapter);
        OkSocketOptions okSocketOptions = manager.getOption();
        OkSocketOptions.Builder builder = new OkSocketOptions.Builder(okSocketOptions);

        // Heartbeat interval in milliseconds, that is 20 seconds.
        builder.setPulseFrequency(Long.parseLong("20000"));
        builder.setWritePackageBytes(512);
        builder.setConnectTimeoutSecond(10);
        // A one-byte header plus a one-byte body means every read callback delivers exactly two
        // stream bytes, whatever they contain.
        builder.setReaderProtocol(new IReaderProtocol() {
            @Override
            public int getHeaderLength() {
                return 1;
            }

            @Override
            public int getBodyLength(byte[] bytes, ByteOrder byteOrder) {
                return 1;
            }
        });
        manager.option(builder.build());
        manager.connect();


        Handler handler;
        // Handler needs a looper: reuse the main one, otherwise start a dedicated HandlerThread
        // that stopRetry() can later quit.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            handler = new Handler();
        } else {
            HandlerThread subHandlerThread = new HandlerThread("SubThread");
            subHandlerThread.start();
            handler = new Handler(subHandlerThread.getLooper());
        }
        Handler finalHandler = handler;
        retryHandler = handler;
        // Retries connect every 100 ms until connected, then stops by removing its own callback.
        // disconnect() also stops it.
        handler.post(new Runnable() {
            public void run() {
                if (retryStopped) {
                    return;
                }
                if (manager.isConnect()) {
                    MyLogUtil.e(MyLogUtil.SUBSCRIBE, "---------------------------------【Tcp已经连接上】--------------------------------");
                    // Removing its own callback and setting retryStopped ends the loop after the
                    // first successful connection.
                    finalHandler.removeCallbacks(this);
                    stopRetry();
                } else {
                    manager.connect();
                    MyLogUtil.e(MyLogUtil.SUBSCRIBE, "---------------------------------【Tcp没连接上】--------------------------------");
                    finalHandler.postDelayed(this, 100);
                }
            }
        });
    }



    /**
     * Returns false and starts a connect attempt when offline; the string is dropped, not queued.
     * True only means it was handed to the manager.
     */
    public boolean send(String s) {
        if (!manager.isConnect()) {
            manager.connect();
            MyLogUtil.e(MyLogUtil.APP,"【发送失败】-----没有连接上---------------------------");
            return false;
        }else {
            // Every send uses its own TcpSendData instance.
            TcpSendData sendData = new TcpSendData(s);

            manager.send(sendData);
        }
        return true;
    }

    public void reConnect(){
        manager.connect();
    }

    public void disconnect() {
        // Stopping the polling loop first keeps it from calling connect() again after the manager
        // disconnects.
        stopRetry();
        manager.disconnect();
        manager.unRegisterReceiver(adapter);
    }

    private void stopRetry() {
        retryStopped = true;
        // Only a looper this class started is quit; the main looper is shared and must stay
        // running.
        if (retryHandler != null && retryHandler.getLooper() != Looper.getMainLooper()) {
            retryHandler.getLooper().quitSafely();
        }
    }


    /**
     * parse() encodes with the platform default charset, and onTcpSendOut rebuilds its text from
     * the same bytes.
     */
    public class TcpSendData implements ISendable {
        private String message = "";

        public TcpSendData(String message) {
            this.message = message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        @Override
        public byte[] parse() {
            return message.getBytes(Charset.defaultCharset());
        }
    }

    public interface DeviceTcpReadCallback<T> {
        /**
         * cmd is one decoded line without its carriage return; userTag is the value passed to the
         * constructor, returned unchanged.
         */
        void onTcpRead(String  cmd,T userTag);

        void onTcpSendOut(String cmd,T userTag);

        //state 0,连接成功;-1,连接失败;1,断开状态.
        void onTcpState(int state, ConnectionInfo info, String action, Exception e);
    }
}
