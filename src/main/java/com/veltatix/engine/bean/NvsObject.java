package com.veltatix.engine.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the engine beans: holds the SDK object the bean mirrors its edits to.
 */
public class NvsObject<T> implements Serializable, Cloneable {
    private transient T mObject;
    private final Map<String, Object> attachment = new HashMap<>();

    public NvsObject() {
    }

    public NvsObject(T object) {
        mObject = object;
    }

    public T getObject() {
        return mObject;
    }

    public void setObject(T object) {
        mObject = object;
    }

    public void setAttachment(String key, Object value) {
        attachment.put(key, value);
    }

    public Object getAttachment(String key) {
        return attachment.get(key);
    }
}
