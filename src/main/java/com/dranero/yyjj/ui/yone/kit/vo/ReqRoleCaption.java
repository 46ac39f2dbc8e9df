/*
 * Carries a task id and a list of role id and name pairs, and fills that list by copying entries
 * from the platform role info list in transferRoleList.
 */
package com.dranero.yyjj.ui.yone.kit.vo;

import com.zentazo.edit_platform.YOneTransferCore;

import java.util.ArrayList;
import java.util.List;

public class ReqRoleCaption {
    private String task_id;

    public List<ReqRole> getRoleList() {
        return roleList;
    }

    public void setRoleList(List<ReqRole> roleList) {
        this.roleList = roleList;
    }

    private List<ReqRole> roleList;

    public String getTask_id() {
        return task_id;
    }

    public void setTask_id(String task_id) {
        this.task_id = task_id;
    }

    /**
     * Inner, non-static class, so each instance is tied to an enclosing ReqRoleCaption;
     * transferRoleList creates them from inside that instance.
     */
    class ReqRole{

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

        private String roleId;
        private String roleName;
    }

    /**
     * Reuses the existing list, creating it only when null, and clears it so old roles never mix
     * with new ones. A null or empty input leaves an empty list, and two input entries yield two
     * ReqRole objects in the same order.
     */
    public void transferRoleList(List<YOneTransferCore.YOneRole.RoleInfo> list){
        if (roleList == null) roleList = new ArrayList<>();
        roleList.clear();
        if (list != null && !list.isEmpty()){
            for (YOneTransferCore.YOneRole.RoleInfo info : list){
                ReqRole role = new ReqRole();
                role.setRoleId(info.getRoleId());
                role.setRoleName(info.getRoleName());
                roleList.add(role);

            }
        }
    }
}
