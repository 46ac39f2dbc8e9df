/*
 * Carries a payload made of a file URL, a list of fragment groups, a result bean, a sign string
 * and a task id. It is a plain bean: setters store references as given, getters return them
 * unchanged, and nothing is validated, so any field can be null.
 */
package com.dranero.yyjj.ui.yone.kit.vo;

import java.util.List;

public class UpgradeIntelligenceUploadVo {
    private String fileUrl;

    /**
     * Each element wraps its own list of dialog entries, so the dialog data is nested two levels
     * deep.
     */
    private List<IntelligenceFragmentInfo>   fragmentInfoList;
    private ResQueryConvertBean              result;
    private String                           sign;
    private String                           taskId;

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public List<IntelligenceFragmentInfo> getFragmentInfoList() {
        return fragmentInfoList;
    }

    public void setFragmentInfoList(List<IntelligenceFragmentInfo> fragmentInfoList) {
        this.fragmentInfoList = fragmentInfoList;
    }

    public ResQueryConvertBean getResult() {
        return result;
    }

    public void setResult(ResQueryConvertBean result) {
        this.result = result;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }
}
