/*
 * Owns one UDP socket bound to the port, and only this thread touches it. Other threads hand it
 * text through mSendQueue. Each loop pass first drains the queue, then waits up to 100 ms for a
 * single datagram. Any datagram other than the ping text counts as a device reply: its sender IP
 * is recorded and reported.
 */
package com.sydanor.app.Network;

import com.sydanor.app.Global.Constants;
import com.sydanor.app.Interface.UdpConnInterface;
import com.sydanor.app.Utils.MyLogUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.LinkedHashSet;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 局域网 UDP 线程: 在 port 上收发. udpStartScanning 广播一次 Constants.UDP_CMD_PING,
 * 每个回复的设备 IP 交给 recvUdpEcho; setStop 结束线程, 结束时 scanDone 收到回复过的全部 IP (逗号分隔).
 * 发送都在本线程里做. 目标地址可由 sydanor.udp (host 或 host:port) 指定, 默认广播到 255.255.255.255:port.
 */
public class UdpConnection extends Thread {

    private static final String DEFAULT_HOST = "255.255.255.255";

    private int mPort;
    private UdpConnInterface mCallback;
    /**
     * Volatile so setStop from another thread is seen here; it is checked once per pass, so
     * stopping can take up to one 100 ms receive timeout.
     */
    private volatile boolean mStop = false;
    /**
     * Thread-safe hand-off from callers; messages queued before the thread starts are sent on its
     * first pass.
     */
    private LinkedBlockingQueue<String> mSendQueue = new LinkedBlockingQueue<>();
    /**
     * Used only on this thread. Insertion order is kept and repeat replies from one IP are stored
     * once, so scanDone lists each device once, in first-reply order.
     */
    private LinkedHashSet<String> mEchoIps = new LinkedHashSet<>();

    public UdpConnection(int port, UdpConnInterface callback) {
        mPort = port;
        mCallback = callback;
    }

    /**
     * 扫描: 发一次 ping
     */
    public void udpStartScanning() {
        udpSend(Constants.UDP_CMD_PING);
    }

    public void udpSend(String msg) {
        mSendQueue.offer(msg);
    }

    public void setStop() {
        mStop = true;
    }

    @Override
    public void run() {
        String target = System.getProperty("sydanor.udp", DEFAULT_HOST + ":" + mPort);
        int colon = target.lastIndexOf(':');
        String host = colon < 0 ? target : target.substring(0, colon);
        int port = colon < 0 ? mPort : Integer.parseInt(target.substring(colon + 1));
        Charset utf8 = Charset.forName("utf-8");
        DatagramSocket socket = null;
        try {
            // Created unbound so SO_REUSEADDR can be set before bind, which lets another socket
            // share the same port.
            socket = new DatagramSocket(null);
            socket.setReuseAddress(true);
            socket.setBroadcast(true);
            // The short timeout keeps receive from blocking, so queued sends and the stop flag are
            // checked often.
            socket.setSoTimeout(100);
            socket.bind(new InetSocketAddress(mPort));
            InetAddress address = InetAddress.getByName(host);
            // A single buffer is reused for every receive; datagrams longer than 1024 bytes are
            // cut off.
            byte[] buf = new byte[1024];
            while (!mStop) {
                String msg;
                while ((msg = mSendQueue.poll()) != null) {
                    byte[] data = msg.getBytes(utf8);
                    socket.send(new DatagramPacket(data, data.length, address, port));
                }
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                try {
                    socket.receive(packet);
                } catch (SocketTimeoutException e) {
                    // On a timeout, go straight back to sending and checking the stop flag.
                    continue;
                }
                // Only the received length is decoded, because the reused buffer still holds older
                // bytes past it.
                String text = new String(packet.getData(), 0, packet.getLength(), utf8);
                // 自己(或别的手机)发出的 ping 不是设备的回复
                if (text.equals(Constants.UDP_CMD_PING)) {
                    continue;
                }
                // The device is identified by the sender address, not by the reply text.
                String ip = packet.getAddress().getHostAddress();
                MyLogUtil.e(MyLogUtil.NET, "【Udp】 " + ip + " : " + text);
                mEchoIps.add(ip);
                if (mCallback != null) {
                    mCallback.recvUdpEcho(ip);
                }
            }
        } catch (IOException e) {
            // Any other I/O error ends the loop, but scanDone below still runs.
            MyLogUtil.e(MyLogUtil.NET, "【Udp】 " + e);
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
        if (mCallback != null) {
            // Called after the socket is closed; the string is empty when nothing replied.
            mCallback.scanDone(android.text.TextUtils.join(",", mEchoIps));
        }
    }
}
