/*
 * Reduces a host or URL to its host name and tests reachability once.
 */
package com.sydanor.app.Utils;

import android.net.Uri;

import java.net.InetAddress;

/**
 * 检测服务器是否可达
 */
public class Ping {

    /**
     * host 可以是主机名、IP，或带 scheme 的地址（如 SplashActivity.HTTP_SERVER），
     * 取出主机后在 3 秒内探测一次。
     */
    public static boolean ping1(String host) throws Exception {
        String h = Uri.parse(host).getHost();
        if (h == null) {
            h = host;
        }
        // A failed name lookup throws to the caller; otherwise it waits at most 3000 ms for a
        // reply.
        return InetAddress.getByName(h).isReachable(3000);
    }
}
