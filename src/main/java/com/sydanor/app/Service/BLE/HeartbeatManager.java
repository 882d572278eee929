/*
 * Tracks per-device heartbeat timestamps in seconds and runs a one-second polling loop that keeps
 * devices alive or marks them offline. Creating the singleton starts the loop on the shared
 * Globals handler, and each tick runs tryToKeepHeart over the owned and shared device lists.
 * Devices whose transport is unavailable are marked offline at once. Type 01 devices with a stale
 * timestamp get a keep-alive through BleDelegate, and those silent for 15 seconds are marked
 * offline with a state-change event. KeepAlive refreshes a timestamp and marks the device online.
 */
package com.sydanor.app.Service.BLE;

import android.content.Context;
import android.os.Handler;

import cn.com.heaton.blelibrary.ble.model.BleDevice;

import com.sydanor.app.Activity.MainActivity;
import com.sydanor.app.Base.BleDelegate;
import com.sydanor.app.Bean.New.BaseDevice;
import com.sydanor.app.Device.DeviceManager;
import com.sydanor.app.Event.BulbEvent;
import com.sydanor.app.Global.GlobalApplication;
import com.sydanor.app.Global.Globals;
import com.sydanor.app.Utils.MapUtils;
import com.sydanor.app.Utils.MyLogUtil;
import com.sydanor.app.Utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//【心跳管理器】

public class HeartbeatManager
{
    private static volatile HeartbeatManager mHeartbeatManager;

    /**
     * Last heartbeat per device id, in whole seconds since the epoch; a device with no entry is
     * never counted as lost and never triggers a keep-alive.
     */
    private static Map<String, Integer> mKeepHeartTimeStampMap = new HashMap<>();

    /**
     * Device ids for which doKeepHeart sends nothing; each id appears once, because
     * addDevIdForHeartTest checks before adding.
     */
    private static List<String> mSkipHeartTest = new ArrayList<>();

    private Context mContext;

    /**
     * True while the polling loop should keep rescheduling itself.
     */
    private boolean inHearting = false;

    /**
     * Incremented by each StartHeartBeat; a posted runnable whose captured value no longer matches
     * stops, so after a stop and a restart only the newest loop keeps running.
     */
    private int mHeartGeneration = 0;

    public static HeartbeatManager getInstance() {
        if (mHeartbeatManager == null) {
            synchronized (HeartbeatManager.class) {
                if (mHeartbeatManager == null) {
                    mHeartbeatManager = new HeartbeatManager();
                }
            }
        }
        return mHeartbeatManager;
    }

    private HeartbeatManager() {
        StartHeartBeat();
    }

    public boolean IsHeartTimestampExist(String DevId)
    {
        return MapUtils.ContainsKey(mKeepHeartTimeStampMap, DevId);
    }

    public void removeHeartTimestamp(String DevId) {
        MapUtils.Remove(mKeepHeartTimeStampMap, DevId);
    }

    public int getHeartTimestamp(String DevId) {
        return MapUtils.GetInt(mKeepHeartTimeStampMap, DevId, 0);
    }

    public void setHeartTimestamp(String DevId ) {
        setHeartTimestamp(DevId, (int) (System.currentTimeMillis() / 1000));
    }

    /**
     * The timestamp only moves forward: with 100 stored, 105 is saved and logged with Add = 5; 105
     * again, or 99, gives Add <= 0 and leaves the map unchanged.
     */
    public void setHeartTimestamp(String DevId, int timestamp) {

        int LastTimeStamp =  MapUtils.GetInt(mKeepHeartTimeStampMap, DevId, 0);

        int Add = timestamp-LastTimeStamp;

        if ( Add <= 0 ) return;

        MyLogUtil.e("cjf2", "===【心跳检测】" + "------------------> 更新时间戳: " + LastTimeStamp + " -->" + timestamp
                + ", Add= " +  Add  + ",   DevId= " + DevId +  ", 时间: "+Globals.Formatter2.format(new Date()));
        MapUtils.Put(mKeepHeartTimeStampMap, DevId, timestamp);
    }

    public boolean IsLostHeartBean(String DevId )
    {
        return IsLostHeartBean(DevId, 15 );
    }

    /**
     * Reports loss only for devices that have a timestamp. With a last value of 100 and now at
     * 115, Diff is 15, so with the default limit of 15 the device counts as lost; at 114 it does
     * not.
     */
    public boolean IsLostHeartBean(String DevId,int MaxHeartLostTime )
    {
        boolean IsExist = IsHeartTimestampExist(DevId);
        if ( IsExist == false ) return false;

        int TimestampNew = (int) (System.currentTimeMillis() / 1000);
        int LastTimeStamp =  getHeartTimestamp(DevId);

        int Diff = TimestampNew - LastTimeStamp ;
        boolean IsLost = (Diff >= MaxHeartLostTime );

        if ( IsLost )
        {
            MyLogUtil.e("cjf2", "===【心跳检测】" + "------------------> Test丢失心跳: " + LastTimeStamp + " -->" + TimestampNew
                    + ",  Diff= " +  Diff  + ",   Timeout= " + IsLost + ",   DevId= " + DevId+  ", 时间: "+Globals.Formatter2.format(new Date()));
        }

        return IsLost;
    }


    /**
     * Called when a device shows signs of life: it refreshes the timestamp and sets the device
     * online in DeviceManager.
     */
    public void KeepAlive(String DevId )
    {
        MyLogUtil.e("cjf2", "===【心跳检测】" + "------------------> KeepAlive: ");
        setHeartTimestamp(DevId);
        DeviceManager.getInstance().setDevOnline(DevId, true);
    }




    /**
     * Lets the loop end at its next tick; a tick that is already scheduled still runs
     * tryToKeepHeart once.
     */
    public void StopHeartBeat()
    {
        inHearting = false;
    }

    public void StartHeartBeat() {
        if ( inHearting ) return;
        inHearting = true;
        // The captured generation ties this runnable to this start; a restart increments
        // mHeartGeneration, and the older runnable returns at its next tick.
        final int generation = ++mHeartGeneration;
        final Handler handler = Globals.getHandler();
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if ( generation != mHeartGeneration ) return;
                tryToKeepHeart();
                if ( inHearting ) {
                    handler.postDelayed(this, 1000);
                }
            }
        }, 1000);
    }

    public void tryToKeepHeart()
    {
        // Works on a copy that combines owned and shared devices, so the source lists are not
        // iterated directly.
        List<BaseDevice> deviceList = new ArrayList<>( DeviceManager.getInstance().getDeviceList() );
        deviceList.addAll(   DeviceManager.getInstance().getShareDevList() );
        int size = deviceList.size();
        for (int i = 0; i < size; ++i)
        {
            BaseDevice device = deviceList.get(i);
            if ( device == null ) continue;

            String DevId = device.getDeviceId();
            if ( DevId == null )
            {
                continue;
            }

            // With Bluetooth off, a type 01 device is set offline and an event is sent only if it
            // was online; the remaining checks are skipped.
            if ( BleHelper.getInstance().IsBleEnable() == false
                && device.getProductType().equals("01")  )
            {
                if( device.IsOnline() )
                {
                    device.SetOnline( false );
                    BulbEvent.SendDeviceStateChanged(DevId, null,-1,0);
                }
                continue;
            }

            // Without a network, types 00 and 02 are handled the same way.
            if ( NetworkUtils.isNetWorkAvailable( GlobalApplication.getActivity() ) == false
                && ( device.getProductType().equals("00") || device.getProductType().equals("02")  ) )
            {
                if( device.IsOnline() )
                {
                    device.SetOnline( false );
                    BulbEvent.SendDeviceStateChanged(DevId, null,-1,0);
                }
                continue;
            }

            int TimestampNew = (int) (System.currentTimeMillis() / 1000);

            boolean bKeepHeart = false;

            if ( IsHeartTimestampExist( DevId ) )
            {
                 // A keep-alive is due after 10 or more seconds: a stored 100 triggers at 110 and
                 // on every tick after that until the timestamp is refreshed.
                 if ( TimestampNew >= getHeartTimestamp(DevId) + 10 ) bKeepHeart = true ;
            }


            if ( bKeepHeart  )
            {
                MyLogUtil.e("cjf", "===【心跳检测】" + "------------------> 触发  心跳: " + TimestampNew  + ", 时间: "+Globals.Formatter2.format(new Date()) + ", DevId= " + DevId);
                doKeepHeart(device);
            }

            //蓝牙设备心跳丢失检测
            if ( device.getProductType().equals("01") ) {
                // After 15 seconds without a refresh, the device is set offline and an event is
                // sent on every tick while it stays stale, whether or not it was online.
                if ( IsLostHeartBean( DevId ) )
                {
                    MyLogUtil.e("cjf", "===【心跳检测】" + "------------------> 设备已离线" +  ", 时间: "+Globals.Formatter2.format(new Date()) + ", DevId= " + DevId);
                    device.SetOnline( false );
                    BulbEvent.SendDeviceStateChanged(DevId, null,-1,0);
                }
            }
        }
    }


    /**
     * Sends a keep-alive only for type 01 devices that have a non-empty id, a BleDevice and no
     * entry in the skip list; it returns the send result, or false in every other case.
     */
    private boolean doKeepHeart(BaseDevice localDevice)
    {
        if (localDevice == null) return false;

        String DeviceId = localDevice.getDeviceId();
        if (DeviceId == null || "".equals(DeviceId))
        {
            return false;
        }

        //只针对蓝牙产品做心跳检测
        if ( mSkipHeartTest.contains( DeviceId ) ) return  false;

        if (localDevice.getProductType().equals("01"))
        {
            BleDevice bleDevice = localDevice.getBleDevice();
            if ( bleDevice == null) return false;

            boolean boolIncludeBind = false;
            StringBuilder payLoad = new StringBuilder();
            // For an offline device, the bind packet is placed before the heartbeat command, and
            // boolIncludeBind passes that fact on to SendMsgToBleDevice_2.
            if (!localDevice.IsOnline())
            {
                boolIncludeBind = true;
                payLoad.append(BleDelegate.getInstance().GetBindPkgStr(bleDevice));
            }
            payLoad.append(BleCmd.KeepHeartCmd8());
            return BleDelegate.getInstance().SendMsgToBleDevice_2(bleDevice, payLoad.toString(), boolIncludeBind);
        }

        return false;
    }

    private MainActivity mActivity;

    public void setActivity(MainActivity activity) {
        mActivity = activity;
    }

    /**
     * Taking an id off the skip list lets doKeepHeart send to it again; null is ignored.
     */
    public void removeDevIdForHeartTest(String DevId)
    {
        if (DevId == null) return;
        mSkipHeartTest.remove(DevId);
    }

    /**
     * Adds the id to the skip list once; null is ignored.
     */
    public void addDevIdForHeartTest(String DevId)
    {
        if (DevId == null) return;
        if ( mSkipHeartTest.contains( DevId ) ) return;
        mSkipHeartTest.add(DevId);
    }

}
