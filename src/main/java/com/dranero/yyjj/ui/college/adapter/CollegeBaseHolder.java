/*
 * Base holder for feed items. It binds the four views shared by the base layout, then asks the
 * subclass for its layout id and adds that item type's own body inside the base layout's
 * container.
 */
package com.dranero.yyjj.ui.college.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dranero.yyjj.R;

/**
 * Holder of item_college_base. The type's own layout (getLayoutId, 0 for none) is inflated into
 * fl_container before a subclass looks up its views.
 */
public abstract class CollegeBaseHolder extends RecyclerView.ViewHolder {

    public TextView tv_content;
    public TextView tv_time;
    public TextView tv_name;
    public ImageView iv_avatar;

    public CollegeBaseHolder(@NonNull View itemView) {
        super(itemView);
        tv_content = itemView.findViewById(R.id.tv_content);
        tv_time = itemView.findViewById(R.id.tv_time);
        tv_name = itemView.findViewById(R.id.tv_name);
        iv_avatar = itemView.findViewById(R.id.iv_avatar);
        // This runs in the super constructor, before the subclass's fields are set, so an override
        // must return a constant and must not read instance fields.
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            ViewGroup container = itemView.findViewById(R.id.fl_container);
            // With attachToRoot set to true the inflated views go straight into fl_container, so a
            // subclass constructor can find them through itemView once super() returns.
            LayoutInflater.from(itemView.getContext()).inflate(layoutId, container, true);
        }
    }

    /**
     * Package-private, so only holders in this package can subclass.
     */
    abstract int getLayoutId();
}
