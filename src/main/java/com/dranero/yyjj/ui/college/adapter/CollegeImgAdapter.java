/*
 * Fills the small image grid inside a multi-image college row, with one ImageView per URL loaded
 * through GlideLoadUtils. Tapping an image opens the full preview over the whole list at that
 * image's index. CollegeAdapter creates one of these per grid holder and calls refreshData when
 * the holder is reused for another item.
 */
package com.dranero.yyjj.ui.college.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.state.OnSafeClickListener;
import com.dranero.yyjj.ui.sub.PreImageActivity;
import com.dranero.yyjj.utils.glide.GlideLoadUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 多图文图片adapter
 */
public class CollegeImgAdapter extends RecyclerView.Adapter<CollegeImgAdapter.ImageHolder> {

    Context mContext;
    List<String> mList;

    public CollegeImgAdapter(Context context, List<String> list) {
        mContext = context;
        mList = list;
        notifyDataSetChanged();
    }

    public void refreshData(List<String> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_college_img, parent, false);
        return new ImageHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageHolder holder, int position) {
        GlideLoadUtils.loadImage(mContext, mList.get(position), holder.iv_image);
        holder.iv_image.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // mList is read at tap time, so after refreshData the preview shows the current
                // item's images. Tapping the third image opens index 2. The raw cast requires an
                // ArrayList.
                PreImageActivity.open(mContext, (ArrayList) mList, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields no cells.
        return mList == null ? 0 : mList.size();
    }

    protected static class ImageHolder extends RecyclerView.ViewHolder {
        ImageView iv_image;

        public ImageHolder(@NonNull View itemView) {
            super(itemView);
            iv_image = itemView.findViewById(R.id.iv_image);
        }
    }
}
