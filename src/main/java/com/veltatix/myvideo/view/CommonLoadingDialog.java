/*
 * Shows a modal dialog with an endlessly sliding indicator image, an optional title tip, a close
 * button and a horizontal progress bar with text. Callers use show() or show(boolean), or pass an
 * IAttachProgress to showProgress, which hands it the inner ICommonDialogProgress so a worker can
 * report progress. Updates are posted to the bar's UI thread. When progress reaches total, the
 * dialog dismisses after 500 ms, and onError dismisses it at once. Views are bound only in
 * onCreate, so setters called earlier just store values in fields that onCreate or show applies
 * later.
 */
package com.veltatix.myvideo.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veltatix.base.utils.SizeUtils;
import com.veltatix.base.utils.YOneLogger;
import com.veltatix.myvideo.R;

public class CommonLoadingDialog extends Dialog {
    private String mTitleTip;
    private boolean isHideClose;
    private TextView tvTitleTip;
    private ImageView iv_progress;
    private ProgressBar progress_bar_h;
    private TextView tv_progress;
    private ImageView iv_close;
    private TranslateAnimation translateAnimation;

    public CommonLoadingDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The back key and outside taps can't close it, so only the close button, a completed or
        // failed progress report, or an explicit dismiss does.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setContentView(R.layout.dialog_c_loading);
        iv_progress = (ImageView) findViewById(R.id.iv_progress);
        progress_bar_h = (ProgressBar) findViewById(R.id.progress_bar_h);
        iv_close = findViewById(R.id.iv_close);
        tv_progress = findViewById(R.id.tv_progress);
        tvTitleTip = findViewById(R.id.tv_title_tip);
        progress_bar_h.setProgress(0);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // A null or empty tip hides the title row, and a tip stored by setTitleTip before the
        // first show is applied here.
        if (mTitleTip != null && !mTitleTip.isEmpty()) {
            tvTitleTip.setVisibility(View.VISIBLE);
            tvTitleTip.setText(mTitleTip);
        } else {
            tvTitleTip.setVisibility(View.GONE);
        }
    }

    /**
     * 同步进度实现类
     */
    private final ICommonDialogProgress mDialogProgress = new ICommonDialogProgress() {
        @Override
        public void onProgress(int progress, int total) {
            // The views exist only after onCreate, so progress reported before the first show is
            // dropped.
            if (progress_bar_h == null) return;
            // Posting moves the view updates onto the main thread, so a worker may report from a
            // background thread.
            progress_bar_h.post(new Runnable() {
                @Override
                public void run() {
                    if (progress_bar_h.getVisibility() == View.GONE) {
                        progress_bar_h.setVisibility(View.VISIBLE);
                        tv_progress.setVisibility(View.VISIBLE);
                    }
                    progress_bar_h.setProgress(progress);
                    progress_bar_h.setMax(total);
                    // The text shows the raw progress capped at 100, not its share of total:
                    // progress 50 of total 200 reads "加载中 50%".
                    tv_progress.setText(String.format("加载中 %s", Math.min(progress, 100)) + "%");
                    // Only exact equality finishes: onProgress(200, 200) hides the bar and
                    // dismisses 500 ms later.
                    if (progress == total) {
                        progress_bar_h.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (progress_bar_h.getVisibility() == View.VISIBLE) {
                                    progress_bar_h.setVisibility(View.GONE);
                                    tv_progress.setVisibility(View.GONE);
                                }
                                dismiss();
                            }
                        }, 500);
                    }
                }
            });
        }

        @Override
        public void onError() {
            dismiss();
        }
    };

    /**
     * 同步进度
     */
    public void showProgress(IAttachProgress callback) {
        // Exceptions the callback throws synchronously are logged and swallowed, so the dialog
        // stays open.
        if (callback != null && mDialogProgress != null) {
            try {
                callback.onCallbackProgress(mDialogProgress);
            } catch (Exception e) {
                YOneLogger.e("--- " + getClass().getName() + "showProgress --> error = " + e);
            }
        }
    }

    @Override
    public void show() {
        try {
            // The first super.show() runs onCreate, so iv_close is bound before the check below.
            // Resetting isHideClose makes hideClose(true) apply only to this one show.
            super.show();
            startAnimo();
            if (isHideClose && iv_close != null) {
                iv_close.setVisibility(View.GONE);
            }
            isHideClose = false;
        } catch (Exception e) {
            YOneLogger.e("--- " + getClass().getName() + "show --> error = " + e);
        }
    }

    public void show(boolean isShowCancelBtn) {
        try {
            // Before the first show, iv_close is still null, so the request is ignored; passing
            // false never hides a visible button.
            if (isShowCancelBtn && iv_close != null) {
                iv_close.setVisibility(View.VISIBLE);
            }
            // Clears any earlier progress, so a reused dialog starts with the bar hidden at zero.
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
            // Resetting the bar here means the next show doesn't display stale progress.
            goneProgressBar();
        } catch (Exception e) {
            e.printStackTrace();
            YOneLogger.e("---" + getClass().getName() + " dismiss ---> " + e);
        }
    }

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
     * 回调接口
     */
    public interface IAttachProgress {
        /**
         * Receives the dialog's progress sink; the implementer keeps it and calls it as work
         * advances.
         */
        void onCallbackProgress(ICommonDialogProgress callback);
    }

    /**
     * 进度接口
     */
    public interface ICommonDialogProgress {
        /**
         * The dialog closes when progress equals total.
         */
        void onProgress(int progress, int total);

        void onError();
    }

    public void hideClose(boolean isHide) {
        isHideClose = isHide;
    }

    public void setTitleTip(String tip) {
        mTitleTip = tip;
        // Before onCreate, the tip is only stored in mTitleTip.
        if (tvTitleTip != null) {
            tvTitleTip.setText(tip);
            tvTitleTip.setVisibility(View.VISIBLE);
        }
    }

    private void startAnimo(){
        // The image slides right by 180 dp minus 8 dp converted to pixels, then reverses every 850
        // ms, repeating until the view is hidden.
        int width = SizeUtils.dp2px(180) - SizeUtils.dp2px(8);
        translateAnimation = new TranslateAnimation(0, width, 0, 0);
        translateAnimation.setDuration(850);
        translateAnimation.setRepeatMode(TranslateAnimation.REVERSE);
        translateAnimation.setRepeatCount(TranslateAnimation.INFINITE);
        iv_progress.setVisibility(View.VISIBLE);
        iv_progress.startAnimation(translateAnimation);
    }
}
