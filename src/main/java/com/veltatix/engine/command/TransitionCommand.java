/*
 * Sets one transition parameter chosen by an int key; PARAM_DURATION is the only key handled, and
 * any other key changes nothing.
 */
package com.veltatix.engine.command;

import com.veltatix.base.utils.LogUtils;
import com.veltatix.engine.bean.MeicamTransition;

/**
 * Commands on a transition.
 */
public class TransitionCommand {
    /**
     * Key of setParam: the duration in µs (long).
     */
    public static final int PARAM_DURATION = 3;

    public static void setParam(MeicamTransition transition, int param, Object value, boolean... addRevoke) {
        if (transition == null) {
            return;
        }
        try {
            if (param == PARAM_DURATION) {
                // The cast to Number accepts an Integer or a Long. A value of another type throws
                // ClassCastException, which is caught and logged, and the duration stays
                // unchanged.
                transition.setDuration(((Number) value).longValue());
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }
}
