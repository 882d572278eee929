// Part of the stand-ins: a line-based TCP server on 127.0.0.1, one thread per connection, that answers each
// non-empty line it reads with the line reply() gives (none when it gives null). The Wi-Fi bulb and the cloud
// relay stand-ins are built on it.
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
import java.util.List;

public abstract class LineServer {

    private final List<Socket> mClients = new ArrayList<>();
    private ServerSocket mServer;

    /** The reply line (without CR LF) to one line read, or null for no reply. */
    protected abstract String reply(String line);

    /** Binds 127.0.0.1:port (0 = any free port), accepts connections on a thread of its own, returns the port. */
    public int start(int port) throws IOException {
        mServer = new ServerSocket(port, 8, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(this::acceptLoop, getClass().getSimpleName());
        accept.setDaemon(true);
        accept.start();
        return mServer.getLocalPort();
    }

    /** The bound port, 0 before start. */
    public int getPort() {
        return mServer != null ? mServer.getLocalPort() : 0;
    }

    /** Started and not stopped. */
    public boolean isRunning() {
        return mServer != null && !mServer.isClosed();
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

    private void acceptLoop() {
        while (!mServer.isClosed()) {
            try {
                Socket s = mServer.accept();
                synchronized (mClients) {
                    mClients.add(s);
                }
                Thread t = new Thread(() -> serve(s), getClass().getSimpleName() + "-conn");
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
                String reply = reply(line.trim());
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
