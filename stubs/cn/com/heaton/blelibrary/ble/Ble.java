// Stand-in for the BLE library's Ble: a small replacement written from this project's callers.
// It scans, connects, finds services, turns notifications on, reads and writes through BleRadio (the
// one seam to a radio) and reports each step on the main thread.
package cn.com.heaton.blelibrary.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanFilter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.com.heaton.blelibrary.ble.callback.BleConnectCallback;
import cn.com.heaton.blelibrary.ble.callback.BleNotifyCallback;
import cn.com.heaton.blelibrary.ble.callback.BleReadCallback;
import cn.com.heaton.blelibrary.ble.callback.BleScanCallback;
import cn.com.heaton.blelibrary.ble.callback.BleStatusCallback;
import cn.com.heaton.blelibrary.ble.callback.BleWriteCallback;
import cn.com.heaton.blelibrary.ble.callback.BleWriteDescCallback;
import cn.com.heaton.blelibrary.ble.callback.BleWriteEntityCallback;
import cn.com.heaton.blelibrary.ble.callback.wrapper.BleWrapperCallback;
import cn.com.heaton.blelibrary.ble.model.BleDevice;
import cn.com.heaton.blelibrary.ble.model.EntityData;
import cn.com.heaton.blelibrary.ble.queue.RequestTask;

/**
 * One instance for the app. State is changed only on the main thread: calls from other threads
 * post their work there. Every event goes to the callback of the call and to the wrapper callback.
 */
public class Ble<T extends BleDevice> {
    // failure codes handed to the callbacks
    public static final int NOT_SUPPORT_BLE = 2005;
    public static final int BLE_CLOSED = 2006;
    public static final int DEVICE_NOT_CONNECTED = 2007;
    public static final int CONNECT_TIMEOUT = 2008;
    public static final int MAX_CONNECT_NUM = 2009;
    public static final int GATT_FAILED = 2010;

    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static Ble mBle;
    private static Options mOptions = new Options();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Object mLocker = new Object();
    private Context mContext;
    private BleStatusCallback mBleStatusCallback;
    private volatile boolean mScanning = false;
    private BleScanCallback<T> mScanCallback;
    /** Every device seen, one object per (upper-case) address. */
    private final Map<String, T> mDevices = new HashMap<>();
    private final List<T> mConnectedDevices = new CopyOnWriteArrayList<>();
    private final Map<String, BleRadio.Peer> mPeers = new HashMap<>();
    private final Map<String, BleConnectCallback<T>> mConnectCallbacks = new HashMap<>();
    /** The next connect attempt of a device whose peer did not answer. */
    private final Map<String, Runnable> mPendingConnects = new HashMap<>();
    /** Keyed by address + characteristic UUID. */
    private final Map<String, BleNotifyCallback<T>> mNotifyCallbacks = new HashMap<>();
    private final Map<String, LinkedList<EntityWrite>> mEntityWrites = new HashMap<>();
    private final LinkedList<RequestTask> mRequestTasks = new LinkedList<>();
    private boolean IsRequestRunning = false;

    private final Runnable mScanTimeout = new Runnable() {
        @Override
        public void run() {
            stopScan();
        }
    };

    @SuppressWarnings("unchecked")
    public static <T extends BleDevice> Ble<T> getInstance() {
        if (mBle == null) {
            synchronized (Ble.class) {
                if (mBle == null) {
                    mBle = new Ble<>();
                }
            }
        }
        return mBle;
    }

    public static Options options() {
        return mOptions;
    }

    private void init(Context context, InitCallback callback) {
        mContext = context.getApplicationContext();
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (mBleStatusCallback != null && (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_OFF)) {
                    mBleStatusCallback.onBluetoothStatusChanged(state == BluetoothAdapter.STATE_ON);
                }
            }
        };
        if (Build.VERSION.SDK_INT >= 33) {
            mContext.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            mContext.registerReceiver(receiver, filter);
        }
        if (isSupportBle(mContext)) {
            callback.success();
        } else {
            callback.failed(NOT_SUPPORT_BLE);
        }
    }

    public void setBleStatusCallback(BleStatusCallback callback) {
        mBleStatusCallback = callback;
    }

    public boolean isSupportBle(Context context) {
        return BluetoothAdapter.getDefaultAdapter() != null
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isBleEnable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public Object getLocker() {
        return mLocker;
    }

    public List<T> getConnectedDevices() {
        return new ArrayList<>(mConnectedDevices);
    }

    // ---------------------------------------------------------------------------- scan

    public boolean isScanning() {
        return mScanning;
    }

    /** Reports every peer that passes the scan filter once, then stops after the scan period. */
    public void startScan(final BleScanCallback<T> callback) {
        if (mScanning) return;
        mScanning = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mScanCallback = callback;
                if (!isBleEnable()) {
                    mScanning = false;
                    callback.onScanFailed(BLE_CLOSED);
                    return;
                }
                log("startScan");
                callback.onStart();
                wrapper().onStart();
                ScanFilter filter = mOptions.mScanFilter;
                // The library's scan reports devices as the Android LE scanner receives
                // advertisements; this stub instead reports the peers BleRadio lists, all in one
                // pass on the main thread, so the scan period only delays the stop and its
                // callbacks.
                for (BleRadio.Peer peer : BleRadio.getRadio().getPeers()) {
                    if (!mScanning) break;
                    if (filter != null && filter.getDeviceName() != null && !filter.getDeviceName().equals(peer.getName())) continue;
                    String address = peer.getAddress().toUpperCase();
                    if (mOptions.mIgnoreRepeat && mDevices.containsKey(address)) continue;
                    T device = getDevice(address, peer.getName());
                    callback.onLeScan(device, peer.getRssi(), peer.getScanRecord());
                    wrapper().onLeScan(device, peer.getRssi(), peer.getScanRecord());
                }
                mHandler.removeCallbacks(mScanTimeout);
                mHandler.postDelayed(mScanTimeout, mOptions.mScanPeriod);
            }
        });
    }

    public void stopScan() {
        if (!mScanning) return;
        mScanning = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mHandler.removeCallbacks(mScanTimeout);
                log("stopScan");
                mScanCallback.onStop();
                wrapper().onStop();
            }
        });
    }

    @SuppressWarnings("unchecked")
    private T getDevice(String address, String name) {
        T device = mDevices.get(address);
        if (device == null) {
            device = (T) new BleDevice(address, name);
            mDevices.put(address, device);
        }
        return device;
    }

    // ---------------------------------------------------------------------------- connect

    public void connects(List<T> devices, BleConnectCallback<T> callback) {
        for (T device : devices) {
            connect(device, callback);
        }
    }

    public void connect(final T device, final BleConnectCallback<T> callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!device.isDisconnected()) return;
                mConnectCallbacks.put(key(device), callback);
                if (mConnectedDevices.size() >= mOptions.mMaxConnectNum) {
                    callback.onConnectFailed(device, MAX_CONNECT_NUM);
                    return;
                }
                log("connect " + device.getBleAddress());
                device.setConnectionState(BleDevice.CONNECTING);
                callback.onConnectionChanged(device);
                wrapper().onConnectionChanged(device);
                tryConnect(device, mOptions.mConnectFailedRetryCount);
            }
        });
    }

    // A peer that does not answer is given up after the connect timeout, then tried again.
    private void tryConnect(final T device, final int retry) {
        final String address = key(device);
        final BleConnectCallback<T> callback = mConnectCallbacks.get(address);
        BleRadio.Peer peer = BleRadio.getRadio().getPeer(address);
        List<BluetoothGattService> services = peer == null ? null : peer.connect(new PeerLink(device));
        if (services == null) {
            Runnable next = new Runnable() {
                @Override
                public void run() {
                    mPendingConnects.remove(address);
                    if (retry > 0) {
                        tryConnect(device, retry - 1);
                        return;
                    }
                    device.setConnectionState(BleDevice.DISCONNECT);
                    callback.onConnectFailed(device, CONNECT_TIMEOUT);
                    callback.onConnectionChanged(device);
                    wrapper().onConnectionChanged(device);
                }
            };
            mPendingConnects.put(address, next);
            mHandler.postDelayed(next, mOptions.mConnectTimeout);
            return;
        }
        final BluetoothGatt gatt = newGatt(address, services);
        mPeers.put(address, peer);
        device.setConnectionState(BleDevice.CONNECTED);
        mConnectedDevices.add(device);
        callback.onConnectionChanged(device);
        wrapper().onConnectionChanged(device);
        // The library reports services discovered and ready only after the platform's service
        // discovery callback; this stub reports both in one posted step right after the connect.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!device.isConnected()) return;
                callback.onServicesDiscovered(device, gatt);
                wrapper().onServicesDiscovered(device, gatt);
                callback.onReady(device);
                wrapper().onReady(device);
            }
        });
    }

    // The app reads gatt.getServices(). Under Robolectric a BluetoothGatt lists only the services
    // handed to its shadow, and the app is not compiled against Robolectric, so they are handed over
    // by name; elsewhere the list stays as the platform has it.
    private BluetoothGatt newGatt(String address, List<BluetoothGattService> services) {
        // The library connects through connectGatt with its own BluetoothGattCallback and follows
        // the connection state the platform reports back; here that callback is empty, and the
        // connection state and services come from the BleRadio peer.
        BluetoothGatt gatt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
                .connectGatt(mContext, false, new BluetoothGattCallback() {});
        try {
            Object shadow = Class.forName("org.robolectric.shadow.api.Shadow")
                    .getMethod("extract", Object.class).invoke(null, gatt);
            Method add = shadow.getClass().getMethod("addDiscoverableService", BluetoothGattService.class);
            for (BluetoothGattService service : services) {
                add.invoke(shadow, service);
            }
            gatt.discoverServices();
        } catch (Exception e) {
            log("services not handed to the gatt: " + e);
        }
        return gatt;
    }

    public void disconnectAll() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (T device : mDevices.values()) {
                    disconnect(device);
                }
            }
        });
    }

    public void disconnect(final T device) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                String address = key(device);
                Runnable pending = mPendingConnects.remove(address);
                if (pending != null) {
                    mHandler.removeCallbacks(pending);
                    device.setConnectionState(BleDevice.DISCONNECT);
                    mConnectCallbacks.get(address).onConnectCancel(device);
                    mConnectCallbacks.get(address).onConnectionChanged(device);
                    wrapper().onConnectionChanged(device);
                    return;
                }
                BleRadio.Peer peer = mPeers.get(address);
                if (peer != null) {
                    peer.disconnect();
                    dropped(device);
                }
            }
        });
    }

    private void dropped(T device) {
        String address = key(device);
        log("disconnected " + address);
        mPeers.remove(address);
        mConnectedDevices.remove(device);
        mEntityWrites.remove(address);
        mNotifyCallbacks.keySet().removeIf(k -> k.startsWith(address));
        device.setConnectionState(BleDevice.DISCONNECT);
        mConnectCallbacks.get(address).onConnectionChanged(device);
        wrapper().onConnectionChanged(device);
    }

    /** How a connected peer reaches back to Ble; each report is handled on the main thread. */
    private class PeerLink implements BleRadio.Link {
        private T mDevice;

        PeerLink(T device) {
            mDevice = device;
        }

        @Override
        public void onNotify(final UUID service, final UUID chara, final byte[] value) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    BleNotifyCallback<T> callback = mNotifyCallbacks.get(key(mDevice) + chara);
                    if (callback == null) return;
                    BluetoothGattCharacteristic characteristic = characteristic(chara, value);
                    callback.onChanged(mDevice, characteristic);
                    wrapper().onChanged(mDevice, characteristic);
                }
            });
        }

        @Override
        public void onDisconnected() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mPeers.containsKey(key(mDevice))) dropped(mDevice);
                }
            });
        }
    }

    // ---------------------------------------------------------------------------- notify / read

    public void enableNotify(T device, boolean enable, BleNotifyCallback<T> callback) {
        enableNotifyByUuid(device, enable, mOptions.mUuidService, mOptions.mUuidNotifyCha, callback);
    }

    public void enableNotifyByUuid(final T device, final boolean enable, final UUID serviceUuid, final UUID charaUuid, final BleNotifyCallback<T> callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                BleRadio.Peer peer = mPeers.get(key(device));
                // The library enables a notification on the gatt itself and writes the client
                // configuration descriptor; this stub only asks the BleRadio peer through
                // setNotify.
                if (peer == null || !peer.setNotify(serviceUuid, charaUuid, enable)) {
                    wrapper().onNotifyFailed(device, peer == null ? DEVICE_NOT_CONNECTED : GATT_FAILED);
                } else if (enable) {
                    mNotifyCallbacks.put(key(device) + charaUuid, callback);
                    callback.onNotifySuccess(device);
                    wrapper().onNotifySuccess(device);
                } else {
                    mNotifyCallbacks.remove(key(device) + charaUuid);
                    callback.onNotifyCanceled(device);
                    wrapper().onNotifyCanceled(device);
                }
            }
        });
    }

    public boolean readByUuid(final T device, final UUID serviceUuid, final UUID charaUuid, final BleReadCallback<T> callback) {
        if (!mConnectedDevices.contains(device)) return false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                BleRadio.Peer peer = mPeers.get(key(device));
                byte[] value = peer == null ? null : peer.read(serviceUuid, charaUuid);
                if (value == null) {
                    callback.onReadFailed(device, peer == null ? DEVICE_NOT_CONNECTED : GATT_FAILED);
                    return;
                }
                BluetoothGattCharacteristic characteristic = characteristic(charaUuid, value);
                callback.onReadSuccess(device, characteristic);
                wrapper().onReadSuccess(device, characteristic);
            }
        });
        return true;
    }

    // ---------------------------------------------------------------------------- write

    /** True when the write is under way; its result comes to the callback. */
    public boolean writeByUuid(final T device, final byte[] data, final UUID serviceUuid, final UUID charaUuid, final BleWriteCallback<T> callback) {
        if (!mConnectedDevices.contains(device)) return false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                write(device, data, serviceUuid, charaUuid, callback);
            }
        });
        return true;
    }

    // On the main thread. The callback may be null.
    private boolean write(T device, byte[] data, UUID serviceUuid, UUID charaUuid, BleWriteCallback<T> callback) {
        BleRadio.Peer peer = mPeers.get(key(device));
        if (peer == null || !peer.write(serviceUuid, charaUuid, data)) {
            if (callback != null) callback.onWriteFailed(device, peer == null ? DEVICE_NOT_CONNECTED : GATT_FAILED);
            return false;
        }
        BluetoothGattCharacteristic characteristic = characteristic(charaUuid, data);
        if (callback != null) callback.onWriteSuccess(device, characteristic);
        wrapper().onWriteSuccess(device, characteristic);
        return true;
    }

    /** Writes the descriptor; only the client configuration one (notifications on/off) is known. */
    public boolean writeDesByUuid(final T device, final byte[] data, final UUID serviceUuid, final UUID charaUuid, final UUID descUuid, final BleWriteDescCallback<T> callback) {
        if (!mConnectedDevices.contains(device)) return false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                BleRadio.Peer peer = mPeers.get(key(device));
                BluetoothGattDescriptor descriptor = new BluetoothGattDescriptor(descUuid, BluetoothGattDescriptor.PERMISSION_WRITE);
                descriptor.setValue(data);
                if (peer != null && CLIENT_CONFIG.equals(descUuid) && data.length > 0 && peer.setNotify(serviceUuid, charaUuid, data[0] != 0)) {
                    callback.onDescWriteSuccess(device, descriptor);
                    wrapper().onDescWriteSuccess(device, descriptor);
                } else {
                    int code = peer == null ? DEVICE_NOT_CONNECTED : GATT_FAILED;
                    callback.onDescWriteFailed(device, code);
                    wrapper().onDescWriteFailed(device, code);
                }
            }
        });
        return true;
    }

    /**
     * Writes the entity to the write characteristic of its device: one entity at a time per device,
     * its packets delay ms apart; one success or failure for the whole entity.
     */
    public void writeEntity(final EntityData entity, final BleWriteEntityCallback<T> callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                String address = entity.getAddress().toUpperCase();
                T device = mDevices.get(address);
                if (device == null || !device.isConnected()) {
                    callback.onWriteFailed();
                    return;
                }
                LinkedList<EntityWrite> queue = mEntityWrites.get(address);
                if (queue == null) {
                    queue = new LinkedList<>();
                    mEntityWrites.put(address, queue);
                }
                queue.add(new EntityWrite(device, entity, callback));
                if (queue.size() == 1) queue.peek().run();
            }
        });
    }

    private class EntityWrite implements Runnable {
        private T mDevice;
        private BleWriteEntityCallback<T> mCallback;
        private List<byte[]> mPackets = new ArrayList<>();
        private long mDelay;
        private int mIndex = 0;

        EntityWrite(T device, EntityData entity, BleWriteEntityCallback<T> callback) {
            mDevice = device;
            mCallback = callback;
            mDelay = entity.getDelay();
            byte[] data = entity.getData();
            int len = entity.isAutoWriteMode() ? entity.getPackLength() : data.length;
            for (int i = 0; i < data.length; i += len) {
                int size = Math.min(len, data.length - i);
                byte[] pkg = new byte[entity.isLastPackComplete() ? len : size];
                System.arraycopy(data, i, pkg, 0, size);
                mPackets.add(pkg);
            }
        }

        @Override
        public void run() {
            if (!write(mDevice, mPackets.get(mIndex), mOptions.mUuidService, mOptions.mUuidWriteCha, null)) {
                mCallback.onWriteFailed();
                next();
            } else if (++mIndex < mPackets.size()) {
                mHandler.postDelayed(this, mDelay);
            } else {
                mCallback.onWriteSuccess();
                next();
            }
        }

        private void next() {
            LinkedList<EntityWrite> queue = mEntityWrites.get(key(mDevice));
            if (queue == null) return;
            queue.poll();
            if (!queue.isEmpty()) mHandler.post(queue.peek());
        }
    }

    /** Each task writes its data to each of its devices; the next task follows delay ms later. */
    public void writeQueue(final RequestTask task) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mRequestTasks.add(task);
                if (!IsRequestRunning) {
                    IsRequestRunning = true;
                    mRequestRunner.run();
                }
            }
        });
    }

    private final Runnable mRequestRunner = new Runnable() {
        @Override
        @SuppressWarnings("unchecked")
        public void run() {
            RequestTask task = mRequestTasks.poll();
            if (task == null) {
                IsRequestRunning = false;
                return;
            }
            for (BleDevice device : task.getDevices()) {
                write((T) device, task.getData(), mOptions.mUuidService, mOptions.mUuidWriteCha, null);
            }
            mHandler.postDelayed(this, task.getDelay());
        }
    };

    // ----------------------------------------------------------------------------

    @SuppressWarnings("unchecked")
    private BleWrapperCallback<T> wrapper() {
        return mOptions.mBleWrapperCallback;
    }

    private static String key(BleDevice device) {
        return device.getBleAddress().toUpperCase();
    }

    private static BluetoothGattCharacteristic characteristic(UUID uuid, byte[] value) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.setValue(value);
        return characteristic;
    }

    private void log(String msg) {
        if (mOptions.mLogBleEnable) Log.d(mOptions.mLogTAG, msg);
    }

    public interface InitCallback {
        void success();

        void failed(int failedCode);
    }

    public static class Options {
        private String mLogTAG = "AndroidBLE";
        private boolean mLogBleEnable = false;
        private boolean mIgnoreRepeat = false;
        private long mConnectTimeout = 10 * 1000;
        private int mMaxConnectNum = 7;
        private long mScanPeriod = 10 * 1000;
        private ScanFilter mScanFilter;
        private UUID mUuidService;
        private UUID mUuidWriteCha;
        private UUID mUuidNotifyCha;
        private int mConnectFailedRetryCount = 3;
        private BleWrapperCallback mBleWrapperCallback = new BleWrapperCallback();

        public Options setLogTAG(String logTAG) {
            mLogTAG = logTAG;
            return this;
        }

        public Options setLogBleEnable(boolean logBleEnable) {
            mLogBleEnable = logBleEnable;
            return this;
        }

        /** Failures are reported through the callbacks' codes; nothing here throws. */
        public Options setThrowBleException(boolean throwBleException) {
            return this;
        }

        /** Ble never reconnects by itself (the app asks for false and reconnects on its own). */
        public Options setAutoConnect(boolean autoConnect) {
            return this;
        }

        /** true: a device already seen is not reported by later scans. */
        public Options setIgnoreRepeat(boolean ignoreRepeat) {
            mIgnoreRepeat = ignoreRepeat;
            return this;
        }

        public Options setConnectTimeout(long connectTimeout) {
            mConnectTimeout = connectTimeout;
            return this;
        }

        public Options setMaxConnectNum(int maxConnectNum) {
            mMaxConnectNum = maxConnectNum;
            return this;
        }

        public Options setScanPeriod(long scanPeriod) {
            mScanPeriod = scanPeriod;
            return this;
        }

        /** Only the device name of the filter is used. */
        public Options setScanFilter(ScanFilter scanFilter) {
            mScanFilter = scanFilter;
            return this;
        }

        public Options setUuidService(UUID uuidService) {
            mUuidService = uuidService;
            return this;
        }

        public Options setUuidWriteCha(UUID uuidWriteCha) {
            mUuidWriteCha = uuidWriteCha;
            return this;
        }

        public Options setUuidNotifyCha(UUID uuidNotifyCha) {
            mUuidNotifyCha = uuidNotifyCha;
            return this;
        }

        public Options setConnectFailedRetryCount(int connectFailedRetryCount) {
            mConnectFailedRetryCount = connectFailedRetryCount;
            return this;
        }

        public Options setBleWrapperCallback(BleWrapperCallback bleWrapperCallback) {
            mBleWrapperCallback = bleWrapperCallback;
            return this;
        }

        public <T extends BleDevice> Ble<T> create(Context context, InitCallback callback) {
            Ble<T> ble = getInstance();
            ble.init(context, callback);
            return ble;
        }
    }
}
