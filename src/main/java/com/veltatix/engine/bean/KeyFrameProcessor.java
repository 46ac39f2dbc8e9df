/*
 * Stores key frames in a map from parameter name to a TreeMap keyed by time, so each parameter
 * keeps at most one frame per time and iterates in time order. Adding at an occupied time replaces
 * the earlier frame. Moving shifts every parameter's frames and drops those that would become
 * negative. Counts and lookups read the same map; the type parameter T is not used by this code.
 */
package com.veltatix.engine.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Key frames of one owner, grouped by parameter name and sorted by time.
 */
public class KeyFrameProcessor<T> implements Serializable {
    private final Map<String, TreeMap<Long, MeicamKeyFrame>> keyFrames = new HashMap<>();

    /**
     * The per-parameter map is created on first use for that key.
     */
    public MeicamKeyFrame addKeyFrame(String key, long atTime, float value) {
        TreeMap<Long, MeicamKeyFrame> map = keyFrames.get(key);
        if (map == null) {
            map = new TreeMap<>();
            keyFrames.put(key, map);
        }
        MeicamKeyFrame keyFrame = new MeicamKeyFrame(key, atTime, value);
        // A frame already at atTime is replaced, not kept alongside the new one.
        map.put(atTime, keyFrame);
        return keyFrame;
    }

    public boolean removeKeyFrame(String key, long atTime) {
        Map<Long, MeicamKeyFrame> map = keyFrames.get(key);
        // Returns false both when the key has no frames and when no frame sits at atTime.
        return map != null && map.remove(atTime) != null;
    }

    /**
     * Moves every key frame by offset; frames that would fall before 0 are dropped.
     */
    public void moveKeyFrames(long offset) {
        for (Map.Entry<String, TreeMap<Long, MeicamKeyFrame>> entry : keyFrames.entrySet()) {
            // A new TreeMap is built because each frame's key is its time. For example, offset
            // -500 turns frames at 200 and 800 into a single frame at 300 and drops the first.
            TreeMap<Long, MeicamKeyFrame> moved = new TreeMap<>();
            for (MeicamKeyFrame keyFrame : entry.getValue().values()) {
                long time = keyFrame.getAtTime() + offset;
                if (time >= 0) {
                    keyFrame.setAtTime(time);
                    moved.put(time, keyFrame);
                }
            }
            // Replacing the entry's value does not change the HashMap's structure, so iterating
            // the entry set stays valid.
            entry.setValue(moved);
        }
    }

    public int getKeyFrameCount() {
        int count = 0;
        for (TreeMap<Long, MeicamKeyFrame> map : keyFrames.values()) {
            count += map.size();
        }
        return count;
    }

    public int getKeyFrameCount(String key) {
        Map<Long, MeicamKeyFrame> map = keyFrames.get(key);
        return map == null ? 0 : map.size();
    }

    /**
     * Returns the live map, or null (not an empty map) for an unknown key.
     */
    public Map<Long, MeicamKeyFrame> getKeyFrameMap(String key) {
        return keyFrames.get(key);
    }
}
