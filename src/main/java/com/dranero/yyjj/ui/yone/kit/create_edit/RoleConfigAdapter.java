/*
 * Binds the editor's role list to rows that show a label built from the role id, the role name and
 * a look button, and forwards both clicks to one listener. Clicks are wrapped in
 * OnSafeClickListener and carry the role, plus its position for name edits.
 */
package com.dranero.yyjj.ui.yone.kit.create_edit;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.state.OnSafeClickListener;
import com.zentazo.edit_platform.YOneTransferCore;
import com.zentazo.edit_platform.YoneEditorContext;

import java.util.List;

public class RoleConfigAdapter extends RecyclerView.Adapter<RoleConfigAdapter.ItemRoleHolder> {
    /**
     * Taken once at construction; a null list is shown as zero rows.
     */
    private final List<YOneTransferCore.YOneRole.RoleInfo> roleInfos;

    public RoleConfigAdapter(YoneEditorContext mEditorContext) {
        roleInfos = mEditorContext.getRoleInfo().getRoleInfos();
    }

    @NonNull
    @Override
    public ItemRoleHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.yone_config_role_item, parent, false);
        return new ItemRoleHolder(inflate);
    }

    /**
     * With no listener set, row clicks do nothing.
     */
    private ILookClickListener clickListener;

    public void setLookClickListener(ILookClickListener lookClickListener) {
        clickListener = lookClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemRoleHolder holder, int position) {
        final YOneTransferCore.YOneRole.RoleInfo roleInfo = roleInfos.get(position);
        // A role with id 2 is shown as "角色2:".
        holder.mRoleId.setText("角色" + roleInfo.getRoleId() + ":");
        holder.mTvInputRole.setText(roleInfo.getRoleName());

        holder.mTvInputRole.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                if (clickListener != null) {
                    // The position is the one captured at bind time, which the host passes on to
                    // the edit dialog and later uses to refresh this row.
                    clickListener.onFixClick(roleInfo, position);
                }
            }
        });

        holder.mLookParam.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                if (clickListener != null) {
                    clickListener.onLookClick(roleInfo);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return roleInfos == null ? 0 : roleInfos.size();
    }

    public interface ILookClickListener {
        void onLookClick(YOneTransferCore.YOneRole.RoleInfo roleInfo);

        void onFixClick(YOneTransferCore.YOneRole.RoleInfo roleInfo, int position);
    }

    public static class ItemRoleHolder extends RecyclerView.ViewHolder {
        public TextView mRoleId, mTvInputRole, mLookParam;

        public ItemRoleHolder(@NonNull View itemView) {
            super(itemView);
            mRoleId = itemView.findViewById(R.id.tv_role_id);
            mTvInputRole = itemView.findViewById(R.id.tv_input_role);
            mLookParam = itemView.findViewById(R.id.tv_look_param);
        }
    }
}
