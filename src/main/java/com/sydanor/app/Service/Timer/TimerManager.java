/*
 * Process-wide singleton for two kinds of timing: StartTimer fires a TimerCallBack once at an
 * absolute epoch time on a java.util.Timer daemon thread, and StartCountDown runs an Android
 * CountDownTimer that reports remaining seconds each second to a CountDownCallBack. Each kind
 * keeps one live instance and one callback in fields; starting again cancels the previous one
 * first, and each stops itself after finishing. It also keeps a list of CountDownTask entries
 * sorted from longest to shortest countdown.
 */
package com.sydanor.app.Service.Timer;

import android.content.Context;
import android.os.CountDownTimer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TimerManager //做任务调度用
{
    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built instance.
     */
    private static volatile TimerManager mTimerManager = null;

    public interface TimerCallBack
    {
        void onTimerStart(boolean requestToBeOn, int timeInSeconds);
        void onTimerFinish(boolean requestToBeOn, int timeInSeconds);
    }

    public interface CountDownCallBack
    {
        void onTick(long second);
        void onFinish();
    }




    public static TimerManager getInstance()
    {
        if (mTimerManager == null)
        {
            synchronized (TimerManager.class)//类锁
            {
                if (mTimerManager == null)
                {
                    mTimerManager = new TimerManager();
                }
            }
        }
        return mTimerManager;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    private Context mContext = null;
    private Timer mTimer = null;
    private CountDownTimer mCountDownTimer = null;


    private ArrayList<CountDownTask> mTaskList = new ArrayList<>();
    private TimerCallBack mTimerCallBack = null;
    private CountDownCallBack mCountDownCallBack = null;
    /**
     * Stores the context; CheckContent throws when this has not been called.
     */
    public void init(Context context)
    {
        mContext = context;
    }

    private void CheckContent()
    {
        if (mContext == null)
        {
            throw new RuntimeException("mContext is null, Please Call TimerManager.getInstance().init() first! ");
        }
    }


    /**
     * Sorts descending by countdown length, e.g. 5000, 3000, 1000, so the shortest task ends up
     * last.
     */
    private static class SortByCountDowmTime implements Comparator<CountDownTask>
    {
        @Override
        public int compare(CountDownTask c1, CountDownTask c2)
        {
            long t1 = c1.getCountDownInMillis();
            long t2 = c2.getCountDownInMillis();

            //从大到小排序: 用来方便找到最近到时的任务
            if (t1 < t2) return 1;
            else if (t1 > t2) return -1;
            else return 0;
        }
    }

    private synchronized void SetTask(List<CountDownTask> taskList)
    {
        // A null list leaves the current tasks untouched; an empty list clears them.
        if (taskList == null) return;

        //step 1: 清除现有的全部
        mTaskList.clear();

        //step 2: 添加新的任务
        mTaskList.addAll(taskList);
        int count = mTaskList.size();
        for (int i = 0; i < count; i++)
        {
            //do nothing
        }

        //step 3: 排序: 方便后面靠近的任务优先触发
        if (mTaskList.size() > 1)
        {
            Collections.sort(mTaskList, new SortByCountDowmTime());
        }
    }

    private synchronized void AddTask(CountDownTask task)
    {
        //step 1:添加新任务
        mTaskList.add(task);

        //step 2: 排序: 方便后面靠近的任务优先触发
        if (mTaskList.size() > 1)
        {
            Collections.sort(mTaskList, new SortByCountDowmTime());
        }
    }

    /**
     *
     * @return 是否成功开启
     * @param turnOn 希望打开还是关闭
     * @param remainSeconds 执行时间点(秒级时间戳); Tips: 时间必须大于系统当前时间2秒以上,否则没必要这么设置了
     * @param listener CallBack
     */
    public boolean StartTimer(boolean turnOn, int remainSeconds, TimerCallBack listener)
    {
        mTimerCallBack = listener;

        // Cast before multiplying: a current timestamp near 1.7e9 times 1000 would overflow int.
        final long executeTime = (long)remainSeconds * 1000;
        if (executeTime < (System.currentTimeMillis() + 2000)) return false;
        if (mTimerCallBack != null)
        {
            mTimerCallBack.onTimerStart(turnOn, remainSeconds);
        }

        StopTimer();
        // A daemon thread, so a pending timer does not keep the JVM alive; onTimerFinish runs on
        // this thread, not the main thread.
        mTimer = new Timer(true);//构建一个是否为守护线程进行管理的Timer对象
        mTimer.schedule(new TimerTask()//括号里的TimerTask相当于Timer中使用的任务
        {
            @Override
            public void run()//run方法是TimerTask中的
            {
                if (mTimerCallBack != null)
                {
                    mTimerCallBack.onTimerFinish(turnOn, remainSeconds);
                }

                StopTimer();//任务执行完后就可以停掉啦
            }
        }, new Date(executeTime));  //在指定的时间点执行任务

        return true;
    }

    public void StopTimer()
    {
        if (mTimer != null)
        {
            mTimer.cancel();
            mTimer = null;
        }
    }

    public void StartCountDown(long remainSeconds, CountDownCallBack listener)
    {
        // Here remainSeconds is a duration, not a timestamp: 90 gives a 90000 ms countdown ticking
        // every second.
        mCountDownCallBack = listener;
        StopCountDown();

        final long executeTime = remainSeconds * 1000;
        mCountDownTimer = new CountDownTimer(executeTime, 1000)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
                if (mCountDownCallBack != null)
                {
                    // Truncated seconds, e.g. 89400 ms left is reported as 89.
                    mCountDownCallBack.onTick(millisUntilFinished / 1000);
                }
            }

            @Override
            public void onFinish()
            {
                if (mCountDownCallBack != null)
                {
                    mCountDownCallBack.onFinish();
                }
                StopCountDown();
            }
        }.start();
    }

    public void StopCountDown()
    {
        if (mCountDownTimer != null)
        {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

}
