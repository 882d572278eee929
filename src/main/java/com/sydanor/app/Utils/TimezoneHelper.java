package com.sydanor.app.Utils;

import java.util.Date;
import java.util.TimeZone;

/**
 * 手机当前时区相对 UTC 的偏移
 */
public class TimezoneHelper {

    /**
     * @return [小时, 分钟], 如 UTC+5:30 为 [5, 30], UTC-3:30 为 [-3, -30]
     */
    public static int[] getTimezone(Date date) {
        int offsetMin = TimeZone.getDefault().getOffset(date.getTime()) / 60000;
        return new int[]{offsetMin / 60, offsetMin % 60};
    }
}
