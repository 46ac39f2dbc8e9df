/*
 * Base for listeners of streaming engine events: every callback has an empty body, so a subclass
 * overrides only the events it needs, and isActive is the one member it must supply.
 */
package com.veltatix.engine.observer;

import android.graphics.Bitmap;

import com.meicam.sdk.NvsTimeline;

/**
 * Receives the streaming engine callbacks dispatched by EngineCallbackManager while isActive().
 */
public abstract class EngineCallbackObserver {

    /**
     * Per the class comment, events are delivered only while this returns true.
     */
    public abstract boolean isActive();

    public void onPlaybackPreloadingCompletion(NvsTimeline timeline) {
    }

    public void onPlaybackEOF(NvsTimeline timeline) {
    }

    public void onPlaybackStopped(NvsTimeline timeline) {
    }

    public void onPlaybackTimelinePosition(NvsTimeline timeline, long position) {
    }

    public void onStreamingEngineStateChanged(int state) {
    }

    public void onFirstVideoFramePresented(NvsTimeline timeline) {
    }

    public void onCompileProgress(NvsTimeline timeline, int progress) {
    }

    public void onCompileFinished(NvsTimeline timeline) {
    }

    public void onCompileFailed(NvsTimeline timeline) {
    }

    public void onCompileCompleted(NvsTimeline timeline, boolean isCanceled) {
    }

    public void onCompileError(int errorType, String desc, int flags) {
    }

    public void onImageGrabbedArrived(Bitmap bitmap, long time) {
    }
}
