/*
 * Shows the user's image-to-video tasks in a pull-to-refresh list and lets the user request a
 * regeneration. getList fetches the whole list from the server and hands it to the adapter; it
 * runs on creation, on pull-to-refresh and after each successful reset. A reset tap from the
 * adapter must pass two checks and then be confirmed in Img2VideoResetTipDialog, and only a
 * confirmed dialog triggers resetTask.
 */
package com.dranero.yyjj.ui.yone.home.drawer.img2video;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson2.JSONObject;
import com.dranero.yyjj.R;
import com.dranero.yyjj.net.RetrofitRequest;
import com.dranero.yyjj.net.config.Subscriber;
import com.dranero.yyjj.state.OnItemClick;
import com.dranero.yyjj.state.OnSafeClickListener;
import com.dranero.yyjj.ui.main.dialog.OnMainDialogListener;
import com.dranero.yyjj.ui.yone.home.drawer.img2video.vo.Img2VideoItemVo;
import com.dranero.yyjj.ui.yone.util.ItemDecoration;
import com.dranero.yyjj.utils.ToastUtils;
import com.dranero.yyjj.utils.UIUtils;
import com.dranero.yyjj.utils.point.PointUtils;
import com.dranero.yyjj.view.TitleBarView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.zentazo.lib_base.YOneBaseActivity;
import com.zentazo.lib_base.view.BusinessLoadingDialog;

import java.util.List;

public class Img2VideoListActivity extends YOneBaseActivity {
    TitleBarView title_bar;
    RecyclerView recycler;
    SmartRefreshLayout refreshLayout;
    Img2VideoAdapter videoAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_img2video_list);
        // initView must run before getList because the request callbacks use refreshLayout and
        // videoAdapter, which initView creates.
        initView();
        getList();
    }

    private void initView() {
        title_bar = findViewById(R.id.title_bar);
        title_bar.showBack(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                Img2VideoListActivity.this.finish();
            }
        });

        recycler = findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(Img2VideoListActivity.this));

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getList();
            }
        });

        videoAdapter = new Img2VideoAdapter(this, R.layout.item_img2video);
        recycler.addItemDecoration(new ItemDecoration(0, UIUtils.dp2px(this, 10), 0, 0));
        recycler.setAdapter(videoAdapter);
        videoAdapter.setOnItemClick(new OnItemClick<Img2VideoItemVo>() {
            @Override
            public void onSelect(Img2VideoItemVo img2VideoItemVo, int position) {
                // The checks run in this order, so an item with 0 retries and state 0 gets the
                // retries toast, not the generating one; only a count of exactly 0 is refused
                // here.
                if (img2VideoItemVo.getSurplusRepeatNum() == 0) {
                    ToastUtils.show("重试次数已用尽");
                    return;
                }
                // Ready (1) and failed (above 1) items both go on to the dialog; generating items
                // stop here.
                if (img2VideoItemVo.getState() < 1) {
                    ToastUtils.show("视频生成中请稍候");
                    return;
                }
                new Img2VideoResetTipDialog(Img2VideoListActivity.this, img2VideoItemVo, new OnMainDialogListener() {
                    @Override
                    public void onBtnClick(Dialog dialog) {
                        // The dialog has already dismissed itself by the time this runs.
                        resetTask(img2VideoItemVo);
                    }

                    @Override
                    public void onCancelClick(Dialog dialog) {

                    }
                }).show();
            }
        });
    }

    private void getList() {
        // Both the success and the failure callbacks hide this indicator and end the
        // pull-to-refresh animation, so neither stays on screen.
        showLoading();
        // Each call asks for the whole list with no paging parameters, and the result goes to the
        // adapter's refresh.
        RetrofitRequest.sendGetRequest("/scenedetect/product/video/list", null, new Subscriber<List<Img2VideoItemVo>>() {
            @Override
            public void onResult(List<Img2VideoItemVo> img2VideoItemVoList) {
                hideLoading();
                refreshLayout.finishRefresh();
                videoAdapter.refresh(img2VideoItemVoList);
            }

            @Override
            public void onAfterFailure(int resultCode, String msg) {
                super.onAfterFailure(resultCode, msg);
                hideLoading();
                refreshLayout.finishRefresh();
            }
        });

    }

    private void resetTask(Img2VideoItemVo item) {
        // A separate blocking dialog is used here instead of showLoading; it is dismissed on both
        // success and failure.
        BusinessLoadingDialog loadingDialog = new BusinessLoadingDialog(this);
        loadingDialog.show();
        PointUtils.send("图生视频", "重新生成-" + item.getSurplusRepeatNum() + "-" + item.getTaskImgUrl());
        JSONObject object = new JSONObject();
        // Only the task id is sent, which names the task to regenerate.
        object.put("taskId", item.getTaskId());
        RetrofitRequest.sendPostRequest("/scenedetect/product/video/repeat", object, new Subscriber<Object>() {
            @Override
            public void onResult(Object o) {
                PointUtils.send("图生视频", "重新生成等待中-" + item.getSurplusRepeatNum() + "-" + item.getTaskImgUrl());
                loadingDialog.dismiss();
                // Reloads the list so the item's new state and retry count come from the server;
                // the local item is left unchanged.
                getList();
            }

            @Override
            public void onAfterFailure(int resultCode, String msg) {
                super.onAfterFailure(resultCode, msg);
                loadingDialog.dismiss();
                PointUtils.send("图生视频", "重新生成失败-" + item.getSurplusRepeatNum() + "-" + item.getTaskImgUrl());
            }
        });
    }
}
