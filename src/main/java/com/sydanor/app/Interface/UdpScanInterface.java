/*
 * Single callback signalling that a UDP scan finished, with a string result.
 */
package com.sydanor.app.Interface;

public interface UdpScanInterface {
    void scanDone(String s);
}
