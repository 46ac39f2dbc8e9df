/*
 * Notice list screen: onCreate sets up the views and asks NotifyHelper to fetch notices. The list
 * is shown only when an event of TYPE_NOTIFY_UPDATE reaches onEvent, which builds a new
 * NotifyAdapter from the helper's current list. initView must have run first, because onEvent uses
 * the recycler.
 */
package com.dranero.yyjj.ui.sub.notify;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.base.BaseActivity;
import com.dranero.yyjj.state.OnSafeClickListener;
import com.zentazo.lib_base.eventBus.EventCenter;
import com.dranero.yyjj.view.TitleBarView;

public class NotifyActivity extends BaseActivity {

    TitleBarView titleBarView;
    RecyclerView recycler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify);
        initView();
        loadData();
    }

    private void initView() {
        titleBarView = findViewById(R.id.titleBarView);
        titleBarView.showBack(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                finish();
            }
        });

        recycler = findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void onEvent(EventCenter eventCenter) {
        // 5: notify list loaded
        if (eventCenter.getEventType() == EventCenter.TYPE_NOTIFY_UPDATE) {
            // A new adapter on every update, rather than refreshing the old one, so the whole list
            // is bound again.
            recycler.setAdapter(new NotifyAdapter(NotifyActivity.this, NotifyHelper.getHelper().getNotifyList()));
        }
    }

    private void loadData(){
        // Nothing is returned here; the list comes from the helper when onEvent handles the update
        // event.
        NotifyHelper.getHelper().getNotify();
    }
}
