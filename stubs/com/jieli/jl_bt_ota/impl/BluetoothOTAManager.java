// Stand-in for the OTA SDK's OTA manager (com.jieli.jl_bt_ota): a small replacement, plain, for the
// project's BleOTA.OTAManager. startOTA reads the firmware file and hands it, packet by packet, to the
// subclass's sendDataToDevice; start, progress, stop, cancel and errors reach the IUpgradeCallback on
// the main thread.
package com.jieli.jl_bt_ota.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jieli.jl_bt_ota.interfaces.IUpgradeCallback;
import com.jieli.jl_bt_ota.model.base.BaseError;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

public abstract class BluetoothOTAManager {
    public static final int ERROR_READ_FILE = 1;
    public static final int ERROR_SEND_DATA = 2;
    private static final int PACKET_SIZE = 20;

    protected final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile Thread mOtaThread;
    private volatile boolean mCancel;

    public BluetoothOTAManager(Context context) {
        mContext = context;
    }

    /** Sends one packet of the firmware to the device; false when it could not be sent. */
    public abstract boolean sendDataToDevice(byte[] data);

    public boolean isOTA() {
        return mOtaThread != null;
    }

    /**
     * The stub pushes the whole file to sendDataToDevice in fixed 20-byte packets, in order, and
     * never calls onNeedReconnect, whereas the SDK exchanges commands with the device during the
     * upgrade.
     */
    public void startOTA(final String firmwarePath, final IUpgradeCallback callback) {
        mCancel = false;
        mOtaThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] firmware;
                    try {
                        firmware = Files.readAllBytes(new File(firmwarePath).toPath());
                    } catch (IOException e) {
                        postError(callback, ERROR_READ_FILE, "read firmware failed: " + e.getMessage());
                        return;
                    }
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onStartOTA();
                        }
                    });
                    int lastPercent = -1;
                    for (int off = 0; off < firmware.length; off += PACKET_SIZE) {
                        if (mCancel) {
                            mMainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onCancelOTA();
                                }
                            });
                            return;
                        }
                        int end = Math.min(off + PACKET_SIZE, firmware.length);
                        if (!sendDataToDevice(Arrays.copyOfRange(firmware, off, end))) {
                            postError(callback, ERROR_SEND_DATA, "send firmware failed at " + off);
                            return;
                        }
                        final int percent = (int) (end * 100L / firmware.length);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            mMainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onProgress(0, percent);
                                }
                            });
                        }
                    }
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onStopOTA();
                        }
                    });
                } finally {
                    mOtaThread = null;
                }
            }
        }, "BluetoothOTAManager");
        mOtaThread.start();
    }

    public void cancelOTA() {
        mCancel = true;
    }

    /**
     * Here release only cancels a running upgrade, while the SDK's release also frees the
     * manager's own resources.
     */
    public void release() {
        cancelOTA();
    }

    private void postError(final IUpgradeCallback callback, final int code, final String message) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(new BaseError(code, message));
            }
        });
    }
}
