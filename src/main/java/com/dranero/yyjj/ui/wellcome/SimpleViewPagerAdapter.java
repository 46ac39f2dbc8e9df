/*
 * Supplies the five welcome pages. Each page is built from a title, a content image and a main
 * image, taken from three parallel resource arrays at that page's position. Only the last page
 * shows its button, and each page's button carries the click listener passed into the constructor.
 */
package com.dranero.yyjj.ui.wellcome;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dranero.yyjj.R;

public class SimpleViewPagerAdapter extends RecyclerView.Adapter<SimpleViewPagerAdapter.PagerHolder> {

    /**
     * The three arrays are indexed by the same position, so they must keep the same order.
     * getItemCount uses the length of titleRes, so a shorter contentRes or imgRes would throw on
     * bind.
     */
    private final int[] titleRes = {R.mipmap.well_1_title, R.mipmap.well_2_title, R.mipmap.well_3_title, R.mipmap.well_4_title, R.mipmap.well_5_title,};

    private final int[] contentRes = {R.mipmap.well_1_content, R.mipmap.well_2_content, R.mipmap.well_3_content, R.mipmap.well_4_content, R.mipmap.well_5_content,};
    private final int[] imgRes = {R.mipmap.well_1, R.mipmap.well_2, R.mipmap.well_3, R.mipmap.well_4, R.mipmap.well_5,};
    /**
     * Attached to each page's button; WellComeActivity passes one that opens login.
     */
    View.OnClickListener listener;

    public SimpleViewPagerAdapter(View.OnClickListener listener) {
        this.listener = listener;
    }


    @Override
    public PagerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PagerHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wellcome_pager, parent, false));
    }

    @Override
    public void onBindViewHolder(PagerHolder holder, int position) {
        holder.iv_title.setImageResource(titleRes[position]);
        holder.iv_content.setImageResource(contentRes[position]);
        holder.iv_img.setImageResource(imgRes[position]);

        // With five entries, position 4 shows the button and positions 0 to 3 hide it. The else
        // branch matters because holders are recycled between positions.
        if (position == (titleRes.length - 1)) {
            holder.iv_btn.setVisibility(View.VISIBLE);
        } else {
            holder.iv_btn.setVisibility(View.GONE);
        }
        // The listener is attached on every bind, even where the button is hidden; a GONE view
        // takes no clicks.
        holder.iv_btn.setOnClickListener(listener);
    }

    @Override
    public int getItemCount() {
        return titleRes.length;
    }

    public static class PagerHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once per holder, so binding does not search the view tree again.
         */
        ImageView iv_title, iv_content, iv_img, iv_btn;

        public PagerHolder(View itemView) {
            super(itemView);
            iv_title = itemView.findViewById(R.id.iv_title);
            iv_content = itemView.findViewById(R.id.iv_content);
            iv_img = itemView.findViewById(R.id.iv_img);
            iv_btn = itemView.findViewById(R.id.iv_btn);
        }
    }
}
