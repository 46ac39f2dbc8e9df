package com.zentazo.edit_platform;

import com.veltatix.base.bean.MediaData;

import java.util.ArrayList;
import java.util.List;

/**
 * Editor context over several source videos (mix-mux): keeps the source list given to
 * setEditorSource(list); the timeline holds all of them.
 */
public class YoneMultiEditorContext extends YoneEditorContext {

    private final List<MediaData> sourceList = new ArrayList<>();

    @Override
    public void setEditorSource(ArrayList<MediaData> editorSource) {
        sourceList.clear();
        sourceList.addAll(editorSource);
        super.setEditorSource(editorSource);
    }

    public List<MediaData> getSourceList() {
        return sourceList;
    }

    @Override
    public boolean isMultipleModel() {
        return true;
    }
}
