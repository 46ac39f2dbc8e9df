/*
 * Holds a list of fragment dialog entries in a plain bean that stores and returns the reference as
 * given.
 */
package com.dranero.yyjj.ui.yone.kit.vo;

import java.util.List;

public class IntelligenceFragmentInfo {
    private List<FragmentDialogInfo> dialogInfoList;

    public List<FragmentDialogInfo> getDialogInfoList() {
        return dialogInfoList;
    }

    public void setDialogInfoList(List<FragmentDialogInfo> dialogInfoList) {
        this.dialogInfoList = dialogInfoList;
    }
}
