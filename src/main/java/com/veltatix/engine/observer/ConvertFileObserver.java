package com.veltatix.engine.observer;

import com.veltatix.engine.util.IConvertManager;

/**
 * Receives the progress and result of a file conversion.
 */
public abstract class ConvertFileObserver {

    public void onConvertProgress(float progress) {
    }

    public void onConvertFinish(IConvertManager.ConvertParam convertParam, boolean convertSuccess) {
    }

    public void onConvertCancel() {
    }
}
