/*
 * Shows the invite-task list with its activity period and lets the user claim rewards. Data comes
 * through the shared TaskHelper: loadData asks it to fetch with a callback, and bindView then
 * reads the cached result from the helper rather than from the callback. Tapping a task with
 * status 1 posts a claim, and on success the whole list is fetched again. The invite button logs a
 * tracking event and opens the invite screen.
 */
package com.dranero.yyjj.ui.sub.task;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.net.RetrofitRequest;
import com.dranero.yyjj.net.config.Subscriber;
import com.dranero.yyjj.state.OnItemClick;
import com.dranero.yyjj.state.OnSafeClickListener;
import com.dranero.yyjj.ui.sub.invite.InviteActivity;
import com.dranero.yyjj.ui.sub.task.vo.TaskItem;
import com.dranero.yyjj.ui.sub.task.vo.TaskVo;
import com.dranero.yyjj.ui.yone.util.ItemDecoration;
import com.dranero.yyjj.utils.ToastUtils;
import com.dranero.yyjj.utils.point.PointUtils;
import com.zentazo.lib_base.YOneBaseActivity;

import java.util.List;

public class TaskActivity extends YOneBaseActivity {

    TextView tv_time;
    RecyclerView recycler;
    ImageView iv_invite_btn;

    TaskAdapter taskAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task);
        initView();
    }

    private void initView() {
        tv_time = findViewById(R.id.tv_time);
        recycler = findViewById(R.id.recycler);
        iv_invite_btn = findViewById(R.id.iv_invite_btn);

        recycler.setLayoutManager(new LinearLayoutManager(this));
        // Only status 1, which TaskAdapter shows as claimable, starts a claim; taps on other
        // statuses do nothing.
        taskAdapter = new TaskAdapter(this, R.layout.item_task, new OnItemClick<TaskItem>() {
            @Override
            public void onSelect(TaskItem taskItem, int index) {
                if (taskItem.getStatus() == 1) {
                    getReward(taskItem.getId());
                }
            }
        });
        // Vertical spacing only, and the values are passed as they are rather than through dp2px.
        recycler.addItemDecoration(new ItemDecoration(0, 10, 0, 10));
        recycler.setAdapter(taskAdapter);
        loadData();
        iv_invite_btn.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                PointUtils.send("task_page_click", "任务页面邀请按钮点击");
                startActivity(new Intent(TaskActivity.this, InviteActivity.class));
            }
        });
    }

    private void loadData() {
        // Passing a callback makes TaskHelper skip its dialog logic and only report that the data
        // is cached.
        TaskHelper.getInstance().loadTaskList(this, new TaskHelper.LoadCallback() {
            @Override
            public void onLoaded() {
                bindView();
            }
        });
    }

    private void bindView() {
        TaskVo taskVo = TaskHelper.getInstance().getTaskData();
        // Guards against the helper holding no data, in which case the previous labels and list
        // stay as they are.
        if (taskVo == null) {
            return;
        }
        // Start and end times are inserted exactly as the server sent them.
        tv_time.setText(String.format("活动周期:%s至%s", taskVo.getStartTime(), taskVo.getEndTime()));
        List<TaskItem> taskItems = taskVo.getTaskList();
        taskAdapter.refresh(taskItems);
    }

    private void getReward(final String id) {
        PointUtils.send("task_page_click", String.format("任务领取奖励点击：id=%s", id));
        // The id travels in the query string with a null body; failures get only the Subscriber's
        // default handling because onAfterFailure is not overridden here.
        RetrofitRequest.sendPostRequest(String.format("/activity/invite?id=%s", id), null, new Subscriber<Object>() {
            @Override
            public void onResult(Object o) {
                PointUtils.send("task_page_click", String.format("任务领取奖励成功：id=%s", id));
                ToastUtils.show("领取成功");
                // A full reload brings the claimed task back with its new status.
                loadData();
            }
        });
    }
}
