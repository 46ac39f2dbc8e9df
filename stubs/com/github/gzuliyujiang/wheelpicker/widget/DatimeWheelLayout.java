// Replacement for the gzuliyujiang WheelPicker DatimeWheelLayout: number wheels for date and time kept inside a range.
package com.github.gzuliyujiang.wheelpicker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.github.gzuliyujiang.wheelpicker.entity.DatimeEntity;

import java.util.Calendar;

/**
 * Wheels year, month, day, hour, minute, second. A wheel's bounds follow the range: it is limited
 * by the range start (end) only while every wheel before it sits on the start's (end's) value.
 * Date modes: 0 year-month-day, 1 year-month, 2 month-day, -1 none. Time modes: 0 and 2 without
 * seconds, 1 and 3 with seconds, -1 none; hours always run 0..23. Hidden wheels keep the default
 * value's fields.
 */
public class DatimeWheelLayout extends LinearLayout {

    private final NumberPicker[] wheels = new NumberPicker[6];
    private final TextView[] labels = new TextView[6];
    /** year, month 1..12, day, hour, minute, second */
    private final int[] selected;
    private int[] start;
    private int[] end;
    private int dateMode = 0;
    private int timeMode = 0;

    public DatimeWheelLayout(Context context) {
        this(context, null);
    }

    public DatimeWheelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        Calendar now = Calendar.getInstance();
        selected = fields(now);
        now.add(Calendar.YEAR, -10);
        start = fields(now);
        now.add(Calendar.YEAR, 20);
        end = fields(now);
        for (int i = 0; i < wheels.length; i++) {
            final int index = i;
            wheels[i] = new NumberPicker(context);
            wheels[i].setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
            wheels[i].setOnValueChangedListener((picker, oldVal, newVal) -> {
                selected[index] = newVal;
                refresh(index + 1);
            });
            labels[i] = new TextView(context);
            addView(wheels[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            addView(labels[i], new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        setDateLabel("", "", "");
        setTimeLabel("", "", "");
        refresh(0);
    }

    public void setDateLabel(String year, String month, String day) {
        setLabel(0, year);
        setLabel(1, month);
        setLabel(2, day);
    }

    public void setTimeLabel(String hour, String minute, String second) {
        setLabel(3, hour);
        setLabel(4, minute);
        setLabel(5, second);
    }

    public void setRange(DatimeEntity startValue, DatimeEntity endValue) {
        long s = startValue.toTimeInMillis();
        long e = endValue.toTimeInMillis();
        start = fields(Math.min(s, e));
        end = fields(Math.max(s, e));
        refresh(0);
    }

    public void setDefaultValue(DatimeEntity value) {
        System.arraycopy(fields(value.toTimeInMillis()), 0, selected, 0, selected.length);
        refresh(0);
    }

    public void setDateMode(int dateMode) {
        this.dateMode = dateMode;
        applyModes();
    }

    public void setTimeMode(int timeMode) {
        this.timeMode = timeMode;
        applyModes();
    }

    public int getSelectedYear() {
        return selected[0];
    }

    public int getSelectedMonth() {
        return selected[1];
    }

    public int getSelectedDay() {
        return selected[2];
    }

    public int getSelectedHour() {
        return selected[3];
    }

    public int getSelectedMinute() {
        return selected[4];
    }

    public int getSelectedSecond() {
        return selected[5];
    }

    private static int[] fields(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return fields(c);
    }

    private static int[] fields(Calendar c) {
        return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)};
    }

    private static int daysInMonth(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private void setLabel(int index, String text) {
        labels[index].setText(text == null ? "" : text);
        applyModes();
    }

    private void applyModes() {
        // Time modes 2 and 3 give the same 0..23 hour wheel as modes 0 and 1, unlike the
        // WheelPicker library, where they are its 12-hour modes.
        boolean[] shown = {
                dateMode == 0 || dateMode == 1,
                dateMode == 0 || dateMode == 1 || dateMode == 2,
                dateMode == 0 || dateMode == 2,
                timeMode != -1,
                timeMode != -1,
                timeMode == 1 || timeMode == 3};
        for (int i = 0; i < wheels.length; i++) {
            if (labels[i] == null) {
                return;
            }
            wheels[i].setVisibility(shown[i] ? VISIBLE : GONE);
            boolean hasLabel = labels[i].getText().length() > 0;
            labels[i].setVisibility(shown[i] && hasLabel ? VISIBLE : GONE);
        }
    }

    /** Recomputes the bounds of the wheels from index on, clamping the selection into them. */
    private void refresh(int from) {
        for (int i = from; i < selected.length; i++) {
            boolean onStart = true;
            boolean onEnd = true;
            for (int j = 0; j < i; j++) {
                onStart &= selected[j] == start[j];
                onEnd &= selected[j] == end[j];
            }
            int naturalMin = i == 1 || i == 2 ? 1 : 0;
            int naturalMax = i == 1 ? 12 : i == 2 ? daysInMonth(selected[0], selected[1]) : i == 3 ? 23 : 59;
            int min = i == 0 || onStart ? start[i] : naturalMin;
            int max = i == 0 || onEnd ? end[i] : naturalMax;
            selected[i] = Math.max(min, Math.min(max, selected[i]));
            NumberPicker wheel = wheels[i];
            wheel.setDisplayedValues(null);
            wheel.setMinValue(min);
            wheel.setMaxValue(max);
            wheel.setValue(selected[i]);
        }
    }
}
