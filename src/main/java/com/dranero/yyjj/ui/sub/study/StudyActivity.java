/*
 * Shows a paged two-column grid of study items fetched from the college knowledge endpoint, with
 * pull-to-refresh and load-more. The current page number is shared state: refresh resets it to 1,
 * load-more increments it, and loadData sends it along with the fixed page size. The response
 * callback reads that same field to choose between replacing and appending the adapter's list. On
 * failure it steps the page back so the next load-more asks for the same page, and both spinners
 * are stopped on every outcome.
 */
package com.dranero.yyjj.ui.sub.study;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.net.RetrofitRequest;
import com.dranero.yyjj.net.config.Subscriber;
import com.dranero.yyjj.state.OnSafeClickListener;
import com.dranero.yyjj.ui.yone.util.ItemDecoration;
import com.dranero.yyjj.ui.yone.vo.ResHomeVo;
import com.dranero.yyjj.utils.UIUtils;
import com.dranero.yyjj.view.TitleBarView;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.zentazo.lib_base.YOneBaseActivity;

import java.util.HashMap;
import java.util.Map;

public class StudyActivity extends YOneBaseActivity {

    TitleBarView titleBarView;
    RefreshLayout refreshLayout;
    RecyclerView recycler;
    StudyAdapter studyAdapter;

    /**
     * One-based page for the next request; its value when the response arrives decides whether the
     * list is replaced or appended.
     */
    int pageNum = 1;
    int pageSize = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study);
        initView();
        // The first load runs with pageNum 1, so the callback replaces the empty list.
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

        refreshLayout = findViewById(R.id.refreshLayout);
        studyAdapter = new StudyAdapter(this, R.layout.item_study);
        recycler = findViewById(R.id.recycler);
        recycler.setLayoutManager(new GridLayoutManager(this, 2));
        // Side spacing of 8 dp and top spacing of 10 dp converted to pixels for the screen
        // density; the bottom is 0, so rows are separated only by the top gap.
        int paddingLeft = UIUtils.dp2px(this, 8);
        int paddingTop = UIUtils.dp2px(this, 10);
        recycler.addItemDecoration(new ItemDecoration(paddingLeft, paddingTop, paddingLeft, 0));
        recycler.setAdapter(studyAdapter);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Resetting before the load routes the response to refresh rather than loadMore.
                pageNum = 1;
                loadData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Incremented before the request so it carries the next page, e.g. after page 1
                // has loaded, pulling up sends pageNum 2 and the result is appended.
                pageNum++;
                loadData();
            }
        });
    }

    private void loadData() {
        Map<String, Object> map = new HashMap<>();
        map.put("pageNum", pageNum);
        map.put("pageSize", pageSize);
        RetrofitRequest.sendGetRequest( "/app/knowledge/college", map, new Subscriber<ResHomeVo>() {
            @Override
            public void onResult(ResHomeVo resHomeVo) {
                // Both finish calls are made because the callback does not track which gesture
                // started the load.
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
                // Load-more is switched off once the server reports no further page, so the
                // gesture cannot push pageNum past the last page.
                refreshLayout.setEnableLoadMore(resHomeVo.isHasNextPage());
                if (pageNum > 1) {
                    studyAdapter.loadMore(resHomeVo.getList());
                } else {
                    studyAdapter.refresh(resHomeVo.getList());
                }
            }

            @Override
            public void onAfterFailure(int resultCode, String resultMessage) {
                super.onAfterFailure(resultCode, resultMessage);
                if (pageNum > 1) {
                    // Undoes the increment from onLoadMore so a retry asks for the same page; page
                    // 1 is left alone, so the value never drops below 1.
                    pageNum--;
                }
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
            }
        });
    }
}
