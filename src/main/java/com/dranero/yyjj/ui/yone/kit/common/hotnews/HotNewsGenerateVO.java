/*
 * Holds one generated hot-news result: its content text, a remaining repeat count and a task id,
 * with plain accessors. The strings default to empty and the count defaults to zero.
 */
package com.dranero.yyjj.ui.yone.kit.common.hotnews;

public class HotNewsGenerateVO {

    private String content = "";
    private int surplusRepeatNum = 0;
    private String taskId = "";


    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getSurplusRepeatNum() {
        return surplusRepeatNum;
    }

    public void setSurplusRepeatNum(int surplusRepeatNum) {
        this.surplusRepeatNum = surplusRepeatNum;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }
}
