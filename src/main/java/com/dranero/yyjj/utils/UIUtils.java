/*
 * Static helpers that read display metrics and framework resources for pixel sizes, start a
 * browser intent, put text on the clipboard, make a TextView scroll as a marquee, and run a
 * looping scale animation. The browser and clipboard helpers report their outcome through
 * ToastUtils.
 */
package com.dranero.yyjj.utils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * Sizes, clipboard, browser and small view effects.
 */
public class UIUtils {

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating; at
        // density 2.75, 10dp gives 27.5 + 0.5 = 28px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Full screen height including system bars. */
    public static int getRealHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics counts the system bars, so the height can be larger than the resource
        // metrics that getScreenWidth reads.
        wm.getDefaultDisplay().getRealMetrics(metrics);
        return metrics.heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the framework dimension by name; an id of 0 means it was not found, and 0 is
        // returned.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static boolean isEmpty(CharSequence text) {
        // Text that is only whitespace counts as empty because it is trimmed before the check.
        return text == null || TextUtils.isEmpty(text.toString().trim());
    }

    /** Opens the url in a browser. */
    public static void openInChrome(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // startActivity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, otherwise it
        // throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.show("未找到可打开链接的应用");
        }
    }

    public static void copyText(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText("text", text));
            ToastUtils.show("已复制");
        }
    }

    /** Single-line text that scrolls when it does not fit. */
    public static void setTextMarquee(TextView textView) {
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 repeats the marquee without end.
        textView.setMarqueeRepeatLimit(-1);
        textView.setFocusable(true);
        textView.setFocusableInTouchMode(true);
        // A marquee scrolls only while the view is selected, which is why focus and selection are
        // set here.
        textView.setSelected(true);
    }

    /** Starts an endless gentle grow-and-shrink of the view; the caller cancels it. */
    public static AnimatorSet breathAnim(View view) {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.08f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 1.08f, 1f);
        // Each animator goes 1 → 1.08 → 1 and repeats forever; setDuration on the set applies 1200
        // ms to each child, so one pulse takes 1.2 s.
        scaleX.setRepeatCount(ValueAnimator.INFINITE);
        scaleY.setRepeatCount(ValueAnimator.INFINITE);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(1200);
        set.playTogether(scaleX, scaleY);
        set.start();
        return set;
    }
}
