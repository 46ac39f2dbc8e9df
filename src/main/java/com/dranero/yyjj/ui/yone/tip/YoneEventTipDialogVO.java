/*
 * Collects what the tip dialog shows: left text, content, title, a tip image, a text image and a
 * description layout, where empty strings and -1 mean not set. setTipTxtRes and build fill the
 * resource fields. The dialog will not fill itself while checkRes reports one of them missing.
 */
package com.dranero.yyjj.ui.yone.tip;

import com.dranero.yyjj.R;

/**
 * 主要用于弹框提示显示
 */
public class YoneEventTipDialogVO {
    //左侧控件的显示
    private String leftTxt = "";
    //内容文本描述
    private String tipTxt = "";
    //标题文本描述
    private String tipTitleTxt = "";
    //提示的图
    private int tipImg = -1;
    //提示文字的图片
    private int tipTxtRes = -1;

    //内容描述
    private int tipDescLayout = -1;


    public String getLeftTxt() {
        return leftTxt;
    }

    public void setLeftTxt(String leftTxt) {
        this.leftTxt = leftTxt;
    }

    public String getTipTxt() {
        return tipTxt;
    }

    public void setTipTxt(String tipTxt) {
        this.tipTxt = tipTxt;
    }


    public int getTipImg() {
        return tipImg;
    }

    public String getTipTitleTxt() {
        return tipTitleTxt;
    }

    public void setTipTxtRes(EventTipConstant type) {
        this.tipTxtRes = type.resId;
    }

    /**
     * Always records the layout. The object fills the title for LAYOUT_TXT when it is a String, or
     * the image for LAYOUT_IV when it is an Integer; otherwise nothing else changes. These are the
     * only ways to set tipTitleTxt and tipImg.
     */
    public void build(EventTipDescLayoutConstant constant, Object object) {
        tipDescLayout = constant.layoutResId;
        switch (constant) {
            case LAYOUT_TXT:
                if (object instanceof String) tipTitleTxt = (String) object;
                break;
            case LAYOUT_IV:
                if (object instanceof Integer) tipImg = (int) object;
                break;
        }
    }

    public int getTipTxtRes() {
        return tipTxtRes;
    }

    public int getTipDescLayout() {
        return tipDescLayout;
    }

    /**
     * 用来检测必须.传入的内容
     *
     * @return
     */
    public boolean checkRes() {
        // Returns true when incomplete: a VO given only setTipTxtRes still has tipDescLayout -1,
        // so the check returns true.
        return tipTxtRes == -1 || tipDescLayout == -1;
    }

    /**
     * 弹框中显示的文字图片
     */
    public enum EventTipConstant {

        TIPTXT_CONFIRMGAIN(R.mipmap.yone_txt_tip_dialog_confirm_gain),
        TIPTXT_CANCEL(R.mipmap.yone_txt_tip_dialog_cancel),
        TIPTXT_CONFIRM(R.mipmap.yone_txt_tip_dialog_confirm),
        TIPTXT_BUY(R.mipmap.yone_txt_buy);

        private int resId;

        EventTipConstant(int resId) {
            this.resId = resId;
        }
    }

    public enum EventTipDescLayoutConstant {
        LAYOUT_TXT(R.layout.yone_tip_dialog_desc),
        LAYOUT_IV(R.layout.yone_tip_dialog_desc_iv);
        private int layoutResId;

        EventTipDescLayoutConstant(int layoutResId) {
            this.layoutResId = layoutResId;
        }
    }
}
