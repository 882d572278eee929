/*
 * Sends one EntityData payload to a BLE device through the Ble library and repeats the write on a
 * timer until the write callback reports success or the retry limit is reached. Start registers
 * the task with FlowScheduler under mData.toString() and posts it to the shared Handler, and each
 * run writes and then posts itself again. FlowScheduler also holds a write time per address that
 * every task reads and updates, which keeps writes to one address at least two seconds apart.
 * Reslease removes the task from the scheduler and drops the payload.
 */
package com.sydanor.app.Service.BLE;

import android.os.Handler;

import cn.com.heaton.blelibrary.ble.Ble;
import cn.com.heaton.blelibrary.ble.callback.BleWriteEntityCallback;
import cn.com.heaton.blelibrary.ble.model.BleDevice;
import cn.com.heaton.blelibrary.ble.model.EntityData;

import com.sydanor.app.Device.DeviceManager;
import com.sydanor.app.Global.Globals;
import com.sydanor.app.Utils.MyLogUtil;

import java.util.Date;

import pers.julio.notepad.SuperUtils.Conversion;

public class AutoPkgTask implements Runnable {
    /**
     * Compared before mReWriteTimes is incremented, so a task whose writes never succeed calls
     * writeEntity 21 times in run, at counts 0 through 20.
     */
    private final static int REWRITE_MAX = 20;
    private Handler mHandler;
    private EntityData mData;
    private BleDevice mDevices;
    private String mBleAddress;
    private int mReWriteTimes = 0;
    /**
     * Copy of the retry count taken just before each write, so the callbacks log the attempt they
     * belong to even though mReWriteTimes has already moved on.
     */
    private int mReWriteTimesCopy = 0;
    /**
     * Set only by the success callback; run checks it before and after each write, and the task
     * ends at the next check that sees it.
     */
    private boolean IsHandleOver = false;

    private BleWriteEntityCallback<BleDevice> mCallBack = new BleWriteEntityCallback<BleDevice>() {
        @Override
        public void onWriteSuccess() {
            IsHandleOver = true;
            String id = DeviceManager.getInstance().getDevIdByAddress(mBleAddress);
            // 设置收到回包时间
            HeartbeatManager.getInstance().setHeartTimestamp(id);
            EntityData data = mData;
            String s = "【AutoPkgTask】==>成功: " + mBleAddress + ", TaskId= " + getTaskIdSimple() + ", 重试: " + mReWriteTimesCopy + ", 时间: " + Globals.Formatter2.format(new Date()) + ", Data: " + (data == null ? "null" : Conversion.Bytes2StrHex(data.getData()));
            MyLogUtil.e(MyLogUtil.Bt, s);
            MyLogUtil.e("cjf2", s);
        }

        @Override
        public void onWriteFailed() {
            // A failure only updates the write time for the address; the timer already posted by
            // run carries on with the retries.
            FlowScheduler.getInstance().setWriteTimeMillis(mBleAddress);
            EntityData data = mData;
            String s = "【AutoPkgTask】==>失败: " + mBleAddress + ", TaskId= " + getTaskIdSimple() + ", 重试: " + mReWriteTimesCopy + ", 时间: " + Globals.Formatter2.format(new Date()) + ", Data: " + (data == null ? "null" : Conversion.Bytes2StrHex(data.getData()));
            MyLogUtil.e(MyLogUtil.Bt, s);
            MyLogUtil.e("cjf2", s);
        }

    };

    public AutoPkgTask(BleDevice dev, EntityData data) {
        mHandler = Globals.getHandler();
        mDevices = dev;
        mBleAddress = dev.getBleAddress();
        mData = data;
    }

    public AutoPkgTask(BleDevice dev, byte[] bytes) {
        mHandler = Globals.getHandler();
        mDevices = dev;
        mBleAddress = dev.getBleAddress();
        // Wraps raw bytes as an auto-write entity for this device's address, split into 20-byte
        // packets with a delay setting of 100 ms.
        mData = new EntityData.Builder()
                .setLastPackComplete(false)
                .setAutoWriteMode(true)
                .setAddress(mBleAddress)
                .setData(bytes)
                .setPackLength(20)
                .setDelay(100)
                .build();
    }

    public void Reslease() {
        // mData must still be non-null here because it is the scheduler key; afterwards getTaskId
        // returns "null" and run stops before writing.
        FlowScheduler.getInstance().RemoveAutoPkgTask(mData.toString());
        mData = null;
    }

    public boolean IsHandleOver() {
        return IsHandleOver;
    }

    public String getTaskId() {
        return mData == null ? "null" : mData.toString();
    }

    public String getTaskIdSimple() {
        if (mData == null) {
            return "null";
        } else {
            String id = mData.toString();
            // Returns the last ten characters of the id for logs and expects the id to be at least
            // ten characters long, since substring throws for a shorter one.
            return id.substring(id.length() - 10);
        }
    }

    // 计算距上次写入的发包延迟 (间隔至少 2 秒)
    private long getDelayTimeMillis() {
        long systemTime = System.currentTimeMillis();
        long timeMillis = FlowScheduler.getInstance().getWriteTimeMillis(mBleAddress);
        long delayTime = 0;
        // Example: a last write at 1000 and a current time of 1500 give a delay of 1000 - 1500 +
        // 2000 = 1500 and book 3000. A second task asking at 1600 then sees 3000, waits 3400 and
        // books 5000. At 4000 or later the delay is 0 and the current time is booked.
        if (systemTime - timeMillis < 2000) {
            delayTime = timeMillis - systemTime + 2000;
        }
        MyLogUtil.e("cjf2", "【AutoPkgTask】=============================> 延迟_发送数据: " + delayTime + "  ==> " + mBleAddress + ", 时间: " + Globals.Formatter2.format(new Date()));
        if (delayTime > 0) {
            FlowScheduler.getInstance().setWriteTimeMillis(mBleAddress, timeMillis + 2000);

        } else {
            FlowScheduler.getInstance().setWriteTimeMillis(mBleAddress, systemTime);
        }
        return delayTime;
    }

    public void Start() {
        Start(true);
    }

    /**
     * true queues the task for timed retries; false writes once at once, with no scheduler entry
     * and no retries.
     */
    public void Start(boolean flowOrWrite) {
        if (flowOrWrite) {
            // 该任务挂载到调度器
            FlowScheduler.getInstance().PutAutoPkgTask(mData.toString(), this);
            int size = FlowScheduler.getInstance().GetAutoTaskSize();
            MyLogUtil.e("cjf2", "=== \n      【AutoPkgTask】=============================> 添加并启动指令: " + getTaskIdSimple() + ", TaskSize= " + size + "  ==> " + mBleAddress + ", 时间: " + Globals.Formatter2.format(new Date()));

            // 启动定时器
            mHandler.postDelayed(this, getDelayTimeMillis());
        } else {
            // 直接发写
            Ble.getInstance().writeEntity(mData, mCallBack);
            FlowScheduler.getInstance().setWriteTimeMillis(mBleAddress);
        }
    }

    @Override
    public void run() {
        // 如果任务已完成，则取消循环
        if (IsHandleOver) {
            MyLogUtil.e("cjf2", "【AutoPkgTask】==============================================================> 【任务处理完成】, 退出任务: " + getTaskIdSimple() + "\n ===");
            Reslease();
            return;
        } else {
            if (mReWriteTimes > 0)
                MyLogUtil.e("cjf2", "【AutoPkgTask】=============================> 任务重发: " + mReWriteTimes + ", 时间: " + Globals.Formatter2.format(new Date()));
            // A released task can still have a posted runnable; this check stops it from writing a
            // null payload.
            if (mData == null) {
                MyLogUtil.e("cjf2", "【AutoPkgTask】=============================> 资源已释放" + mReWriteTimes);
                return;
            }
            // 发包
            mReWriteTimesCopy = mReWriteTimes;
            Ble.getInstance().writeEntity(mData, mCallBack);
            // Records this write for the address, so the next getDelayTimeMillis call, from this
            // task or another, is spaced from it.
            FlowScheduler.getInstance().setWriteTimeMillis(mBleAddress);

            // 如果任务已完成，则取消循环
            if (IsHandleOver) {
                MyLogUtil.e("cjf2", "【AutoPkgTask】==============================================================> 【任务处理完成】, 退出任务: " + getTaskIdSimple() + "\n ===");
                Reslease();
                return;
            } else {
                if (REWRITE_MAX > mReWriteTimes++) {
                    // 启动定时器
                    mHandler.postDelayed(this, getDelayTimeMillis());
                } else {
                    // 如果任务处理超过最大尝试次数，则取消循环
                    Reslease();
                    MyLogUtil.e("cjf2", "【AutoPkgTask】==============================================================> 【任务处理失败】, 退出重发: " + mReWriteTimes + "\n ===");
                }
            }
        }
    }
}
