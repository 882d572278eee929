// Stand-in for a Wi-Fi bulb: a TCP server on 127.0.0.1 speaking the app's JSON lines. In: {"cmd":n,"pv":0,
// "sn":"..","msg":{..}}\r\n; out: {"cmd":n,"res":0,"msg":{..}}\r\n (ASCII). cmd 0 device info, 1 provisioning
// (ssid, passwd, user_token: the bulb then binds itself on the cloud stand-in with its loopback address and
// port), 2 get attributes, 3 set attributes (dpId -> value; "1" is on/off 0/255), 4 unbind, 5 firmware upgrade
// (url, fs, sv: it fetches the file from the loopback url; msg.state 5 when it got fs bytes and now runs sv,
// else 6). The cloud relay (RelayStandIn) hands it lines in-process through answer(line).
// Tests: new WifiBulbStandIn(id, pid, key), start(0) (returns the port), setCloud / bindTo, getAttr, isOn,
// isBound, getReceived, stop().
package com.sydanor.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WifiBulbStandIn extends LineServer {

    private static final int MAX_LINES = 200;   // received lines kept for tests
    private static final String SOFT_VER = "1.0.0";

    private final String mDeviceId;
    private final String mProductId;
    private final String mDeviceKey;
    private final Map<String, Object> mAttrs = new LinkedHashMap<>();  // dpId -> value
    private final List<String> mReceived = new ArrayList<>();
    private CloudStandIn mCloud;
    private String mSsid;
    private String mSoftVer = SOFT_VER;
    private boolean mBound;

    /** deviceId as the cloud keeps it (lower-case hex), productId a Wi-Fi model of cloud.json (e.g. w5501a). */
    public WifiBulbStandIn(String deviceId, String productId, String deviceKey) {
        mDeviceId = deviceId.toLowerCase();
        mProductId = productId;
        mDeviceKey = deviceKey;
        // switch, mode, warm/cold, brightness, chroma, saturation (the keys the panel sends)
        mAttrs.put("1", 255);
        mAttrs.put("2", 0);
        mAttrs.put("3", 0);
        mAttrs.put("4", 100);
        mAttrs.put("5", 0);
        mAttrs.put("6", 0);
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getDeviceKey() {
        return mDeviceKey;
    }

    /** The cloud stand-in a provisioning line (cmd 1) binds this bulb on. */
    public synchronized void setCloud(CloudStandIn cloud) {
        mCloud = cloud;
    }

    /** Binds this bulb now to a user of the cloud (mail or token), as after provisioning. */
    public synchronized void bindTo(CloudStandIn cloud, String user) {
        mCloud = cloud;
        bind(user);
    }

    public synchronized Object getAttr(int dpId) {
        return mAttrs.get(String.valueOf(dpId));
    }

    public synchronized boolean isOn() {
        Object on = mAttrs.get("1");
        return on instanceof Number && ((Number) on).intValue() != 0;
    }

    /** Bound by provisioning or bindTo, and not unbound since (cmd 4). */
    public synchronized boolean isBound() {
        return mBound;
    }

    /** The Wi-Fi name the last provisioning line gave, or null. */
    public synchronized String getSsid() {
        return mSsid;
    }

    /** The lines received so far (the last MAX_LINES), without their CR LF. */
    public synchronized List<String> getReceived() {
        return new ArrayList<>(mReceived);
    }

    /** Handles one line from the app and returns the reply line (without CR LF). */
    @Override
    protected String reply(String line) {
        return answer(line);
    }

    public synchronized String answer(String line) {
        mReceived.add(line);
        if (mReceived.size() > MAX_LINES) mReceived.remove(0);
        int cmd = -1;
        JSONObject reply = new JSONObject(true);
        JSONObject msg = new JSONObject(true);
        int res = 0;
        try {
            JSONObject in = JSON.parseObject(line);
            cmd = in.getIntValue("cmd");
            JSONObject inMsg = in.getJSONObject("msg");
            if (inMsg == null) inMsg = new JSONObject();
            System.out.println("[bulb " + mDeviceId + "] cmd " + cmd);
            switch (cmd) {
                case 0:
                    msg.put("did", mDeviceId);
                    msg.put("dtp", "00");
                    msg.put("pid", mProductId);
                    msg.put("mac", mac());
                    msg.put("ip", "127.0.0.1");
                    msg.put("rssi", -45);
                    msg.put("sv", mSoftVer);
                    msg.put("hv", "1.0");
                    break;
                case 1:
                    mSsid = inMsg.getString("ssid");
                    if (mCloud == null || inMsg.getString("user_token") == null) {
                        res = 1;
                    } else {
                        bind(inMsg.getString("user_token"));
                        msg.put("did", mDeviceId);
                    }
                    break;
                case 2: {
                    JSONObject data = new JSONObject(true);
                    JSONArray attr = inMsg.getJSONArray("attr");
                    for (Map.Entry<String, Object> e : mAttrs.entrySet()) {
                        if (attr == null || attr.contains(Integer.valueOf(e.getKey())) || attr.contains(e.getKey())) {
                            data.put(e.getKey(), e.getValue());
                        }
                    }
                    msg.put("data", data);
                    break;
                }
                case 3: {
                    JSONObject data = new JSONObject(true);
                    JSONObject set = inMsg.getJSONObject("data");
                    if (set != null) {
                        for (Map.Entry<String, Object> e : set.entrySet()) {
                            mAttrs.put(e.getKey(), e.getValue());
                            data.put(e.getKey(), e.getValue());
                        }
                    }
                    msg.put("data", data);
                    break;
                }
                case 4:
                    mBound = false;
                    break;
                case 5: {
                    boolean ok = fetch(inMsg.getString("url")) == inMsg.getIntValue("fs");
                    if (ok) mSoftVer = inMsg.getString("sv");
                    msg.put("state", ok ? 5 : 6);
                    break;
                }
                default:
                    res = 1;
            }
        } catch (RuntimeException e) {
            System.out.println("[bulb " + mDeviceId + "] bad line: " + e);
            res = 1;
        }
        reply.put("cmd", cmd);
        reply.put("res", res);
        reply.put("msg", msg);
        return JSON.toJSONString(reply, SerializerFeature.BrowserCompatible);
    }

    private void bind(String user) {
        JSONObject device = new JSONObject(true);
        device.put("device_id", mDeviceId);
        device.put("device_product_id", mProductId);
        device.put("device_key", mDeviceKey);
        device.put("firmware_version", mSoftVer);
        device.put("ip", "127.0.0.1");
        device.put("port", getPort());
        mCloud.addDevice(user, device);
        mBound = true;
    }

    /** Bytes read from a loopback http url, -1 when it cannot be read. */
    private static int fetch(String url) {
        try {
            URL u = new URL(url);
            if (!"127.0.0.1".equals(u.getHost())) return -1;
            try (InputStream in = u.openStream()) {
                return in.readAllBytes().length;
            }
        } catch (IOException | RuntimeException e) {
            return -1;
        }
    }

    private String mac() {
        int h = mDeviceId.hashCode();
        return String.format("02:00:%02X:%02X:%02X:%02X", (h >> 24) & 255, (h >> 16) & 255, (h >> 8) & 255, h & 255);
    }
}
