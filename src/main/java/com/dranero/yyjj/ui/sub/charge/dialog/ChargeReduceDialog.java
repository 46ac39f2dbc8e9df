/*
 * A full-width alert dialog announcing a recharge discount. The amount passed in is shown on its
 * own and inside a message line, and the image button closes the dialog.
 */
package com.dranero.yyjj.ui.sub.charge.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.state.OnSafeClickListener;

public class ChargeReduceDialog extends AlertDialog {

    String rmb;

    public ChargeReduceDialog(Context context, String money) {
        super(context, R.style.MatchWidthDialog);
        this.rmb = money;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setLayout makes the window span the full screen width, while its height follows the
        // content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(R.layout.dialog_reduce_recharge);
        TextView tv_rmb = findViewById(R.id.tv_rmb);
        TextView tv_text = findViewById(R.id.tv_text);
        tv_rmb.setText(rmb);
        // The same rmb string fills both views. It is inserted exactly as given, with no number
        // formatting.
        tv_text.setText(String.format("新用户充值\n立减%s元", rmb));
        ImageView iv_btn = findViewById(R.id.iv_btn);
        iv_btn.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                dismiss();
            }
        });
    }
}
