package com.dranero.yyjj.ui.yone.kit.common.hotnews;

/**
 * One hot news title offered for text generation. The title defaults to empty rather than null.
 */
public class HotNewsVO {

    private long id;
    private String title = "";

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
