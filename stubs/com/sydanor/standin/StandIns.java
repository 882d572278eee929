// Starts the stand-ins on their own, on loopback: the cloud API (CloudStandIn) with a demo account signed up
// through its own API, one Wi-Fi bulb (WifiBulbStandIn) bound to that account, and the cloud relay
// (RelayStandIn) that reaches the bulb. Prints the ports and the settings that point the app at them.
package com.sydanor.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class StandIns {

    public static final String DEMO_MAIL = "demo@local.test";
    public static final String DEMO_PASSWD = "demo1234";

    public static void main(String[] args) throws IOException {
        CloudStandIn cloud = new CloudStandIn();
        int cloudPort = cloud.start(0);
        String base = "http://127.0.0.1:" + cloudPort;
        JSONObject p = new JSONObject(true);
        p.put("mail", DEMO_MAIL);
        post(base + "/api/app/user/register/code", p);
        p.put("passwd", DEMO_PASSWD);
        p.put("code", cloud.getCode(DEMO_MAIL));
        post(base + "/api/app/user/register", p);

        WifiBulbStandIn bulb = new WifiBulbStandIn("0100a1b2c3d4e5f60001", "w5501a", "k0001");
        int bulbPort = bulb.start(0);
        bulb.bindTo(cloud, DEMO_MAIL);

        RelayStandIn relay = new RelayStandIn();
        relay.register(bulb);
        cloud.mRelay = relay;
        int relayPort = relay.start(0);

        System.out.println("[stand-ins] cloud http://127.0.0.1:" + cloudPort + ", account " + DEMO_MAIL + " / " + DEMO_PASSWD);
        System.out.println("[stand-ins] Wi-Fi bulb " + bulb.getDeviceId() + " on 127.0.0.1:" + bulbPort);
        System.out.println("[stand-ins] relay on 127.0.0.1:" + relayPort);
        System.out.println("[stand-ins] app: -Dsydanor.api=" + base + " -Dsydanor.relay=127.0.0.1:" + relayPort);
    }

    private static void post(String url, JSONObject body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(JSON.toJSONString(body).getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            in.readAllBytes();
        }
    }
}
