/*
 * Button and close callbacks for the home dialogs; each receives the dialog so the handler can
 * dismiss it.
 */
package com.dranero.yyjj.ui.main.dialog;

import android.app.Dialog;

/**
 * @des 首页弹窗回调
 */
public interface OnMainDialogListener {
    void onBtnClick(Dialog dialog);

    void onCancelClick(Dialog dialog);
}
