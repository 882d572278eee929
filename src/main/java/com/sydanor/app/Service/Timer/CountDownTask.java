/*
 * Holds one countdown job: its length in milliseconds, the wall-clock time it was created, an id
 * built from that time, and an optional callback with tick and finish hooks. TimerManager keeps
 * these in a list sorted by length.
 */
package com.sydanor.app.Service.Timer;

//定时后要执行的任务
public class CountDownTask
{
    private String mTaskId;
    private long mCreatTimeInMillis;
    private long mCountDownInMillis;    //倒计时多少毫秒

    private CallBack mCallBack;

    public CountDownTask(long countDownInMillis, CallBack callBack)
    {
        this.mCreatTimeInMillis = System.currentTimeMillis();
        // The id is the creation time in milliseconds with a prefix, so two tasks built in the
        // same millisecond get the same id unless setTaskId changes one.
        this.mTaskId = "Delayer_" + mCreatTimeInMillis;

        mCountDownInMillis = countDownInMillis;
        mCallBack = callBack;
    }

    /**
     * Leaves the callback null; set it later with setCallBack.
     */
    public CountDownTask(long countDownInMillis)
    {
        this.mCreatTimeInMillis = System.currentTimeMillis();
        this.mTaskId = "Delayer_" + mCreatTimeInMillis;

        this.mCountDownInMillis = countDownInMillis;
    }

    public String getTaskId()
    {
        return mTaskId;
    }

    public void setTaskId(String taskId)
    {
        this.mTaskId = taskId;
    }

    public long getCountDownInMillis()
    {
        return mCountDownInMillis;
    }

    public void setCountDownInMillis(long countDownInMillis)
    {
        this.mCountDownInMillis = countDownInMillis;
    }

    public long getCreatTimeInMillis()
    {
        return mCreatTimeInMillis;
    }

    public CallBack getCallBack()
    {
        return mCallBack;
    }

    public void setCallBack(CallBack callBack)
    {
        this.mCallBack = callBack;
    }

    public interface CallBack
    {
        void onTick(long millisUntilFinished);
        void onFinish();
    }
}
