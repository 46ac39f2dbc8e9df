/*
 * A blocking loading dialog that slides an image back and forth and can also show a progress bar
 * with a percentage. The title and synthesis tips can be set before or after the views exist,
 * because the values are kept in fields and onCreate applies them. Progress reaches the dialog
 * only after showProgress gives the caller's code the dialog's callback. show() lets Dialog create
 * the views on first use, and then resets progress, starts the animation and applies a pending
 * close-button hide.
 */
package com.zentazo.lib_base.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veltatix.base.R;
import com.veltatix.base.utils.SizeUtils;
import com.veltatix.base.utils.YOneLogger;

public class CommonLoadingDialog extends Dialog {

    /**
     * All view fields stay null until onCreate runs, which is why the setters and progress methods
     * check them before use.
     */
    private ProgressBar progress_bar_h;
    private TextView tv_progress;
    private TextView tvSynthesisTip,tvTitleTip;
    private ImageView iv_close;
    private ImageView iv_progress,gifImg;
    private TranslateAnimation translateAnimation;
    private String mTitleTip;
    private boolean isHideClose;

    /**
     * Reported by the work being tracked: onProgress feeds the bar, and onError closes the dialog.
     */
    public interface ICommonDialogProgress {
        void onProgress(int progress,int max);
        void onError();
    }
    /**
     * Takes the dialog's progress callback so the caller can keep it and report progress while its
     * work runs.
     */
    public interface IAttachProgress {
        void onCallbackProgress(ICommonDialogProgress progress);
    }
    /**
     * One callback per dialog; onProgress may be called from any thread because it posts its view
     * changes to the bar's UI-thread queue.
     */
    private final ICommonDialogProgress mDialogProgress = new ICommonDialogProgress() {
        @Override
        public void onProgress(int progress, int max) {
            // Updates that arrive before onCreate has created the bar are dropped.
            if (progress_bar_h == null) return;
            progress_bar_h.post(new Runnable() {
                @Override
                public void run() {
                    progress_bar_h.setVisibility(View.VISIBLE);
                    tv_progress.setVisibility(View.VISIBLE);
                    progress_bar_h.setMax(max);
                    progress_bar_h.setProgress(progress);
                    // The text shows progress as a share of max, capped at 100. For example,
                    // 250 of 500 shows 50.
                    int proCriterion = max > 0 ? (int) Math.min(progress * 100L / max, 100) : Math.min(progress, 100);
                    tv_progress.setText(String.format("加载中 %s", proCriterion) + "%");
                    // At 100 the bar and text hide, but each later call sets them visible again
                    // first.
                    if (proCriterion == 100) {
                        tv_progress.setVisibility(View.GONE);
                        progress_bar_h.setVisibility(View.GONE);
                    }
                }
            });
        }

        @Override
        public void onError() {
            // Unlike onProgress this is not posted, so it dismisses on whichever thread the caller
            // uses.
            dismiss();
        }
    };



    public CommonLoadingDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    private String mSynthesisTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With both flags off, only the close button, onError or an explicit dismiss() can close
        // the dialog.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setContentView(R.layout.dialog_c_loading);
        iv_progress = findViewById(R.id.iv_progress);
        progress_bar_h = findViewById(R.id.progress_bar_h);
        iv_close = findViewById(R.id.iv_close);
        tv_progress = findViewById(R.id.tv_progress);
        tvTitleTip = findViewById(R.id.tv_title_tip);
        tvSynthesisTip = findViewById(R.id.tv_synthesis_tip);
        gifImg = findViewById(R.id.ivLoadingAnim);
        iv_close.setOnClickListener(v -> {
            dismiss();
        });

        // A title is shown only when one was set before the views were created; otherwise the row
        // is hidden.
        if (mTitleTip != null && !mTitleTip.isEmpty()) {
            tvTitleTip.setVisibility(View.VISIBLE);
            tvTitleTip.setText(mTitleTip);
        } else {
            tvTitleTip.setVisibility(View.GONE);
        }
        // An empty or absent synthesis tip leaves the layout's own text in place.
        if (mSynthesisTip != null && !mSynthesisTip.isEmpty()) {
            tvSynthesisTip.setText(mSynthesisTip);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so each showing begins with the bar at zero and hidden.
        progress_bar_h.setProgress(0);
        goneProgressBar();
    }

    public void setSynthesisTip(String tip) {
        try {
            this.mSynthesisTip = tip;
            if (tvSynthesisTip != null) {
                tvSynthesisTip.setText(mSynthesisTip);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showProgress(IAttachProgress attachProgress) {
        try {
            // mDialogProgress is final and assigned at construction, so only attachProgress
            // decides whether the hand-off happens.
            if (attachProgress != null && mDialogProgress != null) {
                attachProgress.onCallbackProgress(mDialogProgress);
            }
        } catch (Exception e) {
            YOneLogger.e("--- " + getClass().getName() + "showProgress --> error = " + e);
        }
    }


    @Override
    public void show() {
        try {
            // On first use, super.show() runs onCreate, so the views exist before the reset and
            // animation calls below.
            super.show();
            resetProgressBar();
            startAnimo();
            if(isHideClose) {
                if(iv_close!=null){
                    iv_close.setVisibility(View.GONE);
                }
            }
            // The flag is cleared after each show, so a hide request lasts for one showing, but
            // the button stays hidden until show(true) makes it visible again.
            isHideClose=false;

        } catch (Exception e) {
            YOneLogger.e("--- " + getClass().getName() + "show --> error = ", e);
        }
    }

    public void show(boolean isShowCancelBtn) {
        try {

            // false leaves the button as it was, and before the first show the view does not exist
            // yet, so true has no effect then.
            if(isShowCancelBtn){
               if(iv_close!=null){
                   iv_close.setVisibility(View.VISIBLE);
               }
            }
            goneProgressBar();
            show();
        } catch (Exception e) {
            YOneLogger.e("--- " + getClass().getName() + "show.isShowCancelBtn --> error = " + e);
        }
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
            // Hides and zeroes the bar after closing so a later showing does not briefly show old
            // progress.
            goneProgressBar();
        } catch (Exception e) {
            e.printStackTrace();
            YOneLogger.e("---" + getClass().getName() + " dismiss ---> " + e);
        }
    }

    /**
     * Unlike resetProgressBar, this hides the bar and text as well as zeroing them.
     */
    public void goneProgressBar() {
        try {
            if (progress_bar_h != null) {
                progress_bar_h.setVisibility(View.GONE);
                progress_bar_h.setProgress(0);
            }
            if (tv_progress != null) {
                tv_progress.setVisibility(View.GONE);
                tv_progress.setText("0");
            }
        } catch (Exception e) {
            YOneLogger.e("---" + getClass().getName() + " goneProgressBar ---> " + e);
        }
    }


    /**
     * Zeroes the bar and text but keeps their visibility as it was.
     */
    public void resetProgressBar() {
        try {
            if (progress_bar_h != null) {
                progress_bar_h.setProgress(0);
            }
            if (tv_progress != null) {
                tv_progress.setText("0");
            }
        } catch (Exception e) {
            YOneLogger.e("---" + getClass().getName() + " goneProgressBar ---> " + e);
        }
    }

    /**
     * true hides the close button on the next show().
     */
    public void hideClose(boolean isHide){
        // Passing false clears a pending hide without making the button visible.
        isHideClose=isHide;
    };

    public void setTitleTip(String tip){
        mTitleTip=tip;
        // Once the views exist, the title becomes visible even for a null or empty tip, which
        // onCreate would hide.
        if(tvTitleTip!=null){
            tvTitleTip.setText(tip);
            tvTitleTip.setVisibility(View.VISIBLE);
        }
    };


    private void startAnimo() {
        // The slide distance is 180dp minus 8dp, each converted to pixels separately.
        int moveTo = SizeUtils.dp2px(180) - SizeUtils.dp2px(8);

        // A new animation is built on each show, moving the image right and back every 850 ms for
        // as long as the dialog is shown.
        translateAnimation = new TranslateAnimation(0, moveTo, 0, 0);
        translateAnimation.setDuration(850);
        translateAnimation.setRepeatMode(Animation.REVERSE);
        translateAnimation.setRepeatCount(Animation.INFINITE);

        iv_progress.setVisibility(View.VISIBLE);
        iv_progress.startAnimation(translateAnimation);


    }


}
