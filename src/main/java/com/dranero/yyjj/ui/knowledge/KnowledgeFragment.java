/*
 * Shows a vertical list of knowledge items fetched from the /app/knowledge/classroom GET endpoint.
 * The list reloads on every resume and on every pull-to-refresh. onViewCreated wires the list and
 * the refresh layout before onResume first calls loadData, so the callbacks can rely on both
 * views. Success and failure both stop the refresh spinner, and only success replaces the
 * adapter's items. A static field keeps one shared instance, which getInstance hands out and
 * onDestroy releases.
 */
package com.dranero.yyjj.ui.knowledge;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.net.RetrofitRequest;
import com.dranero.yyjj.net.config.Subscriber;
import com.dranero.yyjj.ui.knowledge.adapter.KnowledgeAdapter;
import com.dranero.yyjj.ui.yone.util.ItemDecoration;
import com.dranero.yyjj.utils.UIUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.zentazo.lib_base.YOneBaseFragment;

import java.util.List;

public class KnowledgeFragment extends YOneBaseFragment {
    private static KnowledgeFragment knowledgeFragment;
    RecyclerView recycler;
    SmartRefreshLayout refreshLayout;
    KnowledgeAdapter knowledgeAdapter;

    /**
     * Creates the instance lazily and returns the same one until that instance's onDestroy clears
     * the field; the next call after that builds a fresh fragment.
     */
    public static KnowledgeFragment getInstance() {
        if (knowledgeFragment == null) {
            knowledgeFragment = new KnowledgeFragment();
        }

        return knowledgeFragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_knowledge, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        refreshLayout = view.findViewById(R.id.refreshLayout);
        recycler = view.findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        // Spacing is given in dp and converted to pixels, so gaps scale with screen density: 10dp
        // goes to three of the decoration's arguments and 15dp to the second.
        int grid_space = UIUtils.dp2px(getContext(), 10);
        int list_space = UIUtils.dp2px(getContext(), 15);
        recycler.addItemDecoration(new ItemDecoration(grid_space, list_space, grid_space, grid_space));
        knowledgeAdapter = new KnowledgeAdapter(getContext(), R.layout.item_knowledge);
        recycler.setAdapter(knowledgeAdapter);

        // Pull-to-refresh re-sends the same request as onResume; the spinner stops in whichever
        // callback runs.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadData();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // In the fragment lifecycle onResume runs after onViewCreated, so refreshLayout and
        // knowledgeAdapter are already set when the request returns.
        loadData();
    }

    private void loadData() {
        RetrofitRequest.sendGetRequest("/app/knowledge/classroom", null, new Subscriber<List<KnowledgeVo>>() {
            @Override
            public void onResult(List<KnowledgeVo> vo) {
                // Also runs for loads started from onResume, when no refresh gesture is active.
                refreshLayout.finishRefresh();
                knowledgeAdapter.refresh(vo);
            }

            @Override
            public void onAfterFailure(int code, String info) {
                super.onAfterFailure(code, info);
                refreshLayout.finishRefresh();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static only if it still points to this object, so a newer instance created in
        // the meantime is not dropped.
        if (knowledgeFragment == this) {
            knowledgeFragment = null;
        }
    }
}
