/*
 * Draws a fixed row of five 6dp square dots, with one marked as selected, as the page indicator
 * for the welcome pager.
 */
package com.dranero.yyjj.ui.wellcome;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.utils.UIUtils;

public class PointAdapter extends RecyclerView.Adapter<PointAdapter.PointHolder> {

    /**
     * The position of the highlighted dot, which starts at 0 for the first page.
     */
    int select = 0;

    /**
     * The holder last bound as selected; it is repainted as unselected when another position binds
     * as selected.
     */
    PointHolder selectHolder = null;

    public void onSelect(int positon) {
        select = positon;
        // Only the new position is rebound, and the old dot is cleared in onBindViewHolder through
        // selectHolder. For example, when select moves from 0 to 2, item 2 rebinds, matches
        // select, and repaints dot 0 as unselected.
        notifyItemChanged(positon);
    }

    @NonNull
    @Override
    public PointHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = new View(parent.getContext());
        // Converts 6dp to pixels and uses it for both width and height, so the background drawable
        // fills a square.
        int px = UIUtils.dp2px(parent.getContext(), 6);
        view.setLayoutParams(new ViewGroup.LayoutParams(px, px));
        return new PointHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PointHolder holder, int position) {
        if (position == select) {
            holder.itemView.setBackgroundResource(R.drawable.well_point_select);
            if (selectHolder != null) {
                selectHolder.itemView.setBackgroundResource(R.drawable.well_point_unselect);
            }
            selectHolder = holder;
        } else {
            holder.itemView.setBackgroundResource(R.drawable.well_point_unselect);
        }
    }


    @Override
    public int getItemCount() {
        // Hard-coded to 5 rather than read from the pager adapter's count.
        return 5;
    }

    public static class PointHolder extends RecyclerView.ViewHolder {

        public PointHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
