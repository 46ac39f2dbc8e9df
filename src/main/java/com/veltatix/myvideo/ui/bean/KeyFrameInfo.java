package com.veltatix.myvideo.ui.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Key frame times of a clip (clip-relative microseconds, ascending) and the one selected in the UI.
 */
public class KeyFrameInfo {
    /**
     * No key frame selected.
     */
    public static final long NO_SELECTED = -1;
    private final List<Long> keyFrameList = new ArrayList<>();
    private long selectedPoint = NO_SELECTED;

    public void addKeyFrame(long atTime) {
        if (keyFrameList.contains(atTime)) {
            return;
        }
        int index = 0;
        while (index < keyFrameList.size() && keyFrameList.get(index) < atTime) {
            index++;
        }
        keyFrameList.add(index, atTime);
    }

    public List<Long> getKeyFrameList() {
        return keyFrameList;
    }

    public long getSelectedPoint() {
        return selectedPoint;
    }

    public void setSelectedPoint(long selectedPoint) {
        this.selectedPoint = selectedPoint;
    }

    public boolean hasSelected() {
        return selectedPoint != NO_SELECTED;
    }

    /**
     * Selects the key frame lying within tolerance of the given clip-relative time, or clears the
     * selection when none does.
     *
     * @return the selected time, or NO_SELECTED
     */
    public long select(long atTime, long tolerance) {
        selectedPoint = NO_SELECTED;
        for (Long keyFrame : keyFrameList) {
            if (Math.abs(keyFrame - atTime) <= tolerance) {
                selectedPoint = keyFrame;
                break;
            }
        }
        return selectedPoint;
    }
}
