/*
 * Shows the current user's WeChat number and avatar. For users whose role type is not 1, it also
 * shows their tutor's name and WeChat number, with a button that copies the number and opens
 * WeChat. onCreate picks one of two layouts from the role type, and initView wires the views.
 * Every onResume refetches /app/sub, so returning from EditWechatActivity shows the edited number.
 * The fetched tutor number is kept in weChatNum for the copy button.
 */
package com.dranero.yyjj.ui.sub.advisor;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dranero.yyjj.R;
import com.dranero.yyjj.config.UserConfig;
import com.dranero.yyjj.net.RetrofitRequest;
import com.dranero.yyjj.net.config.Subscriber;
import com.dranero.yyjj.state.OnSafeClickListener;
import com.dranero.yyjj.utils.ToastUtils;
import com.dranero.yyjj.utils.UIUtils;
import com.dranero.yyjj.utils.glide.GlideLoadUtils;
import com.dranero.yyjj.view.TitleBarView;
import com.zentazo.lib_base.YOneBaseActivity;

public class AdvisorActivity extends YOneBaseActivity {

    String weChatNum;//导师微信
    boolean isAdvisor = false;


    private TextView tutor_wx;
    private TextView tutor_name;
    private ImageView iv_btn;
    private ImageView iv_avatar_my;
    private TextView tv_wx_my;
    private ImageView btn_edit;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Role type 1 selects the activity_advisor_ed layout and skips the tutor-contact wiring;
        // this has to run before initView, which reads isAdvisor.
        isAdvisor = UserConfig.getInstance().getUserInfo().getRoleType() == 1;
        if (isAdvisor) {
            setContentView(R.layout.activity_advisor_ed);
        } else {
            setContentView(R.layout.activity_advisor_un);
        }
        initView();
    }

    private void initView() {
        TitleBarView titleBarView = findViewById(R.id.titleBarView);
        titleBarView.showBack(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                finish();
            }
        });
        tutor_wx = findViewById(R.id.tutor_wx);
        tutor_name = findViewById(R.id.tutor_name);
        iv_btn = findViewById(R.id.iv_btn);
        iv_avatar_my = findViewById(R.id.iv_avatar_my);
        tv_wx_my = findViewById(R.id.tv_wx_my);
        // Both layouts need a btn_edit view, because its listener is set without a null check and
        // a missing id would throw here.
        btn_edit = findViewById(R.id.btn_edit);

        btn_edit.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                startActivity(new Intent(AdvisorActivity.this, EditWechatActivity.class));
            }
        });

        if (!isAdvisor) {
            //非导师可复制导师微信号并拉起微信
            iv_btn.setOnClickListener(new OnSafeClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    // weChatNum stays null until the first /app/sub response arrives, so a tap
                    // before then also shows the no-contact toast.
                    if (TextUtils.isEmpty(weChatNum)) {
                        ToastUtils.show("您的导师未填写联系方式");
                    } else {
                        UIUtils.copyText(AdvisorActivity.this, weChatNum);
                        //拉起微信
                        try {
                            Intent intent = new Intent();
                            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                            intent.setAction(Intent.ACTION_MAIN);
                            intent.addCategory(Intent.CATEGORY_LAUNCHER);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setComponent(cmp);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        loadData();
    }

    private void loadData() {
        RetrofitRequest.sendGetRequest("/app/sub", null, new Subscriber<AdvisorVo>() {
            @Override
            public void onResult(AdvisorVo advisorVo) {
                // Stored before binding so the copy button always uses the latest tutor number.
                weChatNum = advisorVo.getSubWxNum();
                bindUI(advisorVo);

            }
        });
    }

    private void bindUI(AdvisorVo advisorVo) {
        // An empty own number gets a placeholder text, whereas an empty headUrl leaves the avatar
        // as the layout defines it.
        if (TextUtils.isEmpty(advisorVo.getWxNum())) {
            tv_wx_my.setText("暂未填写微信号");
        } else {
            tv_wx_my.setText(advisorVo.getWxNum());
        }

        if (!TextUtils.isEmpty(advisorVo.getHeadUrl())) {
            GlideLoadUtils.glideLoadImgCircle(this, advisorVo.getHeadUrl(), iv_avatar_my);
        }
        if (isAdvisor) {
            bindEdUI(advisorVo);
        } else {
            bindUnUI(advisorVo);
        }
    }

    private void bindEdUI(AdvisorVo advisorVo) {

    }

    private void bindUnUI(AdvisorVo advisorVo) {
        // A number such as abc123 is shown after the 微信号： prefix, and an empty one is replaced by
        // a placeholder; an empty tutor name, by contrast, keeps the layout's default text.
        if (!TextUtils.isEmpty(advisorVo.getSubWxNum())) {
            tutor_wx.setText(String.format("微信号：%s", advisorVo.getSubWxNum()));
        } else {
            tutor_wx.setText("您的导师暂未填写微信号");
        }
        if (!TextUtils.isEmpty(advisorVo.getSubName())) {
            tutor_name.setText(advisorVo.getSubName());
        }

    }


}
