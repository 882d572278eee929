/*
 * Computes the device's offset from GMT/UTC and a GMT-based millisecond value, logging each
 * intermediate result with Log.e. GetLocTimeZone turns the default time zone's offset into an hour
 * biased by 11 plus the minutes. GetTimeOffsetInMillis removes that bias to move a Calendar back
 * to the base time and returns the millisecond difference. GetGTMTimeInMillis and
 * GetHourAndMinuOffset build on that difference, and every method shares one SimpleDateFormat for
 * the log text.
 */
package pers.julio.notepad.SuperUtils;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtils {
    // 日志标记
    public static final String TAG = "TimeUtils";
    // 时间格式
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    // 测试获得准确的时间(与GMT)
    public static void TestForGTMTime() {

        long locL = System.currentTimeMillis();  // 当地时间距离1970年1月1日零时的(毫秒)
        long gtmL = GetGTMTimeInMillis();  // GTM时间距离1970年1月1日零时的(毫秒)


        Log.e("Gtm", "本地时间= " + locL + ",  时间："
                + sdf.format(new Date(locL)));
        Log.e("Gtm", "基准时间= " + gtmL + ",  时间："
                + sdf.format(new Date(gtmL)));

    }

    // 获取标准时间
    public static long GetGTMTimeInMillis() {
        // Subtracts the local offset from the epoch value, so under UTC+8 the result is now minus
        // 28,800,000 ms.
        return System.currentTimeMillis() - GetTimeOffsetInMillis();
    }

    // 获得当地时间比GTM、UTC时间快慢(以zero为【0:00、0时】为准)
    // 返回 时间毫秒差 相差正负号(减的值)
    public static long GetTimeOffsetInMillis() {
        // 获取当地时区 (返回 基准时间+时区偏移)
        int[] TimeZone_HM = GetLocTimeZone();
        // 获取本地时间对象
        Calendar calendar = Calendar.getInstance();
        // 当地时间距离1970年1月1日零时的(毫秒)
        long locL = calendar.getTimeInMillis();
        // 修改这个对象的时、分
        // 基准时间小时 = 当地小时 - 时区小时偏移 (时区小时以11为基准，故加回11)
        int basic_H = calendar.get(Calendar.HOUR_OF_DAY) - TimeZone_HM[0] + 11;
        // 基准时间分钟 = 当地分钟 - 时区分钟偏移 (西部时区偏移为负)
        int basic_M = calendar.get(Calendar.MINUTE)
                + (TimeZone.getDefault().getOffset(locL) < 0 ? TimeZone_HM[1] : -TimeZone_HM[1]);

        // 把时间调成基准时间
        calendar.set(Calendar.HOUR_OF_DAY, basic_H);
        // Calendar is lenient by default, so an hour outside 0 to 23 rolls into the neighbouring
        // day. For UTC+8 at 10:30, GetLocTimeZone gives {19, 0}, so basic_H = 10 - 19 + 11 = 2 and
        // the Calendar moves back eight hours.
        calendar.set(Calendar.MINUTE, basic_M);

        // 新的时间距离1970年1月1日零时的(毫秒)
        long basL = calendar.getTimeInMillis();

        Log.e(TAG, "本地时间= " + locL + ",  时间："
                + sdf.format(new Date(locL)));
        Log.e(TAG, "基准时间= " + basL + ",  时间："
                + sdf.format(calendar.getTime()));

        // For UTC+8 this is 28,800,000; zones west of GMT give a negative value. Seconds and
        // milliseconds are never changed, so they cancel out.
        return locL - basL; // 带正负号的时间差
    }

    // 获得当地时间与标准时间的时差(时、分)
    public static int[] GetHourAndMinuOffset() {

        int HourAMinuTime[] = new int[2];

        // The cast applies to the millisecond value before the division. For UTC-5:30 it gives
        // -330 minutes.
        int offsetInMin = (int) GetTimeOffsetInMillis() / (60 * 1000);
        int hour = offsetInMin / 60;
        // Java's remainder keeps the sign of the dividend, so -330 becomes -5 hours and -30
        // minutes, both negative.
        int mins = (offsetInMin) % 60;
        HourAMinuTime[0] = hour;
        HourAMinuTime[1] = mins;

        Log.e(TAG, "与标准时差= " + HourAMinuTime[0] + "时 ： " + HourAMinuTime[1] + "分");
        return HourAMinuTime;
    }


    // 获得本地时区、时区偏差换成小时、分钟(小时以11为基准)
    public static int[] GetLocTimeZone() {

        int[] Hum = new int[2];

        TimeZone timeZone = TimeZone.getDefault();
        int OffsetInMInutes = timeZone.getOffset(System.currentTimeMillis()) / (1000 * 60); // 时区偏移量(分钟)
        // A zero offset counts as west, so GMT itself takes the else branch and gets hour 11 with
        // 0 minutes.
        boolean ISEAST = OffsetInMInutes > 0; // 是否在东部
        OffsetInMInutes = Math.abs(OffsetInMInutes); // 取绝对值
        int hour = OffsetInMInutes / 60;
        int mins = OffsetInMInutes % 60;
        String hourString = "" + (hour < 10 ? "0" + hour : hour); // 小时
        String minsString = "" + (mins < 10 ? "0" + mins : mins); // 分钟
        String locString = "";
        if (ISEAST) {       // 判断东西部   GMT+08:00 GMT-08:00
            hour += 11;     // 以11为基准
            locString = String.format("GMT+%1$s:%2$s", hourString, minsString);
            Hum[0] = hour;
            Hum[1] = mins;

            Log.e(TAG, "本地时区= " + locString);
        } else {
            // West zones store 11 - hour; the caller adds 11 back, which turns this into adding
            // the hours.
            hour = 11 - hour;   // 以11-hour为小时
            locString = String.format("GMT-%1$s:%2$s", hourString, minsString);
            Hum[0] = hour;
            Hum[1] = mins;

            Log.e(TAG, "本地时区= " + locString);
        }
        return Hum; // 11为以0:00为基准
    }
}
