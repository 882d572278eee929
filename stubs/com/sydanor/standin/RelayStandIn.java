// Stand-in for the cloud TCP relay that MainActivity.SendTcp talks to: a TCP server on 127.0.0.1. The app sends
// lines cmd=publish&device_id=<id>&topic=control_<id>&device_key=<key>&message=<json line>\r\n (the message's own
// CR LF makes an empty line after it); the relay hands the message to the registered Wi-Fi bulb stand-in with that
// id and key (in-process) and sends the bulb's reply back as device_id=<id>&message=<reply json>\r\n.
// Point the app at it with -Dsydanor.relay=127.0.0.1:PORT; tests use start(0) (returns the port), register, stop().
package com.sydanor.standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RelayStandIn {

    private final Map<String, WifiBulbStandIn> mBulbs = new HashMap<>();  // device id -> bulb
    private final List<Socket> mClients = new ArrayList<>();
    private ServerSocket mServer;

    public synchronized void register(WifiBulbStandIn bulb) {
        mBulbs.put(bulb.getDeviceId(), bulb);
    }

    /** Binds 127.0.0.1:port (0 = any free port), accepts connections on a thread of its own, returns the port. */
    public int start(int port) throws IOException {
        mServer = new ServerSocket(port, 8, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(this::acceptLoop, "relay");
        accept.setDaemon(true);
        accept.start();
        return mServer.getLocalPort();
    }

    public void stop() {
        try {
            mServer.close();
        } catch (IOException ignored) {
        }
        synchronized (mClients) {
            for (Socket s : mClients) {
                try {
                    s.close();
                } catch (IOException ignored) {
                }
            }
            mClients.clear();
        }
    }

    /** The reply line (without CR LF) for one publish line, or null when no registered bulb takes it. */
    String relay(String line) {
        int at = line.indexOf("&message=");
        if (!line.startsWith("cmd=publish&") || at < 0) return null;
        String devId = null, key = null;
        for (String part : line.substring(0, at).split("&")) {
            if (part.startsWith("device_id=")) devId = part.substring(10);
            if (part.startsWith("device_key=")) key = part.substring(11);
        }
        WifiBulbStandIn bulb;
        synchronized (this) {
            bulb = devId == null ? null : mBulbs.get(devId);
        }
        if (bulb == null || !bulb.getDeviceKey().equals(key)) {
            System.out.println("[relay] no device " + devId + " with that key");
            return null;
        }
        return "device_id=" + devId + "&message=" + bulb.answer(line.substring(at + 9).trim());
    }

    private void acceptLoop() {
        while (!mServer.isClosed()) {
            try {
                Socket s = mServer.accept();
                synchronized (mClients) {
                    mClients.add(s);
                }
                Thread t = new Thread(() -> serve(s), "relay-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = s.getOutputStream();
            String line;
            while ((line = in.readLine()) != null) {
                if (line.trim().isEmpty()) continue;
                String reply = relay(line.trim());
                if (reply == null) continue;
                out.write((reply + "\r\n").getBytes(StandardCharsets.US_ASCII));
                out.flush();
            }
        } catch (IOException ignored) {
        } finally {
            try {
                s.close();
            } catch (IOException ignored) {
            }
            synchronized (mClients) {
                mClients.remove(s);
            }
        }
    }
}
