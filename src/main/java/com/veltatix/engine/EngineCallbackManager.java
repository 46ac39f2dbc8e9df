/*
 * Relays the streaming context's playback, engine-state, compile and image-grab events to
 * registered observers. Registering an observer calls attach, which installs one listener of each
 * kind on the current context and remembers that context, so later registrations do not install
 * them again. Each event is then delivered to a fresh list of the observers whose isActive returns
 * true at that moment. The observer list is shared state guarded by this object's monitor, and
 * attach also runs under that lock when reached through registration.
 */
package com.veltatix.engine;

import android.graphics.Bitmap;

import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.veltatix.engine.observer.EngineCallbackObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes the streaming context's callbacks and hands them to every registered observer that is
 * active at that moment.
 */
public class EngineCallbackManager {
    /**
     * Volatile so that a thread reading a non-null value in get also sees the fully constructed
     * manager under double-checked locking.
     */
    private static volatile EngineCallbackManager sInstance;
    private final List<EngineCallbackObserver> observers = new ArrayList<>();
    /**
     * Compared by identity in attach, so a different context instance gets the listeners installed
     * again.
     */
    private NvsStreamingContext attachedContext;

    private EngineCallbackManager() {
    }

    /**
     * The lock is only taken while the instance is still null, so later calls avoid synchronizing.
     */
    public static EngineCallbackManager get() {
        if (sInstance == null) {
            synchronized (EngineCallbackManager.class) {
                if (sInstance == null) {
                    sInstance = new EngineCallbackManager();
                }
            }
        }
        return sInstance;
    }

    public synchronized void registerCallbackObserver(EngineCallbackObserver observer) {
        // Runs before the null check, so even a null observer triggers the attempt to attach.
        attach();
        // Duplicates are ignored by equals, so each observer receives an event only once.
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public synchronized void unregisterCallbackObserver(EngineCallbackObserver observer) {
        observers.remove(observer);
    }

    public synchronized void unregisterAll() {
        observers.clear();
    }

    /**
     * The filtered copy is built under the lock, so dispatch loops iterate a snapshot. An observer
     * that unregisters during a callback therefore causes no ConcurrentModificationException and
     * still gets the event in progress. isActive is evaluated once per event.
     */
    private synchronized List<EngineCallbackObserver> activeObservers() {
        List<EngineCallbackObserver> list = new ArrayList<>();
        for (EngineCallbackObserver observer : observers) {
            if (observer.isActive()) {
                list.add(observer);
            }
        }
        return list;
    }

    /**
     * Sets this manager as the callback receiver of the streaming context (once per context).
     */
    void attach() {
        NvsStreamingContext context = NvsStreamingContext.getInstance();
        // If no context is available, nothing is installed and attachedContext stays unchanged, so
        // the next registration retries.
        if (context == null || context == attachedContext) {
            return;
        }
        attachedContext = context;
        // Each listener method below follows one pattern: take the active snapshot and call the
        // observer method with the same name and arguments.
        context.setPlaybackCallback(new NvsStreamingContext.PlaybackCallback() {
            @Override
            public void onPlaybackPreloadingCompletion(NvsTimeline timeline) {
                for (EngineCallbackObserver observer : activeObservers()) {
                    observer.onPlaybackPreloadingCompletion(timeline);
                }
            }

            @Override
            public void onPlaybackStopped(NvsTimeline timeline) {
                for (EngineCallbackObserver observer : activeObservers()) {
                    observer.onPlaybackStopped(timeline);
                }
            }

            @Override
            public void onPlaybackEOF(NvsTimeline timeline) {
                for (EngineCallbackObserver observer : activeObservers()) {
                    observer.onPlaybackEOF(timeline);
                }
            }
        });
        // Delivers the current timeline position, so this runs for every position update during
        // playback.
        context.setPlaybackCallback2(new NvsStreamingContext.PlaybackCallback2() {
            @Override
            public void onPlaybackTimelinePosition(NvsTimeline timeline, long position) {
                for (EngineCallbackObserver observer : activeObservers()) {
                    observer.onPlaybackTimelinePosition(timeline, position);
                }
            }
        });
        context.setStreamingEngineCallback(new NvsStreamingContext.StreamingEngineCallback() {
            @Override
            public void onStreamingEngineStateChanged(int state) {
                for (EngineCallbackObserver observer : activeObservers()) {
                    observer.onStreamingEngineStateChanged(state);
                }
            }

            @Override
            public void onFirstVideoFramePresented(NvsTimeline timeline) {
                for (EngineCallbackObserver observer : activeObservers()) {
                    observer.onFirstVideoFramePresented(timeline);
                }
            }
        });
        context.setCompileCallback(new NvsStreamingContext.CompileCallback() {
            @Override
            public void onCompileProgress(NvsTimeline timeline, int progress) {
                for (EngineCallbackObserver observer : activeObservers()) {
                    observer.onCompileProgress(timeline, progress);
                }
            }

            @Override
            public void onCompileFinished(NvsTimeline timeline) {
                for (EngineCallbackObserver observer : activeObservers()) {
                    observer.onCompileFinished(timeline);
                }
            }

            @Override
            public void onCompileFailed(NvsTimeline timeline) {
                for (EngineCallbackObserver observer : activeObservers()) {
                    observer.onCompileFailed(timeline);
                }
            }
        });
        context.setCompileCallback2(new NvsStreamingContext.CompileCallback2() {
            @Override
            public void onCompileCompleted(NvsTimeline timeline, boolean isCanceled) {
                for (EngineCallbackObserver observer : activeObservers()) {
                    observer.onCompileCompleted(timeline, isCanceled);
                }
            }
        });
        context.setCompileCallback3(new NvsStreamingContext.CompileCallback3() {
            @Override
            public void onCompileCompleted(NvsTimeline timeline, boolean isHardwareEncoder, int errorType, String stringInfo, int flags) {
                // Completions with errorType zero are dropped here. For example, errorType 3
                // reaches every active observer as onCompileError(3, stringInfo, flags), without
                // the timeline or the hardware-encoder flag.
                if (errorType == 0) {
                    return;
                }
                for (EngineCallbackObserver observer : activeObservers()) {
                    observer.onCompileError(errorType, stringInfo, flags);
                }
            }
        });
        context.setImageGrabberCallback(new NvsStreamingContext.ImageGrabberCallback() {
            @Override
            public void onImageGrabbedArrived(Bitmap bitmap, long time) {
                for (EngineCallbackObserver observer : activeObservers()) {
                    // The same Bitmap instance goes to every active observer in turn.
                    observer.onImageGrabbedArrived(bitmap, time);
                }
            }
        });
    }
}
