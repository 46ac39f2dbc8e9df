/*
 * Holds the one image view of a feedback picture cell, looked up once when the item is inflated so
 * binding doesn't search the layout again.
 */
package com.dranero.yyjj.ui.sub.feedback;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranero.yyjj.R;

public class FeedBackPicHolder extends RecyclerView.ViewHolder {

     public ImageView iv_select;

    public FeedBackPicHolder(View itemView) {
        super(itemView);

        iv_select=itemView.findViewById(R.id.iv_select);    }
}
