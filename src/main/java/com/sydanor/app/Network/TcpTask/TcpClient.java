/*
 * Keeps one TCP connection to a fixed ip and port. A single-thread scheduled executor runs
 * connects, delayed reconnects and writes in submission order. Each connected socket gets its own
 * daemon reader thread, which hands lines to the listener. mSocket is shared by the executor, the
 * reader and closeTcpSocket, and a reader cleans up and reconnects only while its socket is still
 * the current one. Listener callbacks run on the executor or reader threads.
 */
package com.sydanor.app.Network.TcpTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * TCP 长连接客户端: 连接和发送按顺序在一个后台线程里做, 收到的每一行(以 \r\n 或 \n 结尾)交给 onMessage.
 * needReConn 为 true 时, 连接失败或断开后 3 秒重连.
 */
public class TcpClient {

    /**
     * Charset used both to decode received lines and to encode outgoing messages.
     */
    private static final Charset UTF8 = Charset.forName("utf-8");

    private String mIp;
    private int mPort;
    /**
     * Written and read from several threads, hence volatile; null means no live connection.
     */
    private volatile Socket mSocket;
    private TcpSocketListener mListener;
    /**
     * When false, a failed connect or a lost connection is reported but never retried.
     */
    private boolean mNeedReConn = false;
    /**
     * Never reset once set, so a closed client cannot be started again; it stops connects,
     * reconnects and new sends.
     */
    private volatile boolean mClosed = false;
    /**
     * One thread means connects and sends never overlap and run in the order submitted; daemon so
     * it does not keep the process alive.
     */
    private ScheduledExecutorService mExecutor = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "TcpClient");
        t.setDaemon(true);
        return t;
    });

    public TcpClient(String ip, int port) {
        mIp = ip;
        mPort = port;
    }

    public void setTcpSocketListener(TcpSocketListener listener) {
        mListener = listener;
    }

    public void setNeedReConn(boolean needReConn) {
        mNeedReConn = needReConn;
    }

    public void startConn() {
        mExecutor.execute(this::connect);
    }

    private void connect() {
        if (mClosed) return;
        try {
            Socket socket = new Socket();
            // Waits up to 10000 ms. mSocket is set only after success, so a send that runs before
            // any connect succeeds, or during a reconnect delay, fails with "not connected".
            socket.connect(new InetSocketAddress(mIp, mPort), 10000);
            mSocket = socket;
            Thread reader = new Thread(() -> listen(socket), "TcpClient-read");
            reader.setDaemon(true);
            reader.start();
        } catch (IOException e) {
            if (mListener != null) mListener.onConnException(e);
            reConn();
        }
    }

    // 读线程: 一行一条消息
    private void listen(Socket socket) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), UTF8));
            String line;
            // readLine strips the line terminator and returns null when the peer closes the
            // stream, ending the loop just as an exception does.
            while ((line = reader.readLine()) != null) {
                if (mListener != null) mListener.onMessage(line);
            }
        } catch (IOException e) {
            // Once closeTcpSocket has run, the read failure comes from the socket being closed on
            // purpose and is not reported.
            if (!mClosed && mListener != null) mListener.onListenerException(e);
        }
        // After closeTcpSocket or a newer connection, mSocket no longer matches this socket, so a
        // stale reader neither clears the field nor schedules a reconnect.
        if (mSocket == socket) {
            mSocket = null;
            try {
                socket.close();
            } catch (IOException e) {
                if (mListener != null) mListener.onCloseException(e);
            }
            reConn();
        }
    }

    private void reConn() {
        if (mNeedReConn && !mClosed) {
            // Queued on the same executor, so after the 3 s delay the connect runs in order with
            // any pending sends.
            mExecutor.schedule(this::connect, 3, TimeUnit.SECONDS);
        }
    }

    public void sendMsg(String msg) {
        if (mClosed) return;
        mExecutor.execute(() -> {
            // The socket is read when the task runs, not when sendMsg was called, so an earlier
            // queued connect is already visible.
            Socket socket = mSocket;
            try {
                if (socket == null) throw new IOException("not connected: " + mIp + ":" + mPort);
                OutputStream out = socket.getOutputStream();
                // The text is written exactly as given, with no line terminator added.
                out.write(msg.getBytes(UTF8));
                out.flush();
                if (mListener != null) mListener.onSendMsgSuccess(msg);
            } catch (IOException e) {
                if (mListener != null) mListener.onSendMsgException(e);
            }
        });
    }

    public void closeTcpSocket() {
        mClosed = true;
        // shutdownNow drops queued sends and reconnects. Closing the socket then breaks the
        // reader's readLine, and that error is not reported because mClosed is already set.
        mExecutor.shutdownNow();
        Socket socket = mSocket;
        mSocket = null;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                if (mListener != null) mListener.onCloseException(e);
            }
        }
    }
}
