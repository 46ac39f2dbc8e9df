/*
 * Pager adapter for a full-screen image preview. Either notify overload replaces the whole address
 * list, each page is a new PhotoView loaded by Glide, and a tap on any page finishes the hosting
 * activity.
 */
package com.dranero.yyjj.ui.sub.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen zoomable image pages of the image preview; a tap closes the preview.
 */
public class ImageAdapter2 extends PagerAdapter {

    private final Context context;
    /**
     * Copies are added here, so later changes to the caller's list do not reach the pages until
     * notify is called again.
     */
    private final List<String> urls = new ArrayList<>();

    public ImageAdapter2(Context context) {
        this.context = context;
    }

    /**
     * Clears first, so a null list leaves the pager with no pages; this overloads the name of
     * Object.notify(), which takes no arguments.
     */
    public void notify(List<String> list) {
        urls.clear();
        if (list != null) {
            urls.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Single-image form of the list version; a null url gives zero pages.
     */
    public void notify(String url) {
        urls.clear();
        if (url != null) {
            urls.add(url);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The page view itself serves as the key object that instantiateItem returns.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        PhotoView imageView = new PhotoView(context);
        imageView.setBackgroundColor(Color.BLACK);
        Glide.with(context).load(urls.get(position)).into(imageView);
        // Only an Activity context can be finished; with any other context the tap does nothing.
        imageView.setOnClickListener(v -> {
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        });
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes ViewPager drop and rebuild every page on notifyDataSetChanged, so
        // new addresses show even at positions that already existed.
        return POSITION_NONE;
    }
}
