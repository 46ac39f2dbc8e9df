/*
 * Drops clicks that come within 500 ms of the last accepted one and passes the rest to
 * onSafeClick.
 */
package com.dranero.yyjj.state;

import android.view.View;

import java.util.Calendar;

public abstract class OnSafeClickListener implements View.OnClickListener {
    public static final int MIN_CLICK_DELAY_TIME = 500;
    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        // The check is strictly greater. With a click accepted at 1000, clicks at 1300 and 1500
        // are dropped and one at 1600 passes.
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onSafeClick(v);
        }
    }

    protected abstract void onSafeClick(View v);
}
