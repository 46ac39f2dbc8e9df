/*
 * Binds CollegeVo entries into college rows. Each row loads the entry's home page image with
 * rounded corners and shows its title. A tap on the thumbnail logs a click event, then opens
 * either a video preview or the entry's jump URL. The list stays empty until setData is called,
 * and each call replaces the whole list and redraws every row.
 */
package com.dranero.yyjj.ui.yone.home.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.state.OnSafeClickListener;
import com.dranero.yyjj.ui.college.CollegeVo;
import com.dranero.yyjj.ui.sub.PreVideoActivity;
import com.dranero.yyjj.utils.UIUtils;
import com.dranero.yyjj.utils.glide.GlideLoadUtils;
import com.dranero.yyjj.utils.point.PointUtils;

import java.util.List;

public class Home2CollegeAdapter extends RecyclerView.Adapter<Home2CollegeHolder> {
    private List<CollegeVo> mList;

    /**
     * Keeps the caller's list reference without copying it, so later edits to that list appear
     * only after another notify call.
     */
    public void setData(List<CollegeVo> itemList) {
        this.mList = itemList;
        notifyDataSetChanged();
    }

    @Override
    public Home2CollegeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new Home2CollegeHolder(inflater.inflate(R.layout.home2_college_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Home2CollegeHolder holder, int position) {
        Context mContext = holder.iv_thumb.getContext();
        CollegeVo item = mList.get(position);
        GlideLoadUtils.loadCornerImage(mContext, item.getHomePageImgUrl(), holder.iv_thumb);
        holder.tv_title.setText(item.getTitle());
        holder.iv_thumb.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                PointUtils.send("home2_college_item", "案例分享-" + item.getTitle());
                // A null or empty jump URL opens PreVideoActivity with the video and cover URLs;
                // any other value goes to UIUtils.openInChrome.
                if (TextUtils.isEmpty(item.getJumpUrl())) {
                    PreVideoActivity.open(mContext, item.getVideoUrl(), item.getCoverUrl());
                } else {
                    UIUtils.openInChrome(mContext, item.getJumpUrl());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }
}
