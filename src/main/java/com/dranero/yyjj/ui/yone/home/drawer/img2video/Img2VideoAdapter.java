/*
 * Fills image-to-video task rows and routes their taps to playback, saving to the gallery or a
 * reset request. bind maps each item's numeric state to icons: 0 or below is treated as
 * generating, exactly 1 as ready, and anything above 1 as failed. Playback and saving act only on
 * state 1, while reset taps go to the OnItemClick listener, which makes its own checks.
 */
package com.dranero.yyjj.ui.yone.home.drawer.img2video;

import android.app.Activity;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.View;
import android.widget.ImageView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.base.BaseAdapter;
import com.dranero.yyjj.base.BaseHolder;
import com.dranero.yyjj.state.OnItemClick;
import com.dranero.yyjj.state.OnSafeClickListener;
import com.dranero.yyjj.ui.sub.PreVideoActivity;
import com.dranero.yyjj.ui.yone.home.drawer.img2video.vo.Img2VideoItemVo;
import com.dranero.yyjj.utils.ToastUtils;
import com.dranero.yyjj.utils.glide.GlideLoadUtils;
import com.dranero.yyjj.utils.point.PointUtils;
import com.dranero.yyjj.view.VideoShareDialog;

public class Img2VideoAdapter extends BaseAdapter<Img2VideoItemVo> {
    OnItemClick<Img2VideoItemVo> onItemClick;

    public Img2VideoAdapter(Context context, int layout) {
        super(context, layout);
        new ColorMatrix().setSaturation(0);
    }


    public void setOnItemClick(OnItemClick<Img2VideoItemVo> onItemClick) {
        this.onItemClick = onItemClick;
    }

    @Override
    protected void bind(BaseHolder holder, Img2VideoItemVo item, int position) {
        Img2VideoHolder viewHolder = (Img2VideoHolder) holder;
        viewHolder.tv_time.setText(item.getVideoProductTime());
        viewHolder.tv_count.setText(item.getVideoSecond());
        // The cover loads in every state, so generating and failed rows still show the source
        // image.
        GlideLoadUtils.loadCornerImage(viewHolder.itemView.getContext(), item.getTaskImgUrl(), viewHolder.iv_video_cover);
        // Rows are recycled, so every branch sets the reset button's image and color filter.
        // Without that, the failed icon or the gray filter of an earlier row would carry over.
        if (item.getState() <= 0) {
            // Example: a state of 0 or -1 lands here, giving the working badge, a gray download
            // icon and a desaturated reset button.
            viewHolder.iv_state.setVisibility(View.VISIBLE);
            viewHolder.iv_state.setImageResource(R.mipmap.img2video_working);
            viewHolder.iv_btn_download.setImageResource(R.mipmap.img2video_download_gray);
            setToGray(viewHolder.iv_btn_reset);
            viewHolder.iv_btn_reset.setImageResource(R.drawable.word_iv_btn_reset);
        } else if (item.getState() == 1) {
            // Only state 1 reaches here; clearing the filter undoes the gray that a generating row
            // may have left on this recycled view.
            viewHolder.iv_btn_reset.setColorFilter(null);
            viewHolder.iv_btn_reset.setImageResource(R.drawable.word_iv_btn_reset);
            viewHolder.iv_state.setVisibility(View.VISIBLE);
            viewHolder.iv_state.setImageResource(R.mipmap.img2video_play);
            viewHolder.iv_btn_download.setImageResource(R.mipmap.img2video_download);
        } else {
            // States above 1, e.g. 2, show as failed: the badge is hidden and the reset button
            // shows the failed icon in full color.
            viewHolder.iv_state.setVisibility(View.GONE);
            viewHolder.iv_btn_reset.setColorFilter(null);
            viewHolder.iv_btn_reset.setImageResource(R.mipmap.img2video_failed);
            viewHolder.iv_btn_download.setImageResource(R.mipmap.img2video_download_gray);
        }

        // The cover and the badge both call playVideo, which ignores taps unless the item is
        // ready.
        viewHolder.iv_video_cover.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                playVideo(item);
            }
        });
        viewHolder.iv_state.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                playVideo(item);
            }
        });
        viewHolder.iv_btn_reset.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // Passes the item and the position from this bind; the listener, not the adapter,
                // checks the retries left and the state.
                onItemClick.onSelect(item, position);
            }
        });
        viewHolder.iv_btn_download.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // The captured item is checked when the tap happens. Downloads are refused while
                // generating (state below 1) and for failed items (state above 1).
                if (item.getState() < 1) {

                    ToastUtils.show("视频生成中请稍候～");
                    return;
                }
                if (item.getState() != 1) {
                    return;
                }

                // Saving needs an Activity, so with any other kind of Context the tap does
                // nothing.
                if (mContext instanceof Activity) {
                    PointUtils.send("图生视频", "点击下载-" + item.getVideoUrl());
                    VideoShareDialog.saveVideoToGallery((Activity) mContext, item.getVideoUrl());
                }
            }
        });

    }

    /**
     * Opens the preview with the video URL and the task image; any other state is ignored without
     * feedback.
     */
    private void playVideo(Img2VideoItemVo item) {
        if (item.getState() == 1) {
            PreVideoActivity.open(mContext, item.getVideoUrl(), item.getTaskImgUrl());
        }
    }

    /**
     * Saturation 0 makes the matrix grayscale, which marks the reset button as unavailable while a
     * task is generating; a new filter is built on each call.
     */
    private void setToGray(ImageView ImgV) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        ImgV.setColorFilter(filter);
    }

    @Override
    protected BaseHolder getHolder(View itemView, int viewType) {
        return new Img2VideoHolder(itemView);
    }
}
