/*
 * Groups one role's time span, id, name and FragmentDialogInfo lines as mutable fields.
 * UploadConvertBean carries a list of these.
 */
package com.dranero.yyjj.ui.yone.kit.vo;

import java.util.List;

/**
 * A role found in the uploaded video: its span (ms), id, name and dialog lines.
 */
public class ResRole {
    private long startTime;
    private long endTime;
    private String roleId;
    private String roleName;
    /**
     * Starts null. The setter stores the given list itself, so later changes to that list show
     * through this role.
     */
    private List<FragmentDialogInfo> dialogInfoList;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public List<FragmentDialogInfo> getDialogInfoList() {
        return dialogInfoList;
    }

    public void setDialogInfoList(List<FragmentDialogInfo> dialogInfoList) {
        this.dialogInfoList = dialogInfoList;
    }
}
