/*
 * Row holder for items with a video URL: it finds the iv_thumb cover image and reports
 * item_college_video from getLayoutId.
 */
package com.dranero.yyjj.ui.college.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.dranero.yyjj.R;

public class CollegeVideoHolder extends CollegeBaseHolder{
    public ImageView iv_thumb;
    public CollegeVideoHolder(@NonNull View itemView) {
        super(itemView);
        iv_thumb=itemView.findViewById(R.id.iv_thumb);
    }

    @Override
    int getLayoutId() {
        return R.layout.item_college_video;
    }
}
