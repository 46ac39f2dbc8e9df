/*
 * Holds one role row's data for RoleListAdapter: display text, a color applied to its checkbox
 * border and fill, and a role id. RoleListAdapter.remove(String) matches rows by text, not by id.
 */
package com.veltatix.myvideo.ui.trackview.adapter;

public class RoleItemVo {
    public RoleItemVo(String txt, Integer color,String roleId) {
        this.txt = txt;
        this.color = color;
        this.roleId = roleId;
    }
    private String txt;
    private Integer color;
    private String roleId;

    public String getTxt() {
        return txt;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }

    public Integer getColor() {
        return color;
    }

    public void setColor(Integer color) {
        this.color = color;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }
}
