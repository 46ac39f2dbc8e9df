/*
 * Builds one banner page for each entry of the VIP list given at construction. Each page is a
 * frame that holds the level's picture, scaled to fit, with its name centred in white over it.
 */
package com.dranero.yyjj.ui.sub.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.dranero.yyjj.ui.sub.vo.VipVo;

import java.util.List;

/**
 * One banner page per VIP level: the level's picture with its name.
 */
public class VipBannerAdapter extends PagerAdapter {

    private final Context context;
    /**
     * Kept by reference, not copied; getItemPosition keeps the default of POSITION_UNCHANGED, so
     * pages that already exist are not rebuilt when the list changes.
     */
    private final List<VipVo> list;

    public VipBannerAdapter(Context context, List<VipVo> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages, so instantiateItem is never reached with a null list.
        return list == null ? 0 : list.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        VipVo vo = list.get(position);
        FrameLayout page = new FrameLayout(context);
        ImageView image = new ImageView(context);
        // FIT_CENTER keeps the whole picture visible with its aspect ratio, which can leave empty
        // bands at the sides or at the top and bottom.
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Glide.with(context).load(vo.getImgUrl()).into(image);
        page.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        TextView name = new TextView(context);
        name.setText(vo.getName());
        name.setTextColor(Color.WHITE);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        // A black shadow with radius 4, set 1 pixel down, keeps the white name readable over light
        // parts of the picture.
        name.setShadowLayer(4, 0, 1, Color.BLACK);
        page.addView(name, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // The frame is added with the container's default layout parameters and returned as the
        // key that isViewFromObject matches and destroyItem removes.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
