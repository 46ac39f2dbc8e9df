/*
 * A banner that slides down from above to show a system notification and slides back up to hide
 * it. show fills in the title and content and animates the banner in. A tap opens NotifyActivity
 * and hides the banner, and an upward fling caught by GestureListener also hides it. dismiss
 * animates the banner out, sets it GONE and then posts a TYPE_SYS_NOTIFY event on the default
 * EventBus.
 */
package com.dranero.yyjj.view;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.ui.sub.notify.NotifyActivity;
import com.dranero.yyjj.ui.sub.notify.NotifyVo;
import com.dranero.yyjj.utils.UIUtils;
import com.zentazo.lib_base.eventBus.EventCenter;

import org.greenrobot.eventbus.EventBus;

/**
 * 首页顶部系统通知弹窗，
 */
public class HomeTopSysView extends RelativeLayout {
    private TextView tv_title;
    private TextView tv_content;

    public HomeTopSysView(Context context) {
        super(context);
        init();
    }

    public HomeTopSysView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HomeTopSysView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private GestureDetector gestureDetector;

    private void init() {
        inflate(getContext(), R.layout.view_home_top_sys, this);
        tv_title = findViewById(R.id.tv_title);
        tv_content = findViewById(R.id.tv_content);
        gestureDetector = new GestureDetector(getContext(), new GestureListener());
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(getContext(), NotifyActivity.class));
                dismiss();
            }
        });
        // Returns the detector's result. When onFling returns true, the up event counts as
        // consumed, so the tap click does not fire for that gesture.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    private void onSwipeUp() {
        dismiss();
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        private static final int SWIPE_THRESHOLD = 100;
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // For example, a drag from y 300 to y 150 with little x movement gives a diffY of
            // −150. That passes both thresholds of 100 (pixels, and pixels per second), and a
            // negative diffY means an upward fling, which dismisses the banner.
            float diffY = e2.getY() - e1.getY();
            float diffX = e2.getX() - e1.getX();

            if (Math.abs(diffX) > Math.abs(diffY)) {
                return false; // 如果水平滑动距离大于垂直滑动距离，则忽略
            }

            if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                if (diffY < 0) {
                    onSwipeUp();
                }
            }

            // Any mostly vertical fling returns true, even a downward or short one that does
            // nothing.
            return true;
        }
    }

    public void show(NotifyVo notifyVo) {
        String title = Html.fromHtml(notifyVo.getTitle()).toString().trim();
        tv_title.setText(title);
        String content = Html.fromHtml(notifyVo.getContent()).toString().trim();
        tv_content.setText(content);
        // setY places the banner's top 83 dp above the parent's top. Animating translationY to 0
        // then returns it to its laid-out position while alpha fades in to 1 over 300 ms.
        setY(-UIUtils.dp2px(getContext(), 83));
        // The listener stays on the view's animator, so the later dismiss animation also runs
        // onAnimationStart.
        animate().translationY(0).alpha(1).setDuration(300L).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).start();
    }

    public void dismiss() {
        // The banner slides up by its own height while fading out. Only when the animation ends is
        // it set GONE and the event posted, so receivers hear of it after the banner is hidden.
        animate().translationY(-getHeight()).alpha(0).setDuration(300L).withEndAction(new Runnable() {
            @Override
            public void run() {
                setVisibility(GONE);
                EventBus.getDefault().post(new EventCenter(EventCenter.TYPE_SYS_NOTIFY));
            }
        }).start();
    }
}
