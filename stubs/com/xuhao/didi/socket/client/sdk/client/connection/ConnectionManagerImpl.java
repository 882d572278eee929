// Stand-in for OkSocket's connection manager: a small replacement written from this project's callers.
// One TCP connection on java.net.Socket: connects on a background thread, reads frames with the reader
// protocol (header, then a body of the length the header gives) on another, writes on a third, and
// reports every event to the registered adapters on the main thread.
package com.xuhao.didi.socket.client.sdk.client.connection;

import android.os.Handler;
import android.os.Looper;

import com.xuhao.didi.core.iocore.interfaces.ISendable;
import com.xuhao.didi.core.pojo.OriginalData;
import com.xuhao.didi.core.protocol.IReaderProtocol;
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo;
import com.xuhao.didi.socket.client.sdk.client.OkSocketOptions;
import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteOrder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ConnectionManagerImpl implements IConnectionManager {
    public static final String ACTION_CONNECTION_SUCCESS = "action_connection_success";
    public static final String ACTION_CONNECTION_FAILED = "action_connection_failed";
    public static final String ACTION_DISCONNECTION = "action_disconnection";
    public static final String ACTION_READ_RESPONSE = "action_read_response";
    public static final String ACTION_WRITE_RESPONSE = "action_write_response";

    private ConnectionInfo mInfo;
    private volatile OkSocketOptions mOptions = OkSocketOptions.getDefault();
    private List<SocketActionAdapter> mReceivers = new CopyOnWriteArrayList<>();
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private PulseManager mPulseManager = new PulseManager();
    private ExecutorService mWriter = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "OkSocket-write");
        t.setDaemon(true);
        return t;
    });
    private volatile Socket mSocket;
    private boolean IsConnecting = false;

    public ConnectionManagerImpl(ConnectionInfo info) {
        mInfo = info;
    }

    @Override
    public void registerReceiver(SocketActionAdapter adapter) {
        if (!mReceivers.contains(adapter)) mReceivers.add(adapter);
    }

    @Override
    public void unRegisterReceiver(SocketActionAdapter adapter) {
        mReceivers.remove(adapter);
    }

    @Override
    public OkSocketOptions getOption() {
        return mOptions;
    }

    @Override
    public void option(OkSocketOptions options) {
        mOptions = options;
    }

    @Override
    public PulseManager getPulseManager() {
        return mPulseManager;
    }

    @Override
    public boolean isConnect() {
        Socket socket = mSocket;
        return socket != null && socket.isConnected() && !socket.isClosed();
    }

    @Override
    public synchronized void connect() {
        if (mSocket != null || IsConnecting) return;
        IsConnecting = true;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                Socket socket = new Socket();
                try {
                    socket.connect(new InetSocketAddress(mInfo.getIp(), mInfo.getPort()), mOptions.getConnectTimeoutSecond() * 1000);
                } catch (IOException e) {
                    close(socket);
                    synchronized (ConnectionManagerImpl.this) {
                        IsConnecting = false;
                    }
                    dispatch(ACTION_CONNECTION_FAILED, e, null, null);
                    return;
                }
                synchronized (ConnectionManagerImpl.this) {
                    mSocket = socket;
                    IsConnecting = false;
                }
                dispatch(ACTION_CONNECTION_SUCCESS, null, null, null);
                read(socket);
            }
        }, "OkSocket-read");
        t.setDaemon(true);
        t.start();
    }

    // Until the socket closes: a header of the protocol's length, then the body the header asks for.
    private void read(Socket socket) {
        try {
            InputStream in = socket.getInputStream();
            while (true) {
                IReaderProtocol protocol = mOptions.getReaderProtocol();
                byte[] head = readFully(in, protocol.getHeaderLength());
                // The byte order is always big-endian here, while the library passes the read byte
                // order set in its options (big-endian by default).
                byte[] body = readFully(in, protocol.getBodyLength(head, ByteOrder.BIG_ENDIAN));
                dispatch(ACTION_READ_RESPONSE, null, new OriginalData(head, body), null);
            }
        } catch (IOException e) {
            lost(socket, e);
        }
    }

    private static byte[] readFully(InputStream in, int len) throws IOException {
        // The library rejects a body longer than its maxReadDataMB setting, or a negative length,
        // and drops the connection; this stub checks neither before allocating.
        byte[] buf = new byte[len];
        int n = 0;
        while (n < len) {
            int r = in.read(buf, n, len - n);
            if (r < 0) throw new EOFException("closed by the peer");
            n += r;
        }
        return buf;
    }

    /** Sends parse() in pieces of writePackageBytes; reported once it is all written. */
    @Override
    public void send(final ISendable sendable) {
        final Socket socket = mSocket;
        if (socket == null) return;
        mWriter.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] data = sendable.parse();
                    OutputStream out = socket.getOutputStream();
                    int size = mOptions.getWritePackageBytes();
                    for (int i = 0; i < data.length; i += size) {
                        out.write(data, i, Math.min(size, data.length - i));
                    }
                    out.flush();
                    dispatch(ACTION_WRITE_RESPONSE, null, null, sendable);
                } catch (IOException e) {
                    lost(socket, e);
                }
            }
        });
    }

    @Override
    public void disconnect() {
        Socket socket = mSocket;
        if (socket != null) lost(socket, new IOException("disconnected by the app"));
    }

    // Reported once per socket, whoever notices first.
    private void lost(Socket socket, IOException e) {
        synchronized (this) {
            if (mSocket != socket) return;
            mSocket = null;
        }
        close(socket);
        // The library's default reconnection manager would then try to connect again; this stub
        // never reconnects, so the app must call connect() again itself.
        dispatch(ACTION_DISCONNECTION, e, null, null);
    }

    private static void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    private void dispatch(final String action, final Exception e, final OriginalData data, final ISendable sendable) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (SocketActionAdapter adapter : mReceivers) {
                    if (action.equals(ACTION_CONNECTION_SUCCESS)) adapter.onSocketConnectionSuccess(mInfo, action);
                    else if (action.equals(ACTION_CONNECTION_FAILED)) adapter.onSocketConnectionFailed(mInfo, action, e);
                    else if (action.equals(ACTION_DISCONNECTION)) adapter.onSocketDisconnection(mInfo, action, e);
                    else if (action.equals(ACTION_READ_RESPONSE)) adapter.onSocketReadResponse(mInfo, action, data);
                    else adapter.onSocketWriteResponse(mInfo, action, sendable);
                }
            }
        });
    }
}
