/*
 * Lazily created process-wide singleton holding two plain ints. One is an activity state that
 * isBackground treats as background when it is zero or below. The other is a from-type code.
 */
package com.veltatix.base.manager;

/**
 * App-wide state: count of started activities and where the editor was entered from.
 */
public final class AppManager {

    /**
     * volatile so the double-checked locking in getInstance never gives another thread a partly
     * built instance.
     */
    private static volatile AppManager sInstance;

    private int mActivityState;
    private int mFromType;

    private AppManager() {
    }

    public static AppManager getInstance() {
        if (sInstance == null) {
            synchronized (AppManager.class) {
                if (sInstance == null) {
                    sInstance = new AppManager();
                }
            }
        }
        return sInstance;
    }

    public int getActivityState() {
        return mActivityState;
    }

    public void setActivityState(int activityState) {
        mActivityState = activityState;
    }

    /**
     * True while no activity is started.
     */
    public boolean isBackground() {
        return mActivityState <= 0;
    }

    public int getFromType() {
        return mFromType;
    }

    public void setFromType(int fromType) {
        mFromType = fromType;
    }
}
