/*
 * Shows a result tip dialog whose contents come from a YoneEventTipDialogVO. show(vo) stores the
 * VO and shows the dialog only while the host activity is not finishing. onCreate inflates the
 * layout and looks up views once, then every onStart runs doLogic to fill the title, content,
 * images, description layout and left button from the stored VO. Left and right taps go to the
 * registered listener with this dialog as the argument. The VO must be set before the dialog
 * starts, because doLogic reads it then.
 */
package com.dranero.yyjj.ui.yone.tip;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.utils.UtilsExKt;
import com.veltatix.base.utils.YOneLogger;

/***************************************************************************************************
 ******                           自定义的提示弹框
 **************************************************************************************************/
public class YOnePostResultDlg extends Dialog {
    View view;
    TextView tv_msgTitle;// 消息标题
    TextView tv_msgContent;// 消息内容
    ViewGroup fl_tip_content;
    // Child count of fl_tip_content before any description was added; -1 until the first add.
    private int tipDescBase = -1;
    ImageView iv_tip;
    TextView tv_msg_left;

    private View fl_msg_right;
    ImageView iv_msg_txt;


    public YOnePostResultDlg(Context context) {
        super(context, R.style.PostResultdialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = LayoutInflater.from(getContext()).inflate(R.layout.yone_tip_msg_dialog, null);
        setContentView(view);
        initView(view);
        // Touches outside the window do not cancel the dialog.
        setCanceledOnTouchOutside(false);

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, not only at creation, so showing the same dialog again with a new
        // VO refreshes the views.
        doLogic();
    }

    private void doLogic() {
        if (tipDialogVO == null) return;
        // checkRes is true when the text image or the description layout is missing; then nothing
        // is filled, and the views keep their earlier contents.
        if (tipDialogVO.checkRes()) {
            YOneLogger.e("tip dialog 缺失");
            return;
        }

        //引入描述
        if (fl_tip_content != null) {
            // The description added on an earlier start is removed first, so it appears once.
            if (tipDescBase < 0) {
                tipDescBase = fl_tip_content.getChildCount();
            } else {
                fl_tip_content.removeViews(tipDescBase, fl_tip_content.getChildCount() - tipDescBase);
            }
            LayoutInflater.from(getContext()).inflate(tipDialogVO.getTipDescLayout(), fl_tip_content);
        }
        // An empty or null left text hides the left view; otherwise its click listener is set
        // again on each start.
        if (!TextUtils.isEmpty(tipDialogVO.getLeftTxt())) {
            tv_msg_left.setVisibility(View.VISIBLE);
            tv_msg_left.setText(tipDialogVO.getLeftTxt());
            tv_msg_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) clickListener.onLeftClick(YOnePostResultDlg.this);

                }
            });
        } else {
            tv_msg_left.setVisibility(View.GONE);
        }

        if (iv_msg_txt != null) iv_msg_txt.setImageResource(tipDialogVO.getTipTxtRes());

        // Empty content or title strings skip the update, so text from the layout or an earlier
        // show stays; the content is parsed as HTML.
        if (!TextUtils.isEmpty(tipDialogVO.getTipTxt())) {
            tv_msgContent = (TextView) view.findViewById(R.id.tv_msgContent);
            tv_msgContent.setText(Html.fromHtml(tipDialogVO.getTipTxt()));
        }

        if (!TextUtils.isEmpty(tipDialogVO.getTipTitleTxt())) {
            tv_msgTitle = (TextView) view.findViewById(R.id.tv_msgTitle);
            tv_msgTitle.setText(tipDialogVO.getTipTitleTxt());
        }

        // -1 is the VO's default for no image; only build with LAYOUT_IV sets a different value.
        if (-1 != tipDialogVO.getTipImg()) {
            iv_tip = (ImageView) view.findViewById(R.id.iv_tip);
            iv_tip.setImageResource(tipDialogVO.getTipImg());
        }
    }

    private void initView(View view) {
        tv_msgTitle = (TextView) view.findViewById(R.id.tv_msgTitle);
        tv_msgContent = (TextView) view.findViewById(R.id.tv_msgContent);
        fl_tip_content = (ViewGroup) view.findViewById(R.id.fl_tip_content);
        iv_msg_txt = (ImageView) view.findViewById(R.id.iv_msg_txt);


        tv_msg_left = (TextView) view.findViewById(R.id.tv_msg_left);
        fl_msg_right = (View) view.findViewById(R.id.fl_msg_right);
        // The listener field is read when the tap happens, so setOnDialogClickListener can be
        // called before or after show.
        fl_msg_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) clickListener.onRightClick(YOnePostResultDlg.this);
            }
        });
    }

    /**
     * 不要去修改内部原有的内容
     * 需要内容展示的属性，都将属性送进来
     */
    private YoneEventTipDialogVO tipDialogVO;

    //回调
    private YoneTipDialogClickListener clickListener;

    public void setOnDialogClickListener(YoneTipDialogClickListener clickListener) {
        this.clickListener = clickListener;
    }


    public interface YoneTipDialogClickListener {
        void onLeftClick(Dialog dialog);

        void onRightClick(Dialog dialog);
    }

    public void show(YoneEventTipDialogVO vo) {
        try {
            tipDialogVO = vo;
            //防止Activity已经finish了，或者正在finish
            Activity activity = UtilsExKt.getActivity(getContext());
            // A null activity skips showing, but the VO stays stored; any exception is logged
            // instead of thrown.
            if (activity != null && !activity.isFinishing()) {
                show();
            }
        } catch (Exception e) {
            YOneLogger.e(e);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
