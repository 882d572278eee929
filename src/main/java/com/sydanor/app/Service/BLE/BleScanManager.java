/*
 * Runs Bluetooth LE scans on a background looper and passes their results to registered listeners.
 * A lazily created singleton wraps the library's Ble instance. StartScanTask creates the
 * HandlerThread on first use, registers the caller's listener and starts a BleScanTask that
 * reports to the shared scanCallback. That callback turns library events into DispatchScanBegin,
 * DispatchScanning, DispatchScanOver and DispatchScanFailed. Each of these walks the
 * soft-referenced listener list and skips entries the garbage collector has cleared. StopScanTask
 * and Release undo the setup, and Release also quits the looper so that a later start builds a new
 * thread.
 */
package com.sydanor.app.Service.BLE;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import cn.com.heaton.blelibrary.ble.Ble;
import cn.com.heaton.blelibrary.ble.callback.BleScanCallback;
import cn.com.heaton.blelibrary.ble.callback.BleStatusCallback;
import cn.com.heaton.blelibrary.ble.model.BleDevice;

import com.sydanor.app.Base.BleDelegate;
import com.sydanor.app.Utils.MyLogUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

//【蓝牙扫描管理器】
public class BleScanManager
{
    /**
     * Holds the singleton; it is volatile so that the double-checked creation in getInstance
     * publishes a fully constructed object.
     */
    private static volatile BleScanManager mBleScanManager;

    private Ble<BleDevice> mBle;

    private Handler mHandler;

    /**
     * Wall-clock time of the last onStart, set from scanCallback.
     */
    private long startScanTime;

    /**
     * The task currently driving scans, or null when none runs; the interval overload of
     * StartScanTask starts a new task only while this is null.
     */
    private BleScanTask mScanTask;

    /**
     * Listeners are held through SoftReference, so a listener that nothing else references can be
     * reclaimed and is then skipped by the dispatch methods; callers must keep their own strong
     * reference.
     */
    private List<SoftReference<BleScanListener>> mBleScanSoftRefs = new ArrayList();

    public static BleScanManager getInstance()
    {
        if (mBleScanManager == null)
        {
            synchronized (BleScanManager.class)
            {
                if (mBleScanManager == null)
                {
                    mBleScanManager = new BleScanManager();
                }
            }
        }
        return mBleScanManager;
    }

    /**
     * Registers a status callback on the shared Ble instance that only logs Bluetooth on/off
     * changes.
     */
    private BleScanManager()
    {
        mBle = Ble.getInstance();
        mBle.setBleStatusCallback(new BleStatusCallback()
        {
            @Override
            public void onBluetoothStatusChanged(boolean isOn)
            {
                MyLogUtil.e(MyLogUtil.Bt,"=== 蓝牙打开状态变化: " + isOn);
            }
        });
    }

    /**
     * Builds a task with the single-shot constructor; with isSingleTask true the task scans once
     * and then marks itself stopped. Unlike the interval overload, it always builds and starts a
     * new task and stores it in mScanTask, replacing the previous reference.
     */
    public void StartScanTask(BleScanListener scanListener, boolean isSingleTask)
    {
        // The handler thread is created lazily and reused by later tasks until Release quits its
        // looper and clears mHandler.
        if (mHandler == null)
        {
            final HandlerThread handlerThread = new HandlerThread("BleHandleThread");
            handlerThread.start();
            mHandler = new Handler(handlerThread.getLooper());
        }

        AddBleScanListener(scanListener);

        mScanTask = new BleScanTask(mBle, mHandler, isSingleTask, scanCallback);
        mScanTask.Start();
    }

    /**
     * Scans repeatedly every timeInterval milliseconds, and IsDelay adds the pause after every
     * BleScanTask.MAX_INDEX scans. The listener is registered even when a task is already running,
     * so a second caller joins the existing scan instead of starting another.
     */
    public void StartScanTask(BleScanListener scanListener, long timeInterval, boolean IsDelay)
    {
        if (mHandler == null)
        {
            final HandlerThread handlerThread = new HandlerThread("BleHandleThread");
            handlerThread.start();
            mHandler = new Handler(handlerThread.getLooper());
        }

        AddBleScanListener(scanListener);

        if ( mScanTask != null ) return;

        mScanTask = new BleScanTask(mBle, mHandler, timeInterval, IsDelay, scanCallback);
         mScanTask.Start();
    }

    /**
     * Precondition: a task has been started and not yet stopped, because mScanTask is called
     * directly. Stopping here ends the scan for every listener, not only the one being removed.
     */
    public void StopScanTask(BleScanListener scanListener)
    {
        RemoveBleScanListener(scanListener);
        mScanTask.StopTask();
        // Clearing the field lets the interval overload of StartScanTask create a fresh task next
        // time.
        mScanTask = null;
        if ( mBle.isScanning() ) {
            mBle.stopScan();
        }
    }

    /**
     * While scanning is disabled, the task keeps rescheduling itself but skips startScan; the call
     * does nothing when no task exists.
     */
    public void EnableBleScan(boolean enable)
    {
        if ( mScanTask == null ) return;
        mScanTask.EnableBleScan(enable);
    }

    /**
     * Tears everything down: it drops all listeners, stops the task and any scan, removes pending
     * handler work and quits the looper, which ends the HandlerThread.
     */
    public void Release()
    {
        CleanBleScanListener();

        if ( mScanTask != null ) mScanTask.StopTask();
        mScanTask = null;
        if (  mBle.isScanning() ) mBle.stopScan();

        // mHandler is cleared last so that the next StartScanTask creates a new thread.
        if (  mHandler == null ) return;
        mHandler.removeCallbacksAndMessages(null);
        mHandler.getLooper().quit();
        mHandler = null;
    }


    /**
     * Shared library callback handed to every BleScanTask; it converts scan events into listener
     * dispatches.
     */
    private BleScanCallback<BleDevice> scanCallback = new BleScanCallback<BleDevice>()
    {
        @Override
        public void onLeScan(BleDevice device, int rssi, byte[] scanRecord)
        {
            // Each result is handled while holding the library's locker object, so dispatch is
            // serialized with any other code that locks it.
            synchronized (Ble.getInstance().getLocker())
            {
                Log.e("BleScanLog", "onLeScan: " + rssi+"   device  "+device);
                DispatchScanning(device, rssi, scanRecord);
            }
        }

        @Override
        public void onStart()
        {
            super.onStart();
            // The start time is recorded before listeners are told that the scan began.
            startScanTime = System.currentTimeMillis();
            DispatchScanBegin();
        }

        @Override
        public void onStop()
        {
            super.onStop();
            // Listeners receive the device list kept by BleDelegate, not a list built here from
            // onLeScan results.
            DispatchScanOver( BleDelegate.getInstance().getScannedDevices() );
            long end = System.currentTimeMillis();

            long time = end - startScanTime;
        }

        @Override
        public void onScanFailed(int errorCode)
        {
            super.onScanFailed(errorCode);
            DispatchScanFailed(errorCode);
        }
    };


    public synchronized void CleanBleScanListener()
    {
        mBleScanSoftRefs.clear();
    }

    /**
     * Returns the live list, not a copy; callers that touch it should lock on the list, as Add and
     * Remove do.
     */
    public List<SoftReference<BleScanListener>> getBleScanSoftRefs()
    {
        return mBleScanSoftRefs;
    }

    /**
     * Adds the listener unless it is null or already registered as the same object, and returns
     * true only when it was added. Example: adding listener A twice returns true, then false, and
     * leaves one entry.
     */
    public boolean AddBleScanListener(BleScanListener scanListener ) {
        if (scanListener == null) {
            return false;
        }

        if (mBleScanSoftRefs == null) {
            return false;
        }

        synchronized (mBleScanSoftRefs)
        {
            // at stays -1 unless a live reference to the same object is found; cleared references
            // are passed over and left in the list.
            int at = -1;
            for (int i = 0; i != mBleScanSoftRefs.size(); ++i) {
                SoftReference<BleScanListener> ref = mBleScanSoftRefs.get(i);
                if (ref != null) {
                    BleScanListener stateListener = ref.get();
                    if (stateListener != null) {
                        if (stateListener == scanListener) {
                            at = i;
                            break;
                        }
                    }
                }
            }

            if (at == -1)
            {
                mBleScanSoftRefs.add(new SoftReference<>(scanListener));
            }

            return at == -1;
        }
    }

    /**
     * Removes the first live entry that refers to this exact listener and returns whether one was
     * found; a null or unregistered listener returns false.
     */
    public boolean RemoveBleScanListener(BleScanListener scanListener )
    {
        if (mBleScanSoftRefs == null)
        {
            return false;
        }

        synchronized (mBleScanSoftRefs)
        {
            int at = -1;
            for (int i = 0; i != mBleScanSoftRefs.size(); ++i)
            {
                SoftReference<BleScanListener> ref = mBleScanSoftRefs.get(i);
                if (ref != null)
                {
                    BleScanListener stateListener = ref.get();
                    if (stateListener != null)
                    {
                        if (stateListener == scanListener)
                        {
                            at = i;
                            break;
                        }
                    }
                }
            }

            if (at != -1)
            {
                mBleScanSoftRefs.remove(at);
            }

            return at != -1;
        }
    }

    /**
     * Copies the list under its lock and calls listeners on the copy, so a listener can add or
     * remove listeners during onScanning without disturbing this loop.
     */
    public synchronized void DispatchScanning(BleDevice device, int rssi, byte[] scanRecord)
    {
        List<SoftReference<BleScanListener>> refs;
        synchronized (mBleScanSoftRefs)
        {
            refs = new ArrayList<>(mBleScanSoftRefs);
        }
        for (int i = 0; i < refs.size(); ++i)
        {
            SoftReference<BleScanListener> ref = refs.get(i);
            if (ref != null)
            {
                BleScanListener listener = ref.get();
                if (listener != null)
                {
                    listener.onScanning(device, rssi, scanRecord);
                }
            }
        }
    }

    /**
     * Iterates the live list rather than a copy and re-reads its size on each pass, so a listener
     * added during onScanBegin is also called in this loop.
     */
    public synchronized void DispatchScanBegin()
    {
        for (int i = 0; i < mBleScanSoftRefs.size(); ++i)
        {
            SoftReference<BleScanListener> ref = mBleScanSoftRefs.get(i);
            if (ref != null)
            {
                BleScanListener listener = ref.get();
                if (listener != null)
                {
                    listener.onScanBegin();
                }
            }
        }
    }

    public synchronized void DispatchScanFailed(int errorCode)
    {
        for (int i = 0; i < mBleScanSoftRefs.size(); ++i)
        {
            SoftReference<BleScanListener> ref = mBleScanSoftRefs.get(i);
            if (ref != null)
            {
                BleScanListener listener = ref.get();
                if (listener != null)
                {
                    listener.onScanFailed(errorCode);
                }
            }
        }
    }

    public synchronized void DispatchScanOver(List<BleDevice> device)
    {
        for (int i = 0; i < mBleScanSoftRefs.size(); ++i)
        {
            SoftReference<BleScanListener> ref = mBleScanSoftRefs.get(i);
            if (ref != null)
            {
                BleScanListener listener = ref.get();
                if (listener != null)
                {
                    listener.onScanOver( device );
                }
            }
        }
    }

    /**
     * Receivers of scan events; register one with AddBleScanListener or StartScanTask and keep a
     * strong reference to it, since only a soft one is held here.
     */
    public interface BleScanListener {
        void onScanning( BleDevice device, int rssi, byte[] scanRecord);
        void onScanBegin();
        void onScanFailed(int errorCode);
        void onScanOver(List<BleDevice> devices );
    }
}
