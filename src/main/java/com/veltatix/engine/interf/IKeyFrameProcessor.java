package com.veltatix.engine.interf;

import com.veltatix.engine.bean.KeyFrameProcessor;

/**
 * Implemented by objects that own key frames.
 */
public interface IKeyFrameProcessor<T> {
    KeyFrameProcessor<T> keyFrameProcessor();
}
