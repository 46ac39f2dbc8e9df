/*
 * Describes a tip dialog's content: texts default to empty strings, while the image, confirm-image
 * and layout resource ids start at -1 to mean unset. build chooses the description layout and
 * stores its data argument as either the title or the image, depending on that layout. checkRes
 * reports whether either of the two ids the dialog requires is still unset.
 */
package com.zentazo.lib_base.eventBus;

import com.veltatix.base.R;

public class YoneEventTipDialogVO {

    private String leftTxt = "";
    private String tipTxt = "";
    private String tipTitleTxt = "";
    private int tipImg = -1;

    public String getLeftTxt() {
        return leftTxt;
    }

    public void setLeftTxt(String leftTxt) {
        this.leftTxt = leftTxt;
    }

    public String getTipTxt() {
        return tipTxt;
    }

    public void setTipTxt(String msg) {
        this.tipTxt = msg;
    }

    public int getTipImg() {
        return tipImg;
    }

    public String getTipTitleTxt() {
        return tipTitleTxt;
    }

    private int tipTxtRes = -1;

    /**
     * tipTxtRes must not be null, since its resId is read directly.
     */
    public void setTipTxtRes(EventTipConstant tipTxtRes) {
        this.tipTxtRes = tipTxtRes.resId;
    }

    private String modeType="";

    public String getModeType() {
        return modeType;
    }

    public void setModeType(String modeType) {
        this.modeType = modeType;
    }

    /**
     * The layout is always recorded, but data of the wrong type is ignored: build(LAYOUT_IV, "x")
     * sets the image layout and leaves tipImg at -1.
     */
    public void build(EventTipDescLayoutConstant layout,Object data) {
        this.tipDescLayout = layout.layoutResId;
        switch (layout) {
            case LAYOUT_TXT:
                if (data instanceof String) {
                    tipTitleTxt = (String) data;
                }
                break;
            case LAYOUT_IV:
                if (data instanceof Integer) {
                    tipImg = (int) data;
                }
                break;
            case LAYOUT_TXT_CHECK_BOX:
                if(data instanceof String) {
                    tipTitleTxt = (String) data;
                }
                break;
        }
    }

    public int getTipTxtRes() {
        return tipTxtRes;
    }

    public enum EventTipDescLayoutConstant{
        LAYOUT_TXT(R.layout.yone_tip_dialog_desc),
        LAYOUT_IV(R.layout.yone_tip_dialog_desc_iv),
        LAYOUT_TXT_CHECK_BOX(R.layout.yone_tip_dialog_desc_checkbox);
        private int layoutResId;

        EventTipDescLayoutConstant(int layoutResId) {
            this.layoutResId = layoutResId;
        }
    }

    private int tipDescLayout = -1;

    public int getTipDescLayout() {
        return tipDescLayout;
    }

    public boolean checkRes() {
        // True means incomplete, and the dialog then logs and skips filling itself. tipImg is not
        // part of this check.
        return tipTxtRes == -1 || tipDescLayout == -1;
    }

    public enum EventTipConstant {
        TIPTXT_CONFIRMGAIN(R.mipmap.yone_txt_tip_dialog_confirm_gain),
        TIPTXT_CANCEL(R.mipmap.yone_txt_tip_dialog_cancel),
        TIPTXT_CONFIRM(R.mipmap.yone_txt_tip_dialog_confirm),
        TIPTXT_BUY(R.mipmap.yone_txt_buy),
        TIPTXT_CHARGE(R.mipmap.yone_text_tocharge),
        TIPTXT_PLAYAD(R.mipmap.yone_text_tip_dialog_playad),
        TIPTXT_RESET_VIDEO(R.mipmap.yone_text_reset_video);

        private int resId;

        EventTipConstant(int res) {
            this.resId = res;
        }
    }
}
