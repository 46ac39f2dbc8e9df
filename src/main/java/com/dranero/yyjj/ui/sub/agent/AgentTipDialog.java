package com.dranero.yyjj.ui.sub.agent;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * Tells a user who is not an agent that the agent page has nothing for them yet.
 */
public class AgentTipDialog {

    private final AlertDialog dialog;

    public AgentTipDialog(Context context) {
        dialog = new AlertDialog.Builder(context)
                .setTitle("温馨提示")
                .setMessage("您还不是代理，成为代理后可在此查看邀请用户的充值记录和佣金收益。")
                .setPositiveButton("我知道了", null)
                .create();
    }

    public void show() {
        dialog.show();
    }
}
