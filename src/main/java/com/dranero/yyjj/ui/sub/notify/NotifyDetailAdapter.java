/*
 * Lists a notice's media on the detail screen: each item loads one image URL scaled to fit the
 * centre. When a video URL is given, every item shows a play icon and a tap opens the video;
 * otherwise a tap opens the image viewer with the whole list and the tapped index.
 */
package com.dranero.yyjj.ui.sub.notify;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dranero.yyjj.R;
import com.dranero.yyjj.state.OnSafeClickListener;
import com.dranero.yyjj.ui.sub.PreImageActivity;
import com.dranero.yyjj.ui.sub.PreVideoActivity;
import com.dranero.yyjj.utils.StringUtils;

import java.util.ArrayList;

public class NotifyDetailAdapter extends RecyclerView.Adapter<NotifyDetailAdapter.MyHolder> {

    private Context mContext;
    private ArrayList<String> images;
    private String videoUrl;
    private boolean isVideo;

    public NotifyDetailAdapter(Context context, ArrayList<String> images, String videoUrl) {
        mContext = context;
        this.images = images;
        this.videoUrl = videoUrl;
        // Set once here; a video counts only if StringUtils.isEmpty says the URL is not empty.
        isVideo = !StringUtils.isEmpty(videoUrl);
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyHolder(LayoutInflater.from(mContext).inflate(R.layout.item_notify_detail, parent, false));
    }

    @Override
    public void onBindViewHolder(MyHolder holder, final int position) {
        String url = images.get(position);
        RequestOptions options = new RequestOptions()
                .fitCenter();

        Glide.with(mContext)
                .load(url)
                .apply(options)
                .into(holder.iv_img);

        // Because isVideo is the same for the whole adapter, every row gets the same icon state,
        // so a reused holder never needs it reset.
        if(isVideo){
            holder.iv_icon_play.setVisibility(View.VISIBLE);
        }

        holder.itemView.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                if(isVideo){
                    PreVideoActivity.open(mContext,videoUrl);
                }else{
                    // Passes the whole list and the tapped index, so the viewer gets every image
                    // and knows which one was tapped.
                    PreImageActivity.open(mContext,images,position);
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        // A null image list shows zero rows.
        return images == null ? 0 : images.size();
    }


    protected static class MyHolder extends RecyclerView.ViewHolder {
        ImageView iv_img,iv_icon_play;

        public MyHolder(View itemView) {
            super(itemView);
            iv_img = itemView.findViewById(R.id.iv_img);
            iv_icon_play = itemView.findViewById(R.id.iv_icon_play);
        }
    }
}
