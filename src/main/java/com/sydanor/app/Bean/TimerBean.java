/*
 * Holds a timer's enable flag, loop state and timestamp as ints, passed to the constructor in
 * reverse of their declaration order.
 */
package com.sydanor.app.Bean;

public class TimerBean {
    public int mTimestamp;
    public int mLoopState;
    public int mEnable;

    public TimerBean(int enable, int loopState, int timestamp) {
        mEnable = enable;
        mLoopState = loopState;
        mTimestamp = timestamp;
    }
}
