/*
 * Runnable that triggers Bluetooth LE scans on a given Handler, either once or repeatedly. Start
 * or StartDelay clears IsTaskStop and posts the task. Each run starts a scan when scanning is
 * enabled and Bluetooth is on. A repeating task then reposts itself after mInterval and counts
 * scans in rounds of MAX_INDEX. StopTask sets the stop flag and removes pending posts, and run
 * checks that flag first, so a run that is already queued does nothing.
 */
package com.sydanor.app.Service.BLE;

import android.os.Handler;

import cn.com.heaton.blelibrary.ble.Ble;
import cn.com.heaton.blelibrary.ble.callback.BleScanCallback;
import cn.com.heaton.blelibrary.ble.model.BleDevice;

import com.sydanor.app.Utils.MyLogUtil;

//【蓝牙扫描任务】
public class BleScanTask implements Runnable {

    private Ble<BleDevice> mBle;

    private Handler mHandler;

    private BleScanCallback<BleDevice> mCallBack;

    /**
     * Position within the current round; after each run of a repeating task it is between 1 and
     * MAX_INDEX.
     */
    private int mScanFlagIndex = 0;

    public static final int MAX_INDEX = 5;

    private long mInterval = 3000;

    /**
     * Start time of the current round; the 30-second pause is measured from here.
     */
    private long mTimeFlagInMillis;

    private boolean  IsSigleTask = false;
    private boolean  IsDelay = false;
    /**
     * Starts as true so that Start and StartDelay accept the first call; while it is false they
     * ignore further starts.
     */
    private boolean  IsTaskStop = true;


    /**
     * mExtDelayTimeIndex is reset to this value on every run.
     */
    private int ExtDelayTimeMax = 3;
    private int mExtDelayTimeIndex = ExtDelayTimeMax;
    private boolean IsEnableScan = true;

    public BleScanTask(Ble<BleDevice> ble, Handler handler, long interval, boolean delay,BleScanCallback<BleDevice> callback )
    {
        mBle =ble;
        mHandler = handler;
        mInterval = interval;
        IsDelay = delay;
        mCallBack = callback;
    }

    /**
     * Single-shot constructor; mInterval keeps its 3000 ms default and IsDelay stays false.
     */
    public BleScanTask(Ble<BleDevice> ble, Handler handler, boolean isSingleTask,BleScanCallback<BleDevice> callback )
    {
        mBle =ble;
        mHandler = handler;
        IsSigleTask = isSingleTask;
        mCallBack = callback;
    }

    public void EnableBleScan(boolean enable)
    {
        IsEnableScan = enable;
    }

    public void Start()
    {
        if ( mHandler == null ) return;
        if ( IsTaskStop == false ) return;
        IsTaskStop = false;
        mHandler.post(this);
    }

    public void StartDelay(long timeStamp)
    {
        if ( mHandler == null ) return;
        if ( IsTaskStop == false ) return;
        IsTaskStop = false;
        mHandler.postDelayed(this,timeStamp);
    }

    public void StopTask() {
        IsTaskStop = true;
        if ( mHandler != null) mHandler.removeCallbacks(this);
    }

    @Override
    public void run()
    {
        if ( IsTaskStop == true ) return;

        // When scanning is disabled or Bluetooth is off, only the scan is skipped; the
        // rescheduling below still happens.
        if ( IsEnableScan && BleHelper.getInstance().IsBleEnable() ) {
            mBle.startScan(mCallBack);
        }

        mExtDelayTimeIndex = ExtDelayTimeMax;

        if ( IsSigleTask )
        {
            mScanFlagIndex = 0;
            IsTaskStop = true;
            MyLogUtil.e(MyLogUtil.Bt,"=== ============================================= 【开启单次扫描任务】 " );
        }
        else
        {
            // Worked round with MAX_INDEX 5: the index goes from 0 to 1 (the round start time is
            // taken), then 2, 3, 4 and 5; the next run finds 5, resets it to 0, and it becomes 1
            // again with a new start time.
            if (mScanFlagIndex >= MAX_INDEX) mScanFlagIndex = 0;
            if (mScanFlagIndex++ == 0) mTimeFlagInMillis = System.currentTimeMillis();
            if ( mScanFlagIndex <= MAX_INDEX ) {
                MyLogUtil.e(MyLogUtil.Bt,"=== ============================================= 【第" + mScanFlagIndex +"次扫描】 " );
            }
            long timeInterval = mInterval;

            //每轮 MAX_INDEX 次扫描后，延迟到本轮开始后的 30 秒再继续
            if ( IsDelay && mScanFlagIndex >= MAX_INDEX) {
                // Example: if the round started at t and the fifth run happens at t+12000 ms, the
                // wait is 30000 - 12000 = 18000 ms.
                timeInterval = 30000 - (System.currentTimeMillis() - mTimeFlagInMillis);
                MyLogUtil.e(MyLogUtil.Bt,"=== ============================================= 【下一次扫描】 " + " 需延迟=" + timeInterval/1000.0 + " 秒");
            }

            // If the round already took more than 30 seconds, the result is negative and the
            // normal interval is used instead.
            if ( timeInterval < 0 ) timeInterval = mInterval;
            if ( mHandler != null)mHandler.postDelayed(this, timeInterval);
        }
    }
}
