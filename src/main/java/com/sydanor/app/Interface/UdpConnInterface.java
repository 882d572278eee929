/*
 * Callbacks for a UDP echo from an IP and for scan completion.
 */
package com.sydanor.app.Interface;

public interface UdpConnInterface {
    void recvUdpEcho(String ip);
    void scanDone(String s);
}
