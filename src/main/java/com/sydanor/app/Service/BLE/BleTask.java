/*
 * Runnable with an empty constructor and a run method that does nothing.
 */
package com.sydanor.app.Service.BLE;

//【蓝牙任务】

public class BleTask implements Runnable {


    public BleTask( ) {

    }

    @Override
    public void run() {
    }
}
