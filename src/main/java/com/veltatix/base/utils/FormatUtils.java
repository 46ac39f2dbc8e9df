package com.veltatix.base.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

/**
 * Time and number text.
 */
public final class FormatUtils {

    private FormatUtils() {
    }

    /**
     * Microseconds as "mm:ss", or "HH:mm:ss" from one hour on.
     */
    public static String microsecond2Time(long microsecond) {
        return millisecond2Time(microsecond / 1000);
    }

    /**
     * Milliseconds as "mm:ss", or "HH:mm:ss" from one hour on.
     */
    public static String millisecond2Time(long millisecond) {
        return sec2Time((int) (Math.max(0, millisecond) / 1000));
    }

    /**
     * Seconds as "mm:ss", or "HH:mm:ss" from one hour on.
     */
    public static String sec2Time(int second) {
        int s = Math.max(0, second);
        int hours = s / 3600;
        int minutes = (s % 3600) / 60;
        int seconds = s % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * A number with one decimal at most ("2.5", "3"); other objects as their text.
     */
    public static String objectFormat2String(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof Number) {
            BigDecimal decimal = new BigDecimal(value.toString()).setScale(1, RoundingMode.HALF_UP);
            return decimal.stripTrailingZeros().toPlainString();
        }
        return value.toString();
    }
}
