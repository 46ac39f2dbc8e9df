/*
 * Row holder for multi-image items: it finds pic_recycler in the base row and reports
 * item_college_grid from getLayoutId.
 */
package com.dranero.yyjj.ui.college.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dranero.yyjj.R;

public class CollegeGridHolder extends CollegeBaseHolder{
    public RecyclerView pic_recycler;
    public CollegeGridHolder(@NonNull View itemView) {
        super(itemView);
        pic_recycler = itemView.findViewById(R.id.pic_recycler);
    }

    @Override
    int getLayoutId() {
        return R.layout.item_college_grid;
    }
}
