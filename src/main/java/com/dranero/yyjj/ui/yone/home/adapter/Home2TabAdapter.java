/*
 * Shows Home2Item entries as icon tiles with an optional tip badge. A tap on a tile becomes one
 * navigation action plus a click event. The list is set once in the constructor and never
 * replaced.
 */
package com.dranero.yyjj.ui.yone.home.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.state.OnSafeClickListener;
import com.dranero.yyjj.ui.yone.home.dialog.Home2SelectDialog;
import com.dranero.yyjj.ui.yone.vo.Home2Item;
import com.dranero.yyjj.utils.JumpUtils;
import com.dranero.yyjj.utils.point.PointUtils;

import java.util.List;

public class Home2TabAdapter extends RecyclerView.Adapter<Home2TabAdapter.Home2TabHolder> {
    private List<Home2Item> mList;

    public Home2TabAdapter(List<Home2Item> itmeList) {
        this.mList = itmeList;
    }

    @Override
    public Home2TabHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new Home2TabHolder(inflater.inflate(R.layout.home2_tab_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Home2TabHolder holder, int position) {
        Home2Item item = mList.get(position);
        holder.iv_tab.setImageResource(item.getIconRes());
        // The badge is hidden for a tip resource of 0 or less. The GONE branch is needed because
        // holders are reused, so a tile that once showed a badge must hide it again.
        if (item.getTipRes() > 0) {
            holder.iv_tip.setImageResource(item.getTipRes());
            holder.iv_tip.setVisibility(View.VISIBLE);
        } else {
            holder.iv_tip.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // Only the first usable target is followed. A non-empty jump URL wins, then a
                // function type of 0 or more (0 counts), then a select type, which opens
                // Home2SelectDialog. If none is set, nothing opens.
                if (!TextUtils.isEmpty(item.getJumpUrl())) {
                    JumpUtils.jump(holder.itemView.getContext(), item.getJumpUrl());
                } else if (item.getFunType() >= 0) {
                    JumpUtils.jump(holder.itemView.getContext(), item.getFunType());
                } else if (item.getHomeSelect() != null) {
                    new Home2SelectDialog(holder.itemView.getContext(), item.getHomeSelect()).show();
                }
                // The click event is sent on every tap, whichever branch ran, or if none did.
                PointUtils.send("home2_tab_btn", "首页Tab点击-" + item.getPointName());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    public static class Home2TabHolder extends RecyclerView.ViewHolder {
        ImageView iv_tab;
        ImageView iv_tip;

        public Home2TabHolder(View itemView) {
            super(itemView);
            iv_tab = itemView.findViewById(R.id.iv_tab);
            iv_tip = itemView.findViewById(R.id.iv_tip);
        }
    }
}
