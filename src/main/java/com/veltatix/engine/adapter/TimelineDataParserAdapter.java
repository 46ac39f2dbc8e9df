package com.veltatix.engine.adapter;

import com.meicam.sdk.NvsObject;

/**
 * Converts an engine bean to and from its save model (L*) and reads it back from the SDK object.
 */
public interface TimelineDataParserAdapter<L> {
    L parseToLocalData();

    void recoverFromLocalData(L localData);

    void recoverFromTimelineData(NvsObject nvsObject);
}
