/*
 * Binds invite tasks to list rows that show progress toward an invite target and a state badge,
 * and forwards row taps to a callback supplied by the owner. Each progress bar uses max as its
 * range and cur as its value, the title shows max as the invite goal, and a status of 0, 1 or 2
 * picks the badge background and text. TaskHolder looks up its four views once per row view, so
 * bind only sets values.
 */
package com.dranero.yyjj.ui.sub.task;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.base.BaseAdapter;
import com.dranero.yyjj.base.BaseHolder;
import com.dranero.yyjj.state.OnItemClick;
import com.dranero.yyjj.state.OnSafeClickListener;
import com.dranero.yyjj.ui.sub.task.vo.TaskItem;

public class TaskAdapter extends BaseAdapter<TaskItem> {

    /**
     * May be null, in which case row taps are ignored.
     */
    private OnItemClick<TaskItem> onItemClick;

    public TaskAdapter(Context mContext, int layoutId, OnItemClick<TaskItem> onItemClick) {
        super(mContext, layoutId);
        this.onItemClick = onItemClick;
    }

    @Override
    protected void bind(BaseHolder holder, final TaskItem item, int position) {
        TaskHolder taskHolder = (TaskHolder) holder;
        // For example, cur 3 and max 5 shows 3人/5人 with the bar three-fifths full.
        taskHolder.tv_progress.setText(String.format("%s人/%s人", item.getCur(), item.getMax()));
        taskHolder.progress_bar.setMax(item.getMax());
        taskHolder.progress_bar.setProgress(item.getCur());
        taskHolder.tv_title.setText(String.format("成功邀请%s人", item.getMax()));
        // Status 0 shows the point reward, 1 a claimable label and 2 a claimed label; any other
        // value leaves the badge as the recycled view last had it.
        if (item.getStatus() == 0) {
            taskHolder.tv_state.setBackgroundResource(R.mipmap.task_item_blue);
            taskHolder.tv_state.setText(String.format("%s点", item.getPoint()));
        } else if (item.getStatus() == 1) {
            taskHolder.tv_state.setBackgroundResource(R.mipmap.task_item_green);
            taskHolder.tv_state.setText("可领取");
        } else if (item.getStatus() == 2) {
            taskHolder.tv_state.setBackgroundResource(R.mipmap.task_item_gray);
            taskHolder.tv_state.setText("已领取");
        }
        holder.itemView.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                // The item and its position are passed on, and the owner decides from the status
                // whether to act.
                if (onItemClick != null) {
                    onItemClick.onSelect(item, position);
                }
            }
        });
    }

    @Override
    protected BaseHolder getHolder(View convertView, int viewType) {
        return new TaskHolder(convertView);
    }

    public static class TaskHolder extends BaseHolder {

        TextView tv_state;
        TextView tv_title;
        TextView tv_progress;
        ProgressBar progress_bar;

        public TaskHolder(View itemView) {
            super(itemView);
            tv_state = itemView.findViewById(R.id.tv_state);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_progress = itemView.findViewById(R.id.tv_progress);
            progress_bar = itemView.findViewById(R.id.progress_bar);
        }
    }
}
