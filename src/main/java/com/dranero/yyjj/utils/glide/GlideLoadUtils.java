/*
 * Wraps Glide image loading in static helpers. Each helper starts a request from a context, view,
 * fragment or activity, loads a URL or resource, may apply a transform, and shows the result in an
 * ImageView. The corner helpers use RoundedCorners2 with center crop, and the circle helpers use
 * CircleCrop. Every helper except glideLoadGif catches any exception thrown while the request is
 * set up and only prints its stack trace, so the caller never sees that exception.
 */
package com.dranero.yyjj.utils.glide;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

/**
 * Glide加载图片工具类
 */

public class GlideLoadUtils {
    /**
     * Built once when the class loads and shared by every three-argument corner call: a 10 pixel
     * radius, with center crop applied before rounding.
     */
    private static RequestOptions cornerOption = RequestOptions.bitmapTransform(new RoundedCorners2(10, true));

    public static void loadCornerImage(Context context, String url, ImageView image) {
        try {
            Glide.with(context).load(url).apply(cornerOption).into(image);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds new options on each call with the given radius. A size of 0 or less makes the
     * RoundedCorners2 constructor throw IllegalArgumentException, which the catch swallows, so
     * nothing is loaded.
     */
    public static void loadCornerImage(Context context, int size, String url, ImageView image) {
        try {
            RequestOptions cornerOption = RequestOptions.bitmapTransform(new RoundedCorners2(size, true));
            Glide.with(context).load(url).apply(cornerOption).into(image);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void loadImage(Context context, String url, ImageView image) {
        try {
            Glide.with(context).load(url).into(image);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Glide ties a request to the lifecycle of whatever is passed to with(). These overloads
     * therefore let a caller bind the load to a view, fragment or activity instead of a plain
     * context.
     */
    public static void loadImage(View view, String url, ImageView image) {
        try {
            Glide.with(view).load(url).into(image);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadImage(Fragment fragment, String url, ImageView image) {
        try {
            Glide.with(fragment).load(url).into(image);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadImage(FragmentActivity activity, String url, ImageView image) {
        try {
            Glide.with(activity).load(url).into(image);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载圆形图片
     */
    public static void glideLoadImgCircle(Context c, String url,
                                          ImageView image) {
        // The circle helpers skip the whole call for a null ImageView instead of relying on the
        // catch.
        if (image != null) {
            try {
                Glide.with(c)
                        .load(url)
                        .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                        .into(image);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public static void glideLoadImgCircle(FragmentActivity c, String url,
                                          ImageView image) {
        if (image != null) {
            try {
                Glide.with(c)
                        .load(url)
                        .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                        .into(image);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public static void glideLoadImgCircle(View c, String url,
                                          ImageView image) {
        if (image != null) {
            try {
                Glide.with(c)
                        .load(url)
                        .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                        .into(image);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 加载gif图片
     *
     * @param context  上下文
     * @param resource 图片源
     * @param image    imagview控件
     */
    public static void glideLoadGif(Fragment context, int resource, ImageView image) {
        // Loads a drawable resource as an animated GIF, with the decoded resource cached on disk.
        // The options are set as defaults on the request manager for the fragment, not on this
        // request alone. There is no try block, so exceptions reach the caller.
        Glide.with(context).setDefaultRequestOptions(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)).asGif().load(resource)
                .into(image);
    }
}
