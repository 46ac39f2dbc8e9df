/*
 * A modal dialog for renaming a role. The caller passes the role info, its list position and an
 * editor context through setContentText before showing it. onStart copies the role's current name
 * into the text field. Confirming with non-empty text stores that text as the role name, but only
 * when an editor context was given. It then hands the role info and position to the registered
 * callback. The close icon dismisses without touching the role.
 */
package com.dranero.yyjj.ui.yone.kit.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.dranero.yyjj.R;
import com.dranero.yyjj.state.OnSafeClickListener;
import com.zentazo.edit_platform.YOneTransferCore;
import com.zentazo.edit_platform.YoneEditorContext;

public class ContentEditTextDialog extends Dialog {

    private EditText mEditText;
    private View mIvTxtClose;
    private View mSelectedConfirm;
    private View mIvSelectedConfirm;

    private IEditTipTextDialogInfoCallback infoCallBack;

    private YOneTransferCore.YOneRole.RoleInfo mRoleInfo;
    private int mPosition;
    private YoneEditorContext mEditorContext;



    public ContentEditTextDialog(Context context) {
        super(context, R.style.PostResultdialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_dialog_confim_layout);
        // Neither the back key nor an outside touch closes the dialog, so only the close icon or a
        // confirm view ends it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        mEditText = findViewById(R.id.et_slice_editText);
        mIvTxtClose = findViewById(R.id.iv_input_txt_close);
        mSelectedConfirm = findViewById(R.id.tv_selected_confirm);
        mIvSelectedConfirm = findViewById(R.id.iv_selected_confirm);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int length = s.length();
                String editTxt = s.toString();

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mIvTxtClose.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                dismiss();
            }
        });
        // The text button and the icon both route to the same confirm, so they behave identically.
        mSelectedConfirm.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                confirm();
            }
        });
        mIvSelectedConfirm.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                confirm();
            }
        });

    }

    /**
     * Empty text changes nothing and sends no callback. In every case the dialog is dismissed
     * afterwards.
     */
    private void confirm() {
        if (!TextUtils.isEmpty(mEditText.getText())) {

            // The rename needs both an editor context and a non-null mRoleInfo. Without the
            // context, the callback below still fires, carrying the role info unchanged.
            if (mEditorContext != null) {
                mRoleInfo.setRoleName(mEditText.getText().toString());

            }
            if (infoCallBack != null) {
                infoCallBack.callTipText(mRoleInfo,mPosition);
            }
        }
        dismiss();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // This runs on every show, so reopening the dialog replaces any unconfirmed typing with
        // the role's stored name.
        initView();
    }

    private void initView() {
        if (mRoleInfo!=null){
            mEditText.setText(mRoleInfo.getRoleName());
        }
    }

    public void setTextTipInfoCallBack(IEditTipTextDialogInfoCallback infoCallBack) {
        this.infoCallBack=infoCallBack;
    }

    /**
     * Call this before show(). initView and confirm read these fields, and a null roleInfo leaves
     * the field empty.
     */
    public void setContentText(YoneEditorContext EditorContext,YOneTransferCore.YOneRole.RoleInfo roleInfo, int position) {
        this.mRoleInfo=roleInfo;
        this.mPosition=position;
        this.mEditorContext=EditorContext;

    }

    public interface IEditTipTextDialogInfoCallback {
        void callTipText(YOneTransferCore.YOneRole.RoleInfo roleInfo,int position);
    }
}
