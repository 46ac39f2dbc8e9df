/*
 * Keeps a list of observers and the latest foreground or background flag. Each turnTo call updates
 * the flag and notifies every observer registered at that moment, newest registration first.
 */
package com.veltatix.base.observer;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells registered observers when the app moves between foreground and background.
 */
public class BackgroundObservable {

    public interface BackgroundObserver {
        void onBackground(boolean isBackground);
    }

    private final List<BackgroundObserver> mObservers = new ArrayList<>();
    private boolean mBackground;

    public synchronized void registerObserver(BackgroundObserver observer) {
        // Null and already registered observers are ignored, so each observer is called once per
        // change.
        if (observer != null && !mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    public synchronized void unregisterObserver(BackgroundObserver observer) {
        mObservers.remove(observer);
    }

    public boolean isBackground() {
        return mBackground;
    }

    public void turnToForeground() {
        notifyChanged(false);
    }

    public void turnToBackground() {
        notifyChanged(true);
    }

    private void notifyChanged(boolean background) {
        List<BackgroundObserver> copy;
        synchronized (this) {
            mBackground = background;
            // The copy is taken under the lock and the callbacks run outside it. An observer can
            // therefore register or unregister during a notification without changing the current
            // round.
            copy = new ArrayList<>(mObservers);
        }
        for (int i = copy.size() - 1; i >= 0; i--) {
            copy.get(i).onBackground(background);
        }
    }
}
