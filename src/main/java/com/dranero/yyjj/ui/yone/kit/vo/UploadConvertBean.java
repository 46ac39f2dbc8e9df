/*
 * Bundles an upload answer: the task id and file url, a remaining point count, the embedded
 * recognition result (ResQueryConvertBean) and the detected roles (a ResRole list), all as mutable
 * fields.
 */
package com.dranero.yyjj.ui.yone.kit.vo;

import java.util.List;

/**
 * Answer of a file upload for recognition: the task id, the uploaded file url, the points left,
 * the recognised text and the roles.
 */
public class UploadConvertBean {
    private String taskId;
    private String fileUrl;
    /**
     * Reads 0 when the answer leaves it out, which looks the same as no points left.
     */
    private int pointSurplusNum;
    private ResQueryConvertBean result;
    private List<ResRole> roleList;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public int getPointSurplusNum() {
        return pointSurplusNum;
    }

    public void setPointSurplusNum(int pointSurplusNum) {
        this.pointSurplusNum = pointSurplusNum;
    }

    public ResQueryConvertBean getResult() {
        return result;
    }

    public void setResult(ResQueryConvertBean result) {
        this.result = result;
    }

    public List<ResRole> getRoleList() {
        return roleList;
    }

    public void setRoleList(List<ResRole> roleList) {
        this.roleList = roleList;
    }

    /**
     * Prints only id, url and points, for example UploadConvertBean{taskId='t1', fileUrl='u',
     * pointSurplusNum=3}. The result and roleList are left out.
     */
    @Override
    public String toString() {
        return "UploadConvertBean{taskId='" + taskId + "', fileUrl='" + fileUrl
                + "', pointSurplusNum=" + pointSurplusNum + "}";
    }
}
