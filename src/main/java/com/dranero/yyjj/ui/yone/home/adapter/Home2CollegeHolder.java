package com.dranero.yyjj.ui.yone.home.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranero.yyjj.R;

/**
 * Looks up the case thumbnail and title once for each inflated row.
 */
public class Home2CollegeHolder extends RecyclerView.ViewHolder {
    ImageView iv_thumb;
    TextView tv_title;

    public Home2CollegeHolder(View itemView) {
        super(itemView);
        iv_thumb = itemView.findViewById(R.id.iv_thumb);
        tv_title = itemView.findViewById(R.id.tv_title);
    }
}
