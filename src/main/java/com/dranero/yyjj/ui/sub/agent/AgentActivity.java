/*
 * Agent dashboard. For users whose role type is 1, it loads the withdrawable balance, the day,
 * month and total commission, and a paged recharge list. For everyone else it hides the list areas
 * and shows AgentTipDialog. initView decides isAgent, and onCreate starts the three requests only
 * after it, so that call order matters. The list pages forward through SmartRefreshLayout's
 * load-more, and pageNum is shared between the listener and the response callbacks. The explain
 * button opens an external page for agents and the in-app guide screen for others.
 */
package com.dranero.yyjj.ui.sub.agent;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dranero.yyjj.R;
import com.dranero.yyjj.base.PageResponse;
import com.dranero.yyjj.config.UserConfig;
import com.dranero.yyjj.config.vo.UserVo;
import com.dranero.yyjj.net.RetrofitRequest;
import com.dranero.yyjj.net.config.Subscriber;
import com.dranero.yyjj.state.OnSafeClickListener;
import com.dranero.yyjj.ui.sub.agent.vo.AgentRechargeItem;
import com.dranero.yyjj.ui.sub.agent.vo.AgentRechargeVo;
import com.dranero.yyjj.ui.sub.agent.vo.BalanceVo;
import com.dranero.yyjj.utils.JumpUtils;
import com.dranero.yyjj.utils.UIUtils;
import com.dranero.yyjj.view.TitleBarView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.zentazo.lib_base.YOneBaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 代理页面
 */
public class AgentActivity extends YOneBaseActivity implements View.OnClickListener {
    /**
     * Image URL that onCreate preloads and that is handed to AgentGuideActivity when a non-agent
     * taps the explain button.
     */
    private static final String preImg = "https://media.example/youpin/1733997925965.png";

    TitleBarView titleBarView;
    TextView tv_rmb;
    TextView tv_day;
    TextView tv_month;
    TextView tv_all;
    LinearLayout ll_list;

    SmartRefreshLayout smartRefresh;
    RecyclerView recycler;

    AgentAdapter agentAdapter;
    /**
     * pageNum is 1-based; page 1 replaces the adapter contents, while any higher page appends to
     * them.
     */
    int pageSize = 20;
    int pageNum = 1;

    ImageView iv_kefu;
    ImageView iv_btn_explain;

    boolean isAgent = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent);
        initView();
        if (isAgent) {
            loadBalance();
            loadCommission();
            loadList();
        }

        //预加载图片
        Glide.with(this).load(preImg).preload();
    }

    private void initView() {
        titleBarView = findViewById(R.id.title_bar);
        titleBarView.showBack(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                finish();
            }
        });
        iv_kefu = findViewById(R.id.iv_kefu);
        iv_kefu.setOnClickListener(this);
        iv_btn_explain = findViewById(R.id.iv_btn_explain);
        iv_btn_explain.setOnClickListener(this);
        tv_rmb = findViewById(R.id.tv_rmb);
        tv_day = findViewById(R.id.tv_day);
        tv_month = findViewById(R.id.tv_month);
        tv_all = findViewById(R.id.tv_all);
        ll_list = findViewById(R.id.ll_list);
        smartRefresh = findViewById(R.id.smartRefresh);
        recycler = findViewById(R.id.recycler);



        // When there is no user info, isAgent stays false and the non-agent view is shown.
        UserVo userInfo = UserConfig.getInstance().getUserInfo();
        if (userInfo != null) {
            isAgent = userInfo.getRoleType() == 1;
        }
        if (isAgent) {
            // Pull-to-refresh is off for agents: the list only grows through load-more, and
            // nothing resets pageNum to 1 after creation.
            smartRefresh.setEnableRefresh(false);
            iv_btn_explain.setImageResource(R.mipmap.agent_page_btn_cash);
            iv_kefu.setVisibility(View.GONE);
            agentAdapter = new AgentAdapter(this, R.layout.agent_page_item);
            recycler.setLayoutManager(new LinearLayoutManager(this));
            recycler.setAdapter(agentAdapter);
            smartRefresh.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                    // The increment happens before the request, because loadList reads pageNum
                    // both to build the query and, in the callback, to choose between replacing
                    // and appending.
                    pageNum++;
                    loadList();
                }
            });
        } else {
            ll_list.setVisibility(View.GONE);
            smartRefresh.setVisibility(View.GONE);
            AgentTipDialog agentTipDialog = new AgentTipDialog(this);
            agentTipDialog.show();
        }
    }

    private void loadBalance() {
        RetrofitRequest.sendGetRequest("/agent/account", null, new Subscriber<BalanceVo>() {
            @Override
            public void onResult(BalanceVo balanceVo) {
                //可提现余额
                tv_rmb.setText(balanceVo.getBalance());
            }
        });
    }

    private void loadCommission() {
        RetrofitRequest.sendGetRequest("/agent/recharge", null, new Subscriber<AgentRechargeVo>() {
            @Override
            public void onResult(AgentRechargeVo agentRechargeVo) {
                // Each amount is formatted after a yen sign, e.g. a value of 12.50 is shown as "¥
                // 12.50".
                tv_day.setText(String.format("¥ %s", agentRechargeVo.getDayCommission()));
                tv_month.setText(String.format("¥ %s", agentRechargeVo.getMonthCommission()));
                tv_all.setText(String.format("¥ %s", agentRechargeVo.getTotalCommission()));
            }
        });
    }

    private void loadList() {
        Map<String, Object> data = new HashMap<>();
        data.put("pageNum", pageNum);
        data.put("pageSize", pageSize);
        data.put("status", 0);

        RetrofitRequest.sendGetRequest("/agent/recharge/pager", data, new Subscriber<PageResponse<AgentRechargeItem>>() {
            @Override
            public void onResult(PageResponse<AgentRechargeItem> agentRechargeItemPageResponse) {
                // finishLoadMore is called in both the success and the failure path, so the
                // load-more footer always stops.
                smartRefresh.finishLoadMore();
                if (pageNum == 1) {
                    agentAdapter.refresh(agentRechargeItemPageResponse.getList());
                } else {
                    agentAdapter.loadMore(agentRechargeItemPageResponse.getList());
                }
                // When the server reports no next page, load-more is disabled and the listener
                // stops firing.
                smartRefresh.setEnableLoadMore(agentRechargeItemPageResponse.isHasNextPage());
            }

            @Override
            public void onAfterFailure(int resultCode, String msg) {
                super.onAfterFailure(resultCode, msg);
                // The page is rolled back so the next load-more requests the same page again: if
                // page 3 fails, pageNum returns to 2, and the next scroll asks for 3 once more.
                // Page 1 is never lowered to 0.
                if (pageNum > 1) {
                    pageNum--;
                }
                smartRefresh.finishLoadMore();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // iv_kefu is hidden for agents, so only non-agents reach this branch; without a jump URL
        // it does nothing.
        if (v.getId() == R.id.iv_kefu) {
            UserVo userInfo = UserConfig.getInstance().getUserInfo();
            if (userInfo != null && !TextUtils.isEmpty(userInfo.getJumpUrl())) {
                JumpUtils.jump(this, userInfo.getJumpUrl());
            }
        } else if (v.getId() == R.id.iv_btn_explain) {
            // Agents are sent to an external browser page, while others get the guide screen
            // showing the preloaded image.
            if (isAgent) {
                UIUtils.openInChrome(this, "https://agent.example");
            } else {
                AgentGuideActivity.open(this, preImg);
            }
        }
    }
}
