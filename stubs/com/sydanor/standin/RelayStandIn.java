// Stand-in for the cloud TCP relay that MainActivity.SendTcp talks to: a TCP server on 127.0.0.1. The app sends
// lines cmd=publish&device_id=<id>&topic=control_<id>&device_key=<key>&message=<json line>\r\n (the message's own
// CR LF makes an empty line after it); the relay hands the message to the registered Wi-Fi bulb stand-in with that
// id and key (in-process) and sends the bulb's reply back as device_id=<id>&message=<reply json>\r\n.
// Point the app at it with -Dsydanor.relay=127.0.0.1:PORT; tests use start(0) (returns the port), register, stop().
// The cloud stand-in joined to it (its mRelay) shows a Wi-Fi bulb online while isConnected.
package com.sydanor.standin;

import java.util.HashMap;
import java.util.Map;

public class RelayStandIn extends LineServer {

    private final Map<String, WifiBulbStandIn> mBulbs = new HashMap<>();  // device id -> bulb

    public synchronized void register(WifiBulbStandIn bulb) {
        mBulbs.put(bulb.getDeviceId(), bulb);
    }

    /** Whether the Wi-Fi bulb with this id is connected: registered and running. */
    public synchronized boolean isConnected(String devId) {
        WifiBulbStandIn bulb = mBulbs.get(devId);
        return bulb != null && bulb.isRunning();
    }

    /** The reply line (without CR LF) for one publish line, or null when no registered bulb takes it. */
    @Override
    protected String reply(String line) {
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
}
