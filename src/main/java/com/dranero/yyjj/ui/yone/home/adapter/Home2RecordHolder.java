/*
 * Holds the image and text views of one edit record row, looked up once when the holder is created
 * so Home2RecordAdapter can bind them directly.
 */
package com.dranero.yyjj.ui.yone.home.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranero.yyjj.R;

public class Home2RecordHolder extends RecyclerView.ViewHolder {
    ImageView iv_record;
    TextView tv_record;

    public Home2RecordHolder(View itemView) {
        super(itemView);
        iv_record = itemView.findViewById(R.id.iv_record);
        tv_record = itemView.findViewById(R.id.tv_record);
    }
}
