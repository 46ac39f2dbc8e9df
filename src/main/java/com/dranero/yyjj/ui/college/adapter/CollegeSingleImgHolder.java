/*
 * Row holder for items with exactly one image: it finds iv_single_img in the base row and reports
 * item_college_single_img from getLayoutId.
 */
package com.dranero.yyjj.ui.college.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.dranero.yyjj.R;

public class CollegeSingleImgHolder extends CollegeBaseHolder{
    public ImageView iv_single_img;
    public CollegeSingleImgHolder(@NonNull View itemView) {
        super(itemView);
        iv_single_img= itemView.findViewById(R.id.iv_single_img);
    }

    @Override
    int getLayoutId() {
        return R.layout.item_college_single_img;
    }
}
