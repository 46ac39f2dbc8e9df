/*
 * Runs one batch of media conversions at a time on a lazily built NvsMediaFileConvertor and
 * reports to the registered observers. convertFile starts a task per Param and maps each task id
 * to its Param; the engine's callbacks feed onTaskProgress and onTaskFinish, which look the Param
 * up by id. Progress is averaged over the whole batch, and when the last running task finishes,
 * notifyFinish sends one result. cancelConvert drops the batch, so later engine callbacks for its
 * ids are ignored.
 */
package com.veltatix.engine.util;

import com.meicam.sdk.NvsMediaFileConvertor;
import com.veltatix.engine.observer.ConvertFileObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Converts source files with the engine's file convertor and reports to the observers: progress
 * over all files (0..100), then one finish (success only when every file succeeded).
 */
public class ConvertFileManager implements IConvertManager {
    /**
     * Double-checked singleton; volatile so another thread never sees a half-built instance.
     */
    private static volatile ConvertFileManager sInstance;
    private final List<ConvertFileObserver> observers = new ArrayList<>();
    /**
     * Holds only tasks still running; a task leaves this map when it finishes, and callbacks for
     * ids not in it are dropped.
     */
    private final Map<Long, ConvertParam.Param> runningTasks = new HashMap<>();
    private NvsMediaFileConvertor convertor;
    /**
     * The batch being reported; null when idle, which also stops progress reports.
     */
    private ConvertParam currentParam;

    private ConvertFileManager() {
    }

    public static ConvertFileManager getInstance() {
        if (sInstance == null) {
            synchronized (ConvertFileManager.class) {
                if (sInstance == null) {
                    sInstance = new ConvertFileManager();
                }
            }
        }
        return sInstance;
    }

    private NvsMediaFileConvertor convertor() {
        if (convertor == null) {
            convertor = new NvsMediaFileConvertor();
            // The callback is set once, when the convertor is first built; errorCode 0 counts as
            // success.
            convertor.setMeidaFileConvertorCallback(new NvsMediaFileConvertor.MeidaFileConvertorCallback() {
                @Override
                public void onProgress(long taskId, float progress) {
                    onTaskProgress(taskId, progress);
                }

                @Override
                public void onFinish(long taskId, String srcFile, String dstFile, int errorCode) {
                    onTaskFinish(taskId, errorCode == 0);
                }

                @Override
                public void notifyAudioMuteRage(long taskId, long from, long to) {
                }
            }, true);
        }
        return convertor;
    }

    @Override
    public void convertFile(ConvertParam convertParam) {
        if (convertParam == null || convertParam.getParamMap().isEmpty()) {
            return;
        }
        currentParam = convertParam;
        // Starting a new batch forgets the ids of an earlier one, so their later callbacks no
        // longer reach the observers.
        runningTasks.clear();
        for (ConvertParam.Param param : convertParam.getParamMap().values()) {
            param.setFinish(false);
            param.setSuccess(false);
            param.setProgress(0);
            long taskId = convertor().convertMeidaFile(param.getSrcFile(), param.getDstFile(), param.isReverseConvert(),
                    param.getFromPosition(), param.getToPosition(), param.getConfigurations());
            param.setTaskId(taskId);
            // A negative id means the task did not start: the Param counts as finished but not
            // successful, so the batch result will be false.
            if (taskId < 0) {
                param.setFinish(true);
            } else {
                runningTasks.put(taskId, param);
            }
        }
        // When no task started at all, the result is sent at once instead of waiting for engine
        // callbacks.
        if (runningTasks.isEmpty()) {
            notifyFinish();
        }
    }

    private void onTaskProgress(long taskId, float progress) {
        ConvertParam.Param param = runningTasks.get(taskId);
        if (param == null || currentParam == null) {
            return;
        }
        // Example: two files, one finished and one at engine progress 0.5 (stored as 50): total
        // 150, average 75 sent to observers.
        param.setProgress((int) (progress * 100));
        float total = 0;
        for (ConvertParam.Param p : currentParam.getParamMap().values()) {
            total += p.isFinish() ? 100 : p.getProgress();
        }
        float average = total / currentParam.getParamMap().size();
        // Observers are walked over a copy so one can unregister itself inside the callback.
        for (ConvertFileObserver observer : new ArrayList<>(observers)) {
            observer.onConvertProgress(average);
        }
    }

    private void onTaskFinish(long taskId, boolean success) {
        ConvertParam.Param param = runningTasks.remove(taskId);
        if (param == null) {
            return;
        }
        param.setFinish(true);
        param.setSuccess(success);
        param.setProgress(100);
        if (runningTasks.isEmpty()) {
            notifyFinish();
        }
    }

    private void notifyFinish() {
        ConvertParam param = currentParam;
        // Cleared before notifying, so a repeated call returns early and an observer may start a
        // new batch from onConvertFinish.
        currentParam = null;
        if (param == null) {
            return;
        }
        boolean success = true;
        for (ConvertParam.Param p : param.getParamMap().values()) {
            // One failed or unstarted file makes the whole batch fail.
            success &= p.isSuccess();
        }
        for (ConvertFileObserver observer : new ArrayList<>(observers)) {
            observer.onConvertFinish(param, success);
        }
    }

    @Override
    public void registerConvertFileObserver(ConvertFileObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    @Override
    public void unregisterConvertFileObserver(ConvertFileObserver observer) {
        observers.remove(observer);
    }

    @Override
    public void cancelConvert() {
        if (convertor != null) {
            for (Long taskId : runningTasks.keySet()) {
                convertor.cancelTask(taskId);
            }
        }
        runningTasks.clear();
        // Observers hear onConvertCancel even when nothing was running.
        currentParam = null;
        for (ConvertFileObserver observer : new ArrayList<>(observers)) {
            observer.onConvertCancel();
        }
    }
}
