/*
 * Shows a tip dialog whose contents come from a YoneEventTipDialogVO passed to show(vo). onCreate
 * inflates the frame and wires the right button once, and each onStart refills text, images and
 * the description layout from the stored VO, so the VO must be set before the dialog starts.
 * Clicks are forwarded to the listener together with the dialog itself. The dialog never dismisses
 * itself and leaves that to the listener.
 */
package com.zentazo.lib_base.eventBus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltatix.base.R;
import com.veltatix.base.utils.YOneLogger;
import com.zentazo.lib_base.utils.MMKVManager;
import com.zentazo.lib_base.utils.UtilsExKt;

public class YOnePostResultDlg extends Dialog {
    private CheckBox cbChooseBox;

    public interface  YoneTipDialogClickListener{
        void onLeftClick(Dialog dialog);
        void onRightClick(Dialog dialog);
    }
    /**
     * May be null; both click paths check it before calling.
     */
    private YoneTipDialogClickListener clickListener;

    TextView tv_msgTitle;
    View view;
    TextView tv_msgContent;
    ImageView iv_tip;
    ViewGroup fl_tip_content;
    ImageView iv_msg_txt;
    TextView tv_msg_left;
    private View fl_msg_right;
    private YoneEventTipDialogVO tipDialogVO;
    public YOnePostResultDlg(Context context) {
        super(context, R.style.PostResultdialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = LayoutInflater.from(getContext()).inflate(R.layout.yone_tip_msg_dialog, null);
        setContentView(view);
        initView(view);
        // Touches outside the dialog do not cancel it, so the user must close it with a button or
        // the back key.
        setCanceledOnTouchOutside(false);
    }


    @Override
    protected void onStart() {
        super.onStart();
        doLogic();

    }

    private void doLogic() {
        // With no VO, or with one that lacks the confirm-image resource or the layout, the dialog
        // shows its layout unfilled.
        if(tipDialogVO==null){
            return;
        }
        if(tipDialogVO.checkRes()){
            YOneLogger.e("tip dialog 缺失");
            return;
        }
        // The description layout is inflated into the emptied container, so a second show does
        // not add it twice. This has to come before the cb_choose_box lookup below, because only
        // the checkbox layout contains that view.
        if(fl_tip_content!=null) {
            fl_tip_content.removeAllViews();
            LayoutInflater.from(getContext())
                    .inflate(tipDialogVO.getTipDescLayout(), fl_tip_content);
        }
        // Visibility is set both ways on each start, so a reused dialog hides the left button
        // again for a VO with empty left text.
        if(!TextUtils.isEmpty(tipDialogVO.getLeftTxt())){
            tv_msg_left.setVisibility(View.VISIBLE);
            tv_msg_left.setText(tipDialogVO.getLeftTxt());
            tv_msg_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.onLeftClick(YOnePostResultDlg.this);
                    }
                }
            });
        }else{
            tv_msg_left.setVisibility(View.GONE);
        }
        if (iv_msg_txt != null) {
            iv_msg_txt.setImageResource(tipDialogVO.getTipTxtRes());
        }

        if(!TextUtils.isEmpty(tipDialogVO.getTipTxt())){
            // Looked up again here because initView ran before the description layout was inflated
            // into fl_tip_content.
            tv_msgContent= view.findViewById(R.id.tv_msgContent);
            // The tip text is parsed as HTML, so tags in it are rendered and a literal angle
            // bracket has to be escaped.
            tv_msgContent.setText(Html.fromHtml(tipDialogVO.getTipTxt()));
        }
        if(!TextUtils.isEmpty(tipDialogVO.getTipTitleTxt())){
            tv_msgTitle= view.findViewById(R.id.tv_msgTitle);
            tv_msgTitle.setText(tipDialogVO.getTipTitleTxt());
        }
        if (-1 != tipDialogVO.getTipImg()) {
            iv_tip= view.findViewById(R.id.iv_tip);
            iv_tip.setImageResource(tipDialogVO.getTipImg());
        }
        // Stays null unless the checkbox layout was inflated, so the right button saves nothing
        // for the other layouts.
        cbChooseBox = fl_tip_content.findViewById(R.id.cb_choose_box);


    }

    private void initView(View view) {
        tv_msgTitle= view.findViewById(R.id.tv_msgTitle);
        tv_msgContent=view.findViewById(R.id.tv_msgContent);
        fl_tip_content=view.findViewById(R.id.fl_tip_content);
        tv_msg_left= view.findViewById(R.id.tv_msg_left);
        iv_msg_txt= view.findViewById(R.id.iv_msg_txt);
        fl_msg_right= view.findViewById(R.id.fl_msg_right);
        fl_msg_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cbChooseBox != null) {
                    // The checkbox state is saved before the listener runs, so the listener can
                    // already read the new value.
                    MMKVManager.put("dialog_choose_box_tip_" +tipDialogVO.getModeType(), cbChooseBox.isChecked());
                }
                if (clickListener != null) {
                    clickListener.onRightClick(YOnePostResultDlg.this);
                }
            }
        });
    }

    public void setOnDialogClickListener(YoneTipDialogClickListener listener) {
        this.clickListener=listener;
    }


    public void show(YoneEventTipDialogVO msg) {
        try {
            this.tipDialogVO=msg;
            // Shows the dialog only when the context resolves to a live, non-finishing Activity;
            // any exception thrown while showing is logged rather than rethrown.
            Activity mActivity = UtilsExKt.getActivity(getContext());
            if(mActivity!=null&&!mActivity.isFinishing()) {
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
