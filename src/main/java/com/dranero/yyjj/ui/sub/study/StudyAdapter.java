/*
 * Binds each study item to a grid cell with its title, a rounded cover image and a click that
 * opens the video preview with the item's video and cover URLs. The base adapter creates holders
 * through getHolder, so the cast in bind relies on it returning StudyHolder.
 */
package com.dranero.yyjj.ui.sub.study;

import android.content.Context;
import android.view.View;

import com.dranero.yyjj.base.BaseAdapter;
import com.dranero.yyjj.base.BaseHolder;
import com.dranero.yyjj.state.OnSafeClickListener;
import com.dranero.yyjj.ui.sub.PreVideoActivity;
import com.dranero.yyjj.ui.yone.vo.HomeVo;
import com.dranero.yyjj.utils.glide.GlideLoadUtils;

public class StudyAdapter extends BaseAdapter<HomeVo> {
    public StudyAdapter(Context mContext, int layoutId) {
        super(mContext, layoutId);
    }

    @Override
    protected void bind(BaseHolder baseHolder, final HomeVo item, int position) {
        StudyHolder holder = (StudyHolder) baseHolder;
        holder.tv_title.setText(item.getTitle());
        GlideLoadUtils.loadCornerImage(mContext, item.getHomeCoverUrl(), holder.iv_thumb);
        // The listener is set again on every bind, so a recycled cell opens the item it now shows.
        baseHolder.itemView.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                PreVideoActivity.open(mContext, item.getVideoUrl(), item.getHomeCoverUrl());
            }
        });
    }

    @Override
    protected BaseHolder getHolder(View convertView, int viewType) {
        return new StudyHolder(convertView);
    }
}
