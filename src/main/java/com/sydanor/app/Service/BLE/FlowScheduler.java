/*
 * Singleton that keeps two maps keyed by string: AutoPkgTask objects per device id, and the latest
 * write time in milliseconds per key. A key's write time only moves forward, and both time
 * operations lock that map. The task map is read and changed through MapUtils. init stores a
 * Context for later use.
 */
package com.sydanor.app.Service.BLE;

import android.content.Context;

import com.sydanor.app.Global.Globals;
import com.sydanor.app.Utils.MapUtils;
import com.sydanor.app.Utils.MyLogUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class FlowScheduler {
    /**
     * Volatile for the double-checked creation in getInstance.
     */
    private static volatile FlowScheduler mFlowScheduler;
    private Map<String, AutoPkgTask> mAutoPkgTaskMap = new HashMap<>();

    private  Context mContext;

    private Map<String, Long> mLastWriteTimeMillisMap = new HashMap<>();

    public static FlowScheduler getInstance() {
        if (mFlowScheduler == null) {
            synchronized (FlowScheduler.class) {
                if (mFlowScheduler == null) {
                    mFlowScheduler = new FlowScheduler();
                }
            }
        }
        return mFlowScheduler;
    }

    public void init( Context context ) {
        mContext = context;
    }

    private void CheckContent()
    {
        if (  mContext == null )
        {
            throw new RuntimeException("mContext is null, Please Call TintUtils.getInstance().init() first! ");
        }
    }


    /**
     * Removes the task stored for this device id, if there is one.
     */
    public void RemoveAutoPkgTask(String DevId )
    {
        MapUtils.Remove(mAutoPkgTaskMap, DevId);
    }

    public void PutAutoPkgTask(String DevId, AutoPkgTask autoPkgTask)
    {
        MapUtils.Put(mAutoPkgTaskMap, DevId, autoPkgTask);
    }

    /**
     * Counts the device ids that currently have a task stored.
     */
    public int GetAutoTaskSize()
    {
        return mAutoPkgTaskMap.size();
    }

    /**
     * Returns 0 for a key that has never been written.
     */
    public long getWriteTimeMillis(String Key) {
        synchronized (mLastWriteTimeMillisMap) {
            return MapUtils.GetLong(mLastWriteTimeMillisMap, Key, 0);
        }
    }

    /**
     * Records the current time as the key's last write time.
     */
    public void setWriteTimeMillis(String Key) {
        setWriteTimeMillis(Key, System.currentTimeMillis());
    }

    /**
     * Keeps only newer timestamps. With 1000 stored, 1500 is saved and logged with Add = 500,
     * while 1000 or 900 gives Add <= 0 and returns with no change and no log.
     */
    public void setWriteTimeMillis(String Key, long timeStamp) {
        long LastTimeStamp;
        long Add;
        // The previous value is read, compared and replaced under this lock.
        synchronized (mLastWriteTimeMillisMap) {
            LastTimeStamp = MapUtils.GetLong(mLastWriteTimeMillisMap, Key, 0);
            Add = timeStamp-LastTimeStamp;
            if ( Add <= 0 ) return;
            MapUtils.Put(mLastWriteTimeMillisMap, Key, timeStamp);
        }
        MyLogUtil.e("cjf", "===【写数检测】" + "------------------> 更新时间戳: " + LastTimeStamp + " --> " + timeStamp
                + ", Add= " +  Add  + ", Address= " + Key + ", 时间: "+Globals.Formatter2.format(new Date()));
    }

}
