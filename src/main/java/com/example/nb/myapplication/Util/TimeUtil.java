/*
 * Singleton that turns a millisecond time into display text. It builds a new SimpleDateFormat on
 * every call, so no formatter is shared between threads. The default time zone applies; for
 * example, 0 gives "1970-01-01 08:00" in a UTC+8 zone.
 */
package com.example.nb.myapplication.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间显示
 */
public class TimeUtil {
    private static TimeUtil timeUtil;

    public static synchronized TimeUtil getInstance() {
        if (timeUtil == null) {
            timeUtil = new TimeUtil();
        }
        return timeUtil;
    }

    /**
     * 毫秒时间转为 "yyyy-MM-dd HH:mm"
     */
    public String getDate(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
    }
}
