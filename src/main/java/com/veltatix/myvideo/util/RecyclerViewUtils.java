/*
 * Fixes a RecyclerView's height to the total measured height of all its rows, building and binding
 * a throwaway holder for each row through the adapter.
 */
package com.veltatix.myvideo.util;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewUtils {

    // 根据子项适配器的高度设置RecyclerView的高度
    public static void setRecyclerViewHeightBasedOnItems(RecyclerView recyclerView) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // createViewHolder calls the adapter's onCreateViewHolder, so with RoleListAdapter
            // each call also adds a holder to its viewHolders list.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(recyclerView, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            View itemView = holder.itemView;
            // The width comes from recyclerView.getWidth(), which is 0 before the view has been
            // laid out. The height is left unconstrained.
            itemView.measure(View.MeasureSpec.makeMeasureSpec(recyclerView.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += itemView.getMeasuredHeight();
        }

        ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
        layoutParams.height = totalHeight;
        recyclerView.setLayoutParams(layoutParams);
    }
}
