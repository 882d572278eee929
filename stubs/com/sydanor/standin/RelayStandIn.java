// Stand-in for the cloud TCP relay that MainActivity.SendTcp talks to: a TCP server on 127.0.0.1. The app sends
// lines cmd=publish&device_id=<id>&topic=control_<id>&device_key=<key>&message=<json line>\r\n (the message's own
// CR LF makes an empty line after it); the relay hands the message to the registered Wi-Fi bulb stand-in with that
// id and key (in-process) and sends the bulb's reply back as device_id=<id>&message=<reply json>\r\n. A message
// for a group (its id and key as the cloud stand-in gives them) goes to each of its bulbs, each replying a line.
// Point the app at it with -Dsydanor.relay=127.0.0.1:PORT; tests use start(0) (returns the port), register, stop().
// The cloud stand-in joined to it (its mRelay) shows a Wi-Fi bulb online while isConnected.
package com.sydanor.standin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RelayStandIn extends LineServer {

    private final Map<String, WifiBulbStandIn> mBulbs = new HashMap<>();  // device id -> bulb
    private final CloudStandIn mCloud;  // knows the groups

    public RelayStandIn(CloudStandIn cloud) {
        mCloud = cloud;
        cloud.mRelay = this;
    }

    public synchronized void register(WifiBulbStandIn bulb) {
        mBulbs.put(bulb.getDeviceId(), bulb);
    }

    /** Whether the Wi-Fi bulb with this id is connected: registered and running. */
    public synchronized boolean isConnected(String devId) {
        WifiBulbStandIn bulb = mBulbs.get(devId);
        return bulb != null && bulb.isRunning();
    }

    /** The reply lines (without the last CR LF) for one publish line, or null when no registered bulb takes it. */
    @Override
    protected String reply(String line) {
        int at = line.indexOf("&message=");
        if (!line.startsWith("cmd=publish&") || at < 0) return null;
        String devId = null, key = null;
        for (String part : line.substring(0, at).split("&")) {
            if (part.startsWith("device_id=")) devId = part.substring(10);
            if (part.startsWith("device_key=")) key = part.substring(11);
        }
        String message = line.substring(at + 9).trim();
        List<String> members = devId == null ? null : mCloud.getGroupDevices(devId, key);
        if (members == null) return answer(devId, key, message);
        String replies = null;
        for (String id : members) {
            String reply = answer(id, null, message);
            if (reply != null) replies = replies == null ? reply : replies + "\r\n" + reply;
        }
        return replies;
    }

    /** The bulb's reply line to a message, or null when no bulb with this id (and key, unless null) is registered. */
    private String answer(String devId, String key, String message) {
        WifiBulbStandIn bulb;
        synchronized (this) {
            bulb = devId == null ? null : mBulbs.get(devId);
        }
        if (bulb == null || key != null && !bulb.getDeviceKey().equals(key)) {
            System.out.println("[relay] no device " + devId + " with that key");
            return null;
        }
        return "device_id=" + devId + "&message=" + bulb.answer(message);
    }
}
