/*
 * Callback pair that reports when a thread, given by its id and name, starts and when it ends.
 */
package com.sydanor.app.BleOTA.Interface;

public interface OnThreadStateListener {

    void onStart(long threadId,String threadName);

    void onEnd(long threadId,String threadName);
}
