/*
 * Holds a host address string and an int port, with no range check on the port.
 */
package com.sydanor.app.Bean;

public class HostBean {
    public String mHostIp;
    public int mPort;

    public HostBean(String mHostIp, int mPort) {
        this.mHostIp = mHostIp;
        this.mPort = mPort;
    }
}
