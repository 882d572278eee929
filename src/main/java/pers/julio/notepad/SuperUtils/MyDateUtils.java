/*
 * Formats millisecond durations as day, hour, minute and second text, and rolls a timestamp
 * forward by whole days until it lies in the future. The two formatters pick the largest unit that
 * fits. Under a minute shows seconds only, under an hour shows minutes and seconds, and under a
 * day adds hours. Anything longer shows days, hours, minutes and seconds. Unit words come from
 * string resources through the given Context. getDate parses and formats with the pattern
 * yyyy-MM-dd HH:mm:ss.
 */
package pers.julio.notepad.SuperUtils;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MyDateUtils {
    /**
     * 秒 分 时 天 月 对应的毫秒值
     */
    private static final long MAX_SEC=1000;
    private static final long MAX_MIN=MAX_SEC*60;
    private static final long MAX_HOUR=MAX_MIN*60;
    private static final long MAX_DAY=MAX_HOUR*24;
    /**
     * A month counts as 31 days here, but the branches on either side of this limit build the same
     * text.
     */
    private static final long MAX_MONTH=MAX_DAY*31;

    /**
     * Chooses " - " for negative input and " + " otherwise, then formats the absolute value. For
     * example, -90,500 ms gives " - 1" + min + " 30" + sec.
     */
    public static String formatDateTimeStr(Context context, long countTime){
        String signlog = countTime < 0 ? " - " : " + ";
        String sec = context.getString(R.string.sec);
        String min = context.getString(R.string.min);
        String hour = context.getString(R.string.hour);
        String day = context.getString(R.string.day);
        String result = "";
        countTime=countTime < 0 ? -countTime : countTime;
        if (countTime < MAX_MIN) {
            // Division truncates, so anything below one second is dropped and 999 ms shows as 0
            // seconds.
            result=signlog+countTime / MAX_SEC+sec;
        }else if (countTime < MAX_HOUR) {
            result=signlog+countTime / MAX_MIN+min+" "+countTime % MAX_MIN / MAX_SEC+sec;
        }else if (countTime < MAX_DAY) {
            int h = (int) (countTime / MAX_HOUR);
            // The remainder is below one hour, so the cast to int cannot overflow. The same holds
            // for the day remainders below.
            countTime = (int) (countTime % MAX_HOUR);
            int m = (int) (countTime / MAX_MIN);
            int s = (int) (((int) (countTime % MAX_MIN)) / MAX_SEC);
            result =signlog+h+hour+" "+m+min+" "+s+sec;
        }else if (countTime < MAX_MONTH) {
            int d = (int) (countTime / MAX_DAY);
            countTime = (int) (countTime % MAX_DAY);
            int h = (int) (countTime / MAX_HOUR);
            countTime = (int) (countTime % MAX_HOUR);
            int m = (int) (countTime / MAX_MIN);
            int s = (int) (((int) (countTime % MAX_MIN)) / MAX_SEC);
            result = signlog+d+day+" "+h+hour+" "+m+min+" "+s+sec;
        }else{
            // Past 31 days the day count simply keeps growing. For example, exactly 40 days gives
            // 40 + day followed by 0 hours, 0 minutes and 0 seconds.
            int d = (int) (countTime / MAX_DAY);
            countTime = (int) (countTime % MAX_DAY);
            int h = (int) (countTime / MAX_HOUR);
            countTime = (int) (countTime % MAX_HOUR);
            int m = (int) (countTime / MAX_MIN);
            int s = (int) (((int) (countTime % MAX_MIN)) / MAX_SEC);
            result = signlog+d+day+" "+h+hour+" "+m+min+" "+s+sec;
        }
        return result;
    }

    /**
     * Same breakdown as formatDateTimeStr but with a leading space and no sign. A negative input
     * is not negated, so it falls into the first branch and shows negative seconds.
     */
    public static String getCountDownString(Context context,long show_time){
        String sec = context.getString(R.string.sec);
        String min = context.getString(R.string.min);
        String hour = context.getString(R.string.hour);
        String day = context.getString(R.string.day);
        String result = "";
        long time = show_time;
        if (time < MAX_MIN) {
            result = " " + time / MAX_SEC + sec;
        }else if (time < MAX_HOUR) {
            result = " " + time / MAX_MIN + min + " " + time % MAX_MIN / MAX_SEC + sec;
        }else if (time < MAX_DAY) {
            int h = (int) (time / MAX_HOUR);
            time = (int) (time % MAX_HOUR);
            int m = (int) (time / MAX_MIN);
            int s = (int) (((int) (time % MAX_MIN)) / MAX_SEC);
            result = " " + h + hour + " " + m + min + " " + s + sec;
        }else if (time < MAX_MONTH) {
            int d = (int) (time / MAX_DAY);
            time = (int) (time % MAX_DAY);
            int h = (int) (time / MAX_HOUR);
            time = (int) (time % MAX_HOUR);
            int m = (int) (time / MAX_MIN);
            int s = (int) (((int) (time % MAX_MIN)) / MAX_SEC);
            result = " " + d + day + " " + h + hour + " " + m + min + " " + s + sec;
        }else{
            int d = (int) (time / MAX_DAY);
            time = (int) (time % MAX_DAY);
            int h = (int) (time / MAX_HOUR);
            time = (int) (time % MAX_HOUR);
            int m = (int) (time / MAX_MIN);
            int s = (int) (((int) (time % MAX_MIN)) / MAX_SEC);
            result = " " + d + day + " " + h + hour + " " + m + min + " " + s + sec;
        }
        return result;
    }

    /**
     * 从给定时间起按天递增，返回第一个晚于当前时间的时间
     *
     * @param time 格式为 yyyy-MM-dd HH:mm:ss 的时间
     * @return 同格式的时间，解析失败时为 null
     */
    public static String getDate(String time) {
        String endTime = null;
        Date date = null;
        Date endDate = null;
        // Uses the default locale and time zone for both parsing and formatting.
        SimpleDateFormat d1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            date = d1.parse(time);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // Stops at the first date strictly after the current moment, so a start date far in
            // the past takes one iteration per elapsed day.
            while (true) {
                endDate = calendar.getTime();
                if (endDate.after(new Date())) {  //日期晚于当前时间则结束
                    break;
                } else {
                    int day = calendar.get(Calendar.DATE);
                    // The default lenient Calendar carries day + 1 into the next month or year,
                    // keeping the time of day. For example, Jan 31 becomes Feb 1.
                    calendar.set(Calendar.DATE, day + 1);  //后一天
                }
            }
            // A start time already in the future comes back unchanged, only reformatted.
            endTime = d1.format(endDate.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return endTime;
    }
}
