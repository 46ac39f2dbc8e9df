/*
 * Shows spending records as a list that only grows by pulling up at the bottom, in the same way as
 * the charge list. initView wires the load-more listener and an ExpendecordAdapter that uses the
 * item_record_charge row layout, then requests page 1. Each pull raises pageNum before loadData
 * asks "/app/point/consumer/info" for ten items of that page. A success on page 1 replaces the
 * adapter contents, and later pages are appended; load-more turns off when no next page is
 * reported. A failure stops the footer and steps pageNum back, never below 1.
 */
package com.dranero.yyjj.ui.sub.record;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.base.BaseFragment;
import com.dranero.yyjj.base.PageResponse;
import com.dranero.yyjj.net.RetrofitRequest;
import com.dranero.yyjj.net.config.Subscriber;
import com.dranero.yyjj.ui.sub.record.adapter.ExpendecordAdapter;
import com.dranero.yyjj.ui.sub.record.vo.RecordExpendVo;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import java.util.HashMap;
import java.util.Map;

public class ExpendRecordFragment extends BaseFragment {

    private SmartRefreshLayout smartRefresh;
    private RecyclerView recycler;

    private ExpendecordAdapter expendecordAdapter;

    /**
     * 1-based number of the page last requested; raised before each load-more request and lowered
     * on failure.
     */
    private int pageNum = 1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_record, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // View lookups need the inflated layout, so setup waits until it exists.
        initView(view);
    }

    private void initView(View view) {

        smartRefresh = view.findViewById(R.id.smartRefresh);
        recycler = view.findViewById(R.id.recycler);

        // Refresh stays off, and page 1 is only requested from initView, so the list cannot be
        // reloaded from the top.
        smartRefresh.setEnableRefresh(false);
        smartRefresh.setEnableLoadMore(true);
        smartRefresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The counter is raised first, so the first pull after the initial load sends
                // pageNum 2.
                pageNum++;
                loadData();
            }
        });

        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        expendecordAdapter = new ExpendecordAdapter(getContext(), R.layout.item_record_charge);
        recycler.setAdapter(expendecordAdapter);

        // First request, sent with pageNum 1, so its result replaces the adapter contents.
        loadData();

    }

    private void loadData() {
        Map<String, Object> param = new HashMap<>();
        param.put("pageNum", pageNum);
        // Each request asks for ten records of the current page.
        param.put("pageSize", 10);
        RetrofitRequest.sendGetRequest("/app/point/consumer/info",
                param,
                new Subscriber<PageResponse<RecordExpendVo>>() {
                    @Override
                    public void onResult(PageResponse<RecordExpendVo> resp) {

                        // A response without a next page turns off the footer, so no further
                        // load-more calls happen.
                        if (!resp.isHasNextPage()) {
                            smartRefresh.setEnableLoadMore(false);
                        }

                        smartRefresh.finishLoadMore();

                        // Page 1 replaces whatever the adapter holds; any later page is added to
                        // the end.
                        if (pageNum == 1) {
                            expendecordAdapter.refresh(resp.getList());
                        } else {
                            expendecordAdapter.loadMore(resp.getList());
                        }

                    }

                    @Override
                    public void onAfterFailure(int code, String msg) {
                        super.onAfterFailure(code, msg);
                        // The footer stops, and the page that failed is asked again next time.
                        smartRefresh.finishLoadMore(false);
                        // pageNum never drops below 1; a failure on page 4 leaves it at 3.
                        if (pageNum > 1) {
                            pageNum--;
                        }
                    }
                });
    }
}
