/*
 * Sends commands as non-connectable BLE advertisements that carry manufacturer data under id
 * 0x111A. StartOTP builds a packet into the shared advertiseData field and releases a semaphore
 * permit. One background thread, started by the private constructor of the singleton, waits on
 * that permit and advertises the newest packet for up to two seconds or until another permit
 * appears, then stops and waits again. The advertiser is fetched lazily in initializeBle and
 * cleared on errors or reset, so the next StartOTP fetches it again. An event id counter shared by
 * buildAdvertiseData and getEventId tags the packets.
 */
package com.sydanor.app.Service.BLE;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.os.Build;

import com.sydanor.app.Bean.AdvData;
import com.sydanor.app.Global.GlobalApplication;
import com.sydanor.app.R;
import com.sydanor.app.Utils.MyLogUtil;
import com.sydanor.app.Utils.ToastUtil;

import java.util.Arrays;
import java.util.concurrent.Semaphore;

import pers.julio.notepad.SuperUtils.Conversion;

public class OTPHelper {
    public static String TAG = "【OTP】";
    /**
     * Volatile together with the double-checked lock in getInstance, so the constructor, and with
     * it the worker thread, runs once.
     */
    private static volatile OTPHelper mOTPHelper = null;

    private Context mContext;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothLeAdvertiser mBluetoothLeAdvertiser;
    private AdvertiseSettings settings;
    private AdvertiseData advertiseData;
    /**
     * Starts with zero permits. Each StartOTP adds one and the worker consumes one per advertising
     * round, so the permits count pending requests.
     */
    private Semaphore semaphore;
    private int lastGroupId;
    private byte[] lastUserDef;

    /**
     * Shared by buildAdvertiseData, which wraps it at 255, and getEventId, which does not.
     */
    private int eventId = 0;

    private boolean showLog = true;

    public static OTPHelper getInstance() {
        if (mOTPHelper == null) {
            synchronized (OTPHelper.class) {//保证异步处理安全操作
                if (mOTPHelper == null) {
                    mOTPHelper = new OTPHelper();
                }
            }
        }
        return mOTPHelper;
    }

    private OTPHelper() {
        mContext = GlobalApplication.getContext();
        bluetoothAdapter = ((BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();

        // enable() only requests the adapter to turn on and returns at once, so the advertiser may
        // still be missing right after construction; initializeBle retries on each StartOTP.
        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
        }

        // Built once and reused for every advertisement.
        settings = buildAdvertiseSettings();
        semaphore = new Semaphore(0);

        // Worker: advertises each queued packet for up to 2 s, or until a newer one arrives
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        // Blocks until StartOTP releases a permit. If several calls land during
                        // one round, the loop runs that many more times, and each run reads
                        // whatever advertiseData is newest.
                        semaphore.acquire();

                        AdvertiseData data = advertiseData;

                        // Reads the payload back from the built packet under the same 0x111A key
                        // that buildAdvertiseData uses, then renders it as hex for logging.
                        byte[] Bytes = (byte[]) advertiseData.getManufacturerSpecificData().get(0x111A, null);//0x111A
                        String BytesStr = Conversion.Bytes2StrHex(Bytes);

                        // Characters 16–18 of the hex string are logged as the event id and 18–20
                        // as the command. The data must encode to at least 20 characters, because
                        // a shorter string throws out of run and the catches below handle only
                        // interruption and IllegalStateException.
                        String EI_str = BytesStr.substring(16, 18);
                        String EC_str = BytesStr.substring(18, 20);

                        String data_str = BytesStr.substring(18, BytesStr.length());
                        if (showLog) {
                            MyLogUtil.e(TAG, "=== 待发数据包: EventId:" + EI_str + ", Cmd:" + EC_str + " ==== " + data_str);
                        }

                        if (mBluetoothLeAdvertiser != null) {
                            mBluetoothLeAdvertiser.startAdvertising(settings, data, mAdvertiseCallback);
                        }

                        if (showLog) {
                            // Converts the two hex digits back to decimal for the log, so 0A
                            // becomes 10.
                            MyLogUtil.e(TAG, "=== 指令已发出: EventId: " + Long.parseLong(EI_str, 16) + "\n     -------------------------------------------------------");
                        }

                        // Keeps the packet on air for at most 20 × 100 ms = 2 s. On each tick it
                        // checks whether a newer StartOTP has released a permit, and it ends the
                        // round early so the new packet follows within about 100 ms.
                        for (int i = 0; i < 20; i++) {
                            Thread.sleep(100);
                            int N = semaphore.availablePermits();
                            if (N >= 1) {
                                break;
                            }
                        }

                        // Stopping before the next acquire keeps at most one advertisement from
                        // this class running. The same callback object identifies which
                        // advertisement to stop.
                        if (mBluetoothLeAdvertiser != null) {
                            mBluetoothLeAdvertiser.stopAdvertising(mAdvertiseCallback);
                        }
                    } catch (InterruptedException e) {
                        // An interrupt ends the round with a toast and drops the advertiser. The
                        // loop keeps running and waits for the next permit.
                        ToastUtil.showToast(mContext, mContext.getString(R.string.action_failed) + ": " + mContext.getString(R.string.BT_Adapter_is_not_turned_ON));
                        mBluetoothLeAdvertiser = null;
                    } catch (IllegalStateException e) {
                        MyLogUtil.e(TAG, "Advertise: " + e.toString());
                        // Adapter is off. Dropping the advertiser makes the next StartOTP run initializeBle again.
                        mBluetoothLeAdvertiser = null;
                    }
                }
            }
        }).start();
    }

    public void reset() {
        // Makes initializeBle fetch a new advertiser on the next StartOTP.
        mBluetoothLeAdvertiser = null;
    }

    public void StartOTP(byte[] userDefine, int GroupId, boolean newID) {
        // When no advertiser can be obtained, the method returns before building anything, so no
        // packet is queued and eventId does not move.
        if (!initializeBle()) {
            return;
        }

        try {
            // The new packet is published before the permit is released, so the worker's next
            // round picks it up. A round still in progress notices the extra permit within 100 ms.
            advertiseData = buildAdvertiseData(userDefine, GroupId, newID);

            if (mBluetoothLeAdvertiser != null) {
                semaphore.release();
                if (showLog) {
                    MyLogUtil.e(TAG, "=== 触发广播。。。");
                }
            }
        } catch (IllegalStateException e) {
            ToastUtil.showToast(mContext, mContext.getString(R.string.action_failed) + ": " + mContext.getString(R.string.BT_Adapter_is_not_turned_ON));
            mBluetoothLeAdvertiser = null;
        } catch (Exception e) {
            MyLogUtil.e(TAG, "StartOTP_Exec: " + e.toString());
        }
    }

    /**
     * Set at construction, so a missing advertiser within the first 5 s shows no toast. After
     * that, the toast appears at most once per 5 s: failures at 6 s and 8 s after the last toast
     * give one toast, at 6 s.
     */
    private long LastCheckTime = System.currentTimeMillis();

    private boolean initializeBle() {
        // A cached advertiser skips all checks. It is cleared only by reset or by the error paths.
        if (mBluetoothLeAdvertiser != null) {
            return true;
        }

        MyLogUtil.e(TAG, "============= 蓝牙相关 初始化 =============");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }

        BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            MyLogUtil.e(TAG, "---------------- 初始化 失败_1: BluetoothManager ----------------");
            return false;
        }

        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            MyLogUtil.e(TAG, "---------------- 初始化 失败_2: BluetoothAdapter ----------------");
            return false;
        }

        // Returns null while Bluetooth is off or when the device does not support LE advertising.
        mBluetoothLeAdvertiser = bluetoothAdapter.getBluetoothLeAdvertiser();
        if (mBluetoothLeAdvertiser == null) {
            MyLogUtil.e(TAG, "---------------- 初始化 失败_3: BluetoothLeAdvertiser ----------------");

            long diff = System.currentTimeMillis() - LastCheckTime;
            if (diff > 5000) {
                ToastUtil.showToast(mContext, mContext.getString(R.string.BT_Adapter_is_not_turned_ON));
                LastCheckTime = System.currentTimeMillis();
            }
            return false;
        }

        MyLogUtil.e(TAG, "============= 蓝牙 初始化 成功 =============");
        return true;
    }

    private AdvertiseSettings buildAdvertiseSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AdvertiseSettings.Builder settingsBuilder = new AdvertiseSettings.Builder();
            settingsBuilder.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY);
            settingsBuilder.setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH);
            settingsBuilder.setConnectable(false);
            settingsBuilder.setTimeout(0);//一直发送广播
            return settingsBuilder.build();
        }
        // Reached only below Lollipop, where initializeBle already returns false, so these null
        // settings never reach startAdvertising.
        return null;
    }

    /**
     * One instance is passed to both startAdvertising and stopAdvertising; the platform matches
     * the advertisement to stop by this callback.
     */
    private AdvertiseCallback mAdvertiseCallback = new AdvertiseCallback() {
        @Override
        public void onStartFailure(int errorCode) {
            super.onStartFailure(errorCode);
            if (showLog) {
                MyLogUtil.e(TAG, "============= 广播 失败 =============");
            }
        }

        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            super.onStartSuccess(settingsInEffect);
        }
    };

    protected AdvertiseData buildAdvertiseData(byte[] userDefine, int GroupId, boolean newID) {
        AdvertiseData.Builder DataBuilder = new AdvertiseData.Builder();

        // Wraps before the increment. At 254 a new id gives 255; the next call resets to 0 and
        // then increments to 1, so newID packets carry 1..255. Without newID the current value is
        // reused, possibly 0 after a wrap, so a resend keeps its id.
        if (eventId >= 255) eventId = 0;
        int eventId_tmp = eventId;
        if (newID) {
            eventId = eventId_tmp = eventId + 1;
        }

        AdvData advData = new AdvData(GroupId, eventId_tmp);
        advData.userDefine = userDefine;

        // Leaves out the TX power field, leaving more room in the advertisement for the
        // manufacturer data.
        DataBuilder.setIncludeTxPowerLevel(false);
        // The payload bytes come from AdvData and sit under manufacturer id 0x111A, the key the
        // worker reads back.
        DataBuilder.addManufacturerData(0x111A, advData.generateArray());

        return DataBuilder.build();
    }

    private int mReSendNum = 0;
    /**
     * Stops the current advertisement through the shared callback.
     */
    private Runnable stopTask = new Runnable() {
        @Override
        public void run() {
            if (mBluetoothLeAdvertiser != null) {
                mBluetoothLeAdvertiser.stopAdvertising(mAdvertiseCallback);
            }
        }
    };

    /**
     * Advances the event id when the group or user data differs from the last call
     * and returns the previous id.
     */
    public int getEventId(byte[] userDef, int groupId) {
        int ev;

        // Advances only when the group or the bytes differ from the last call, with bytes compared
        // by content through Arrays.equals. A null lastUserDef makes the first call advance even
        // for group 0. Example: the first call moves eventId from 0 to 1 and returns 0; the same
        // call again returns 0; new data moves it to 2 and returns 1.
        if (lastGroupId == groupId && lastUserDef != null) {
            boolean eq = Arrays.equals(lastUserDef, userDef);
            if (eq) {
                ev = eventId;
            } else {
                lastGroupId = groupId;
                lastUserDef = userDef;
                eventId += 1;
                ev = eventId;
            }
        } else {
            lastGroupId = groupId;
            // The caller's array reference is kept, not copied, so changing that array later
            // alters what the next comparison sees.
            lastUserDef = userDef;
            eventId += 1;
            ev = eventId;
        }

        // One less than the counter, which is the id before the latest advance.
        return (ev - 1);
    }
}
