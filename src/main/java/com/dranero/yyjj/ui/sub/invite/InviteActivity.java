/*
 * Invitation screen: onCreate looks up the views, then asks "/app/share" for the share data. The
 * reply fills in the invite code, builds the pager of poster pages and turns on the copy button.
 * The share button reads inviteVo and inviteAdapter, which are both set only in that reply, so it
 * does nothing until a non-null reply has arrived.
 */
package com.dranero.yyjj.ui.sub.invite;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dranero.yyjj.R;
import com.dranero.yyjj.base.PermissionActivity;
import com.dranero.yyjj.net.RetrofitRequest;
import com.dranero.yyjj.net.config.Subscriber;
import com.dranero.yyjj.state.OnSafeClickListener;
import com.dranero.yyjj.utils.UIUtils;
import com.dranero.yyjj.view.ImageShareDialog;
import com.dranero.yyjj.view.TitleBarView;

public class InviteActivity extends PermissionActivity {


    private ViewPager viewPager;
    private InviteAdapter inviteAdapter;

    private TitleBarView titleBarView;
    private TextView tv_invite_code, btn_copy, btn_share;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        inItView();
        loadData();
    }

    /**
     * Stays null until loadData's reply arrives; the share button checks it before using the
     * adapter.
     */
    private InviteVo inviteVo;

    private void inItView() {
        titleBarView = findViewById(R.id.titleBarView);
        tv_invite_code = findViewById(R.id.tv_invite_code);
        btn_copy = findViewById(R.id.btn_copy);
        btn_share = findViewById(R.id.btn_share);

        titleBarView.showBack(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                finish();
            }
        });
        viewPager = findViewById(R.id.viewPager);
        // Keeps three pages on each side of the current one alive instead of the default of one.
        viewPager.setOffscreenPageLimit(3);

        btn_share.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                // inviteVo and inviteAdapter are set in the same callback, so a non-null inviteVo
                // means the adapter exists; the current page's root layout is what gets shared.
                if (inviteVo != null) {
                    ImageShareDialog.show(InviteActivity.this, inviteAdapter.getCurrentView(viewPager.getCurrentItem()), null);
                }
            }
        });
    }


    private void loadData() {
        RetrofitRequest.sendGetRequest("/app/share", null, new Subscriber<InviteVo>() {
            @Override
            public void onResult(final InviteVo inviteVo) {
                // On a null reply nothing is filled in and both buttons stay inactive.
                if (inviteVo == null) return;

                tv_invite_code.setText(inviteVo.getInvitation());
                InviteActivity.this.inviteVo = inviteVo;
                inviteAdapter = new InviteAdapter(InviteActivity.this, inviteVo.getImages(), inviteVo.getAppShareImage(), inviteVo.getInvitation());
                viewPager.setAdapter(inviteAdapter);

                // The listener is attached only here, so tapping copy before the data arrives does
                // nothing.
                btn_copy.setOnClickListener(new OnSafeClickListener() {
                    @Override
                    protected void onSafeClick(View view) {
                        UIUtils.copyText(InviteActivity.this, inviteVo.getInvitation());
                    }
                });
            }

        });
    }

    private static final int REQUEST_CODE_PERMISSION = 1001;




}
