// Stand-in for the OTA SDK's IUpgradeCallback (com.jieli.jl_bt_ota): a small replacement written from
// this project's callers. BluetoothOTAManager calls it on the main thread.
package com.jieli.jl_bt_ota.interfaces;

import com.jieli.jl_bt_ota.model.base.BaseError;

public interface IUpgradeCallback {
    void onStartOTA();

    void onNeedReconnect(String addr);

    /** percent: 0..100 of the firmware sent. */
    void onProgress(int type, float percent);

    void onStopOTA();

    void onCancelOTA();

    void onError(BaseError error);
}
