/*
 * Pairs an int on/off value with an online flag, both public and set at construction.
 */
package com.sydanor.app.Bean;

public class DevSimpleState {
    public int mTurnOn;
    public boolean mOnline;

    public DevSimpleState(int turnOn, boolean online) {
        mTurnOn = turnOn;
        mOnline = online;
    }
}
