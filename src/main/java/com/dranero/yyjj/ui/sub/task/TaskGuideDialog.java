/*
 * Full-width modal that invites the user into the task screen and can be closed only by its two
 * buttons, not by back or an outside touch. Both the entry area and the close icon log a tracking
 * event, dismiss the dialog and post TYPE_NEXT_DIALOG3 so listeners can move on to their next
 * dialog; the entry area also starts TaskActivity.
 */
package com.dranero.yyjj.ui.sub.task;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.state.OnSafeClickListener;
import com.dranero.yyjj.utils.point.PointUtils;
import com.zentazo.lib_base.eventBus.EventCenter;

import org.greenrobot.eventbus.EventBus;

public class TaskGuideDialog extends AlertDialog {

    ImageView iv_close;
    View view_area;

    public TaskGuideDialog(Context context) {
        super(context, R.style.MatchWidthDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the window span the screen width while its height follows the layout.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(R.layout.dialog_task_invite);
        // With both cancel routes off, the event posted from a button is the only way the
        // next-dialog chain goes on.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        iv_close = findViewById(R.id.iv_close);
        view_area = findViewById(R.id.view_area);

        view_area.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                PointUtils.send("task_dialog_click", "任务弹窗点击进入");
                dismiss();
                EventBus.getDefault().post(new EventCenter(EventCenter.TYPE_NEXT_DIALOG3));
                getContext().startActivity(new Intent(getContext(), TaskActivity.class));
            }
        });

        iv_close.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                PointUtils.send("task_dialog_click", "任务弹窗点击关闭");
                dismiss();
                EventBus.getDefault().post(new EventCenter(EventCenter.TYPE_NEXT_DIALOG3));
            }
        });

    }
}
