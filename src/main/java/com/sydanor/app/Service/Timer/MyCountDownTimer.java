/*
 * Wraps Android's CountDownTimer with a fixed one-second interval and forwards each tick and the
 * finish to an optional Listener; StartTimer and StopTimer just start and cancel it.
 */
package com.sydanor.app.Service.Timer;

import android.os.CountDownTimer;

public class MyCountDownTimer extends CountDownTimer
{
    public interface Listener
    {
        void onTick(long millisUntilFinished);
        void onFinish();
    }
    private Listener mListener = null;

    public MyCountDownTimer(long millisInFuture, Listener listener)
    {
        // Ticks come every 1000 ms until millisInFuture has passed.
        super(millisInFuture, 1000);//第一个参数是数总时间，第二个是间隔时间
        mListener = listener;
    }

    public void StartTimer()
    {
        this.start();//开启计时器
    }


    public void StopTimer()
    {
        this.cancel();//暂停计时器
    }

    @Override
    public void onTick(long millisUntilFinished)
    {
        //每隔countDownInterval秒会回调一次onTick()方法
        if (mListener != null)
        {
            // The listener gets whole seconds, truncated: 2500 ms left is reported as 2.
            mListener.onTick(millisUntilFinished / 1000);
        }
    }

    @Override
    public void onFinish()
    {
        if (mListener != null)
        {
            mListener.onFinish();
        }

        this.cancel();//暂停计时器
    }

    public void setListener(Listener listener)
    {
        this.mListener = listener;
    }
}
