/*
 * Formats a count of seconds as a clock string, and divides doubles through BigDecimal with
 * half-up rounding.
 */
package com.dranero.yyjj.ui.yone.util;

import com.veltatix.base.utils.YOneLogger;

import java.math.BigDecimal;

public class TimeUtil {
    private static final int HOUR = 3600;
    private static final int MINUTE = 60;
    private static final int HUNDRED = 100;
    private static final int MILLISECOND = 1000;
    private static final int MICROSECOND = 1000000;

    /**
     * For example, 3725 becomes 62 minutes and 5 seconds, hour 1, giving "01:02:05". 59 gives
     * "00:59", 100 hours or more gives "99:59:59", and zero or negative gives "00:00".
     */
    public static String sec2Time(int second) {
        String retStr;
        if (second > 0) {
            int hour;
            int minute = second / MINUTE;
            second = second % MINUTE;
            retStr = getTime(minute) + ":" + getTime(second);
            hour = minute / MINUTE;

            if (hour < HUNDRED && hour > 0) {
                retStr = getTime(hour) + ":" + getTime(minute % MINUTE) + ":" + getTime(second);
            } else if (hour >= HUNDRED) {//大于99小时 手动设置99:59:59
                retStr = "99:59:59";
            }
        } else {
            retStr = "00:00";
        }
        return retStr;
    }


    /**
     * Pads 0 to 9 with a leading zero; other values, including negatives, are printed as they are.
     */
    private static String getTime(int num) {
        String retStr;
        if (num >= 0 && num < 10) {
            retStr = "0" + num;
        } else {
            retStr = Integer.toString(num);
        }
        return retStr;
    }

    /**
     * A non-positive scale becomes 1 and a non-positive divisor becomes 1, so divide(5, 0, 2)
     * returns 5.0. divide(2, 3, 2) gives 0.67.
     */
    public static double divide(double v1,double v2,int scale){

        if(scale <= 0){
            scale = 1;
        }
        if(v2 <= 0){
            v2 = 1;
        }
        // Going through Double.toString makes 0.1 the decimal 0.1 instead of its exact binary
        // expansion.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        try {
            return b1.divide(b2,scale, BigDecimal.ROUND_HALF_UP).doubleValue();
        }catch (Exception e){
            YOneLogger.e(e);
            return v1;
        }

    }
}
