package com.veltatix.base.utils;

import android.graphics.drawable.GradientDrawable;

import java.util.Collection;
import java.util.List;

/**
 * Small list and drawable helpers.
 */
public final class CommonUtils {

    private CommonUtils() {
    }

    public static boolean isIndexAvailable(int index, List<?> list) {
        return list != null && index >= 0 && index < list.size();
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * Rounded rectangle with a stroke (width in px, below 1 means none) and a fill colour.
     */
    public static GradientDrawable getRadiusDrawable(int strokeWidth, int strokeColor, int radius, int fillColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(radius);
        drawable.setColor(fillColor);
        if (strokeWidth > 0) {
            drawable.setStroke(strokeWidth, strokeColor);
        }
        return drawable;
    }
}
