/*
 * Looks up, once per created row view, the cover, the state badge, the download and reset buttons
 * and the two text labels that the adapter fills on every bind.
 */
package com.dranero.yyjj.ui.yone.home.drawer.img2video;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.base.BaseHolder;

public class Img2VideoHolder extends BaseHolder {
    ImageView iv_video_cover;
    ImageView iv_state;
    ImageView iv_btn_download;
    ImageView iv_btn_reset;
    TextView tv_time;
    TextView tv_count;
    public Img2VideoHolder(View itemView) {
        super(itemView);
        // The fields stay package-private so the adapter can set them directly; each lookup relies
        // on the row layout containing these ids.
        this.iv_state = itemView.findViewById(R.id.iv_state);
        this.iv_video_cover = itemView.findViewById(R.id.iv_video_cover);
        this.iv_btn_download = itemView.findViewById(R.id.iv_btn_download);
        this.iv_btn_reset = itemView.findViewById(R.id.iv_btn_reset);
        this.tv_time = itemView.findViewById(R.id.tv_time);
        this.tv_count = itemView.findViewById(R.id.tv_count);
    }
}
