/*
 * Static helpers for reading the clock, formatting millisecond timestamps as text, and checking
 * whether a timestamp lies more than a given number of days in the past.
 */
package com.zentazo.edit_platform.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimestampUtils {

    /**
     * Equals 86,400,000, which fits in an int before being widened to long.
     */
    private static final long MILLIS_IN_A_DAY = 1000 * 60 * 60 * 24;

    // 获取当前时间的时间戳（毫秒）
    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    // 将时间戳转换为日期字符串
    public static String convertTimestampToDate(long timestamp) {
        Date date = new Date(timestamp);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return sdf.format(date);
    }

    // 判断时间戳是否早于指定天数之前
    public static boolean isTimestampOlderThan15Days(long timestamp, int days) {
        long currentTimeMillis = System.currentTimeMillis();
        // The product is a long because the constant is. For days = 15 the cutoff is now minus
        // 1,296,000,000 ms, and a timestamp exactly on the cutoff does not count as older.
        return timestamp < currentTimeMillis - days * MILLIS_IN_A_DAY;
    }

    public static void test(String[] args) {
        // 获取当前时间戳
        long currentTimeMillis = getCurrentTimeMillis();
        System.out.println("Current Time: " + convertTimestampToDate(currentTimeMillis));

        // 示例时间戳（当前时间减去16天的时间）
        long exampleTimestamp = currentTimeMillis - 16 * MILLIS_IN_A_DAY;
        System.out.println("Example Timestamp: " + convertTimestampToDate(exampleTimestamp));

        // 判断是否大于15天
        boolean isOlderThan15Days = isTimestampOlderThan15Days(exampleTimestamp, 15);
        System.out.println("Is older than 15 days: " + isOlderThan15Days);
    }
}
