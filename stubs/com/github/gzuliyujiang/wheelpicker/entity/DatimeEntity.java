// Replacement for the gzuliyujiang WheelPicker DatimeEntity: one point in local time.
package com.github.gzuliyujiang.wheelpicker.entity;

import java.util.Calendar;

public class DatimeEntity {

    private final long timeInMillis;

    private DatimeEntity(long timeInMillis) {
        // Whole seconds, as the wheels show no milliseconds.
        this.timeInMillis = timeInMillis - Math.floorMod(timeInMillis, 1000L);
    }

    public static DatimeEntity now() {
        return new DatimeEntity(System.currentTimeMillis());
    }

    /** Now moved by the given number of months (negative: into the past). */
    public static DatimeEntity monthOnFuture(int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, month);
        return new DatimeEntity(calendar.getTimeInMillis());
    }

    public long toTimeInMillis() {
        return timeInMillis;
    }
}
