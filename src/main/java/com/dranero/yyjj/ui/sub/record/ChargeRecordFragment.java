/*
 * Shows charge records as a list that only grows by pulling up at the bottom; pull-to-refresh is
 * off. initView wires the load-more listener and the adapter, then requests page 1. Each pull
 * raises pageNum before loadData asks "/app/order/info" for ten items of that page. A success on
 * page 1 replaces the adapter contents, and later pages are appended; load-more is switched off
 * once the response reports no next page. A failure stops the footer and steps pageNum back by
 * one, never below 1.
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
import com.dranero.yyjj.ui.sub.record.adapter.ChargeRecordAdapter;
import com.dranero.yyjj.ui.sub.record.vo.RecordChargeVo;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import java.util.HashMap;
import java.util.Map;

public class ChargeRecordFragment extends BaseFragment {

    private SmartRefreshLayout smartRefresh;
    private RecyclerView recycler;

    private ChargeRecordAdapter chargeRecordAdapter;

    /**
     * 1-based number of the page most recently requested; raised before each load-more request and
     * lowered on failure.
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
        // initView looks views up in the inflated layout, so it can only run once that layout
        // exists.
        initView(view);
    }

    private void initView(View view) {

        smartRefresh = view.findViewById(R.id.smartRefresh);
        recycler = view.findViewById(R.id.recycler);

        // Only loading more is offered, and page 1 is requested once in initView, so there is no
        // way to reload the list from the top.
        smartRefresh.setEnableRefresh(false);
        smartRefresh.setEnableLoadMore(true);
        smartRefresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The counter moves before the request; after the first page, the first pull sends
                // pageNum 2.
                pageNum++;
                loadData();
            }
        });

        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        chargeRecordAdapter = new ChargeRecordAdapter(getContext(), R.layout.item_record_charge);
        recycler.setAdapter(chargeRecordAdapter);

        // Initial request with pageNum 1, which the response handler treats as a replacement, not
        // an append.
        loadData();

    }

    private void loadData() {
        Map<String, Object> param = new HashMap<>();
        param.put("pageNum", pageNum);
        // Fixed page size of ten records per request.
        param.put("pageSize", 10);
        RetrofitRequest.sendGetRequest("/app/order/info",
                param,
                new Subscriber<PageResponse<RecordChargeVo>>() {
                    @Override
                    public void onResult(PageResponse<RecordChargeVo> resp) {

                        // When the server reports no next page, the footer is disabled so
                        // onLoadMore is not fired again.
                        if (!resp.isHasNextPage()) {
                            smartRefresh.setEnableLoadMore(false);
                        }

                        smartRefresh.finishLoadMore();

                        // pageNum 1 means the initial load, so the adapter list is replaced; every
                        // other page is added after what is shown.
                        if (pageNum == 1) {
                            chargeRecordAdapter.refresh(resp.getList());
                        } else {
                            chargeRecordAdapter.loadMore(resp.getList());
                        }

                    }

                    @Override
                    public void onAfterFailure(int code, String msg) {
                        super.onAfterFailure(code, msg);
                        // The footer stops, and the page that failed is asked again next time.
                        smartRefresh.finishLoadMore(false);
                        // The guard keeps pageNum at least 1; a failure on page 3 leaves it at 2.
                        if (pageNum > 1) {
                            pageNum--;
                        }
                    }
                });
    }
}
