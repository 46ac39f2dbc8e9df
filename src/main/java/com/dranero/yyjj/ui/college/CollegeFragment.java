/*
 * Shows the paged college feed. Once its view exists, it sets up a list backed by a CollegeAdapter
 * and a pull-to-refresh layout, then asks the server for page 1. Pull-down resets pageNum to 1 and
 * reloads, while pull-up bumps pageNum and loads the next page. A single response handler serves
 * both: page 1 replaces the adapter's list, later pages are appended, and the server's hasNextPage
 * switches load-more on or off. pageNum is state shared by the listeners and the handler, which
 * reads it when the reply arrives.
 */
package com.dranero.yyjj.ui.college;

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
import com.dranero.yyjj.net.RetrofitRequest;
import com.dranero.yyjj.net.config.Subscriber;
import com.dranero.yyjj.ui.college.adapter.CollegeAdapter;
import com.dranero.yyjj.view.TitleBarView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.HashMap;
import java.util.Map;

public class CollegeFragment extends BaseFragment {
    /**
     * A new fragment for each screen that shows the feed (MainActivity's tab, CollegeActivity):
     * a fragment can live in one host only.
     */
    public static CollegeFragment getInstance(){
        return new CollegeFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_college,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first, because the callbacks in loadData use refreshLayout and
        // collegeAdapter, which it assigns.
        initView(view);
        loadData();
    }

    RecyclerView recycler;
    SmartRefreshLayout refreshLayout;
    CollegeAdapter collegeAdapter;
    private void initView(View view) {
        TitleBarView titleBarView = view.findViewById(R.id.titleBarView);

        titleBarView.showLogo();

        refreshLayout = view.findViewById(R.id.refreshLayout);
        recycler = view.findViewById(R.id.recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recycler.setLayoutManager(layoutManager);
        collegeAdapter = new CollegeAdapter(getContext());
        recycler.setAdapter(collegeAdapter);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                pageNum=1;
                loadData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                pageNum++;
                loadData();
            }
        });
    }

    boolean hasNextPage=true;
    int pageNum=1;
    int pageSize=15;
    private void loadData() {
        Map<String, Object> map = new HashMap<>();
        map.put("pageNum", pageNum);
        map.put("pageSize", pageSize);

        // pageNum and pageSize go out as GET parameters; the reply arrives as a CollegeInfo in
        // onResult, or a failure comes through onAfterFailure.
        RetrofitRequest.sendGetRequest("/app/make/college", map, new Subscriber<CollegeInfo>() {
            @Override
            public void onResult(CollegeInfo collegeInfo) {
                // Both indicators are finished because this one handler answers a first load, a
                // refresh and a load-more alike.
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();

                hasNextPage = collegeInfo.hasNextPage;
                // When the server reports no next page, pull-up is disabled so the last page
                // triggers no further requests; a later refresh re-enables it if page 1 reports
                // more.
                refreshLayout.setEnableLoadMore(hasNextPage);
                // pageNum is read at reply time: 1 means a first load or refresh, so the list is
                // replaced. After two pull-ups pageNum is 3 and the items are appended.
                if (pageNum == 1) {
                    collegeAdapter.refreshData(collegeInfo.getList());
                } else {
                    collegeAdapter.loadMore(collegeInfo.getList());
                }
            }
            @Override
            public void onAfterFailure(int code, String text) {
                super.onAfterFailure(code, text);
                // On failure the indicators stop, the list stays as it was, and a failed
                // load-more lowers pageNum back so the same page is asked for again.
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
                if (pageNum > 1) {
                    pageNum--;
                }
            }
        });


    }

}
