/*
 * Runs a full-screen, step-by-step tour of the home screen's function entries. Each press of the
 * next button or the caption snapshots one entry's view from the home RecyclerView and lays the
 * bitmap over its screen position. The same press sets that step's caption image, plays its sound
 * and advances curStep. After the last step the guide panel gives way to a WeChat panel showing a
 * QR image and an account from GuideVo. The close and WeChat buttons report completion to the
 * server, and every dismiss posts a TYPE_NEXT_DIALOG2 event.
 */
package com.dranero.yyjj.guide;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.base.PermissionActivity;
import com.dranero.yyjj.config.UserConfig;
import com.dranero.yyjj.config.vo.UserVo;
import com.dranero.yyjj.net.RetrofitRequest;
import com.dranero.yyjj.net.config.Subscriber;
import com.dranero.yyjj.state.OnSafeClickListener;
import com.dranero.yyjj.ui.yone.home.Home2Adapter;
import com.dranero.yyjj.ui.yone.home.vo.HomeVOWrapper;
import com.dranero.yyjj.utils.JumpUtils;
import com.dranero.yyjj.utils.SoundUtils;
import com.dranero.yyjj.utils.UIUtils;
import com.dranero.yyjj.utils.glide.GlideLoadUtils;
import com.dranero.yyjj.utils.point.PointUtils;
import com.dranero.yyjj.view.ImageShareDialog;
import com.zentazo.lib_base.eventBus.EventCenter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class GuideDialog extends AlertDialog {
    ImageView guide_img;
    ImageView btn_close;
    ImageView btn_wechat;
    ImageView iv_code,btn_next;
    TextView tv_code;

    ImageView iv_guide_text;
    LinearLayout ll_guide;
    RelativeLayout rl_wx;

    /**
     * Index of the next step to show. It runs from 0 to defaultList.size() and is never reset, so
     * later presses keep showing the WeChat panel.
     */
    int curStep=0;

    /**
     * Status bar height, subtracted from screen coordinates when the snapshot and caption are
     * placed.
     */
    private int statusHeight;

    RecyclerView recyclerView;
    Home2Adapter home2Adapter;

    /**
     * Its size, eight, fixes how many guide steps come before the WeChat panel.
     */
    private final List<HomeVOWrapper.HomeFunItem> defaultList=new ArrayList<HomeVOWrapper.HomeFunItem>(){{
        add(new HomeVOWrapper.HomeFunItem(R.string.home_subTitle_zndjjs,R.mipmap.yone_txt_home_icon_create_cut,R.mipmap.yone_home_bg_icon_create_edit,3,false,false));
        add(new HomeVOWrapper.HomeFunItem(R.string.home_subTitle_jsec,R.mipmap.yone_txt_home_icon_ex_edit,R.mipmap.yone_home_bg_icon_ex_edit,1,false,false));
        add(new HomeVOWrapper.HomeFunItem(R.string.home_subTitle_zzqc,R.mipmap.yone_txt_home_icon_mulit_edit,R.mipmap.yone_home_bg_icon_mulit_edit,4,false,true));
        add(new HomeVOWrapper.HomeFunItem(R.string.home_subTitle_sppj,R.mipmap.yone_txt_home_icon_plus_edit,R.mipmap.yone_hom_bg_plus_video_edit,6,false,true));
        add(new HomeVOWrapper.HomeFunItem(R.string.home_subTitle_sdqc,R.mipmap.yone_txt_home_icon_deep_mulit_edit,R.mipmap.yone_home_bg_icon_deep_mulit_edit,0,false,true));
        add(new HomeVOWrapper.HomeFunItem(R.string.home_subTitle_zdsbjs,R.mipmap.yone_txt_home_icon_auto_point,R.mipmap.yone_home_bg_icon_auto_point_edit,5,false,false));
        add(new HomeVOWrapper.HomeFunItem(R.string.home_subTitle_zdsbjs,R.mipmap.yone_txt_home_icon_auto_point,R.mipmap.yone_home_bg_icon_auto_point_edit,7,false,false));
        add(new HomeVOWrapper.HomeFunItem(R.string.home_subTitle_zdsbjs,R.mipmap.yone_txt_home_icon_auto_point,R.mipmap.yone_home_bg_icon_auto_point_edit,8,false,false));

    }};

    GuideVo guideVo;
    PermissionActivity permissionActivity;
    /**
     * The RecyclerView and adapter must be the laid-out home list, because each step looks up and
     * draws one of its item views.
     */
    public GuideDialog(GuideVo guideVo, RecyclerView recyclerView, Home2Adapter home2Adapter, PermissionActivity context ) {
        super(context, R.style.MatchWidthDialog);
        this.recyclerView = recyclerView;
        this.home2Adapter = home2Adapter;
        this.guideVo=guideVo;
        this.permissionActivity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(R.layout.dialog_guide);
        // Back presses and outside touches can't close the dialog, so only the close and WeChat
        // buttons end it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        initView();
        // Starts with no snapshot shown; initView has already started the welcome sound.
        getItemPosition(-1);
    }

    private void initView() {

        statusHeight = UIUtils.getStatusBarHeight(getContext());
        guide_img=findViewById(R.id.guide_img);
        iv_guide_text=findViewById(R.id.iv_guide_text);
        ll_guide=findViewById(R.id.ll_guide);
        rl_wx=findViewById(R.id.rl_wx);
        iv_code=findViewById(R.id.iv_code);
        btn_wechat=findViewById(R.id.btn_wechat);
        btn_close=findViewById(R.id.btn_close);
        tv_code=findViewById(R.id.tv_code);
        btn_next=findViewById(R.id.btn_next);
        GlideLoadUtils.loadImage(getContext(),guideVo.getImgUrl(),iv_code);
        tv_code.setText(String.format("微信号:%s", guideVo.getWx()));
        playMp3(-1);

        // Tapping the caption image acts like pressing next.
        iv_guide_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_next.callOnClick();
            }
        });

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event records curStep before it advances, so the first press reports step 0.
                PointUtils.send("guide_step_click","新手引导第"+curStep+"步");
                // Steps 0 to 7 each show their entry and sound, then advance. For example, the
                // eighth press shows step 7, leaves curStep at 8 and swaps the button to the done
                // image.
                if(curStep<defaultList.size()){
                    getItemPosition(curStep);
                    playMp3(curStep);
                    curStep++;
                }else{
                    // Once past the last step, this hides the guide, shows the WeChat panel and
                    // clears the snapshot. It then calls playMp3(8), which maps to the default
                    // welcome clip.
                    ll_guide.setVisibility(View.GONE);
                    rl_wx.setVisibility(View.VISIBLE);
                    getItemPosition(-1);
                    playMp3(defaultList.size());
                }
                if(curStep==defaultList.size()){
                    btn_next.setImageResource(R.mipmap.guide_ok);
                }
            }
        });
        btn_close.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                PointUtils.send("guide_step_click","新手引导点击关闭");
                reportGuide();
                dismiss();
            }
        });
        btn_wechat.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                PointUtils.send("guide_step_click","新手引导点击添加导师");
                reportGuide();
                UserVo userInfo = UserConfig.getInstance().getUserInfo();
                // The jump happens only when user info is present, but the dialog dismisses either
                // way.
                if (userInfo!=null) {
                    JumpUtils.jump(getContext(), userInfo.getJumpUrl());
                }
                dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();

        // Posted on every dismissal, whichever button caused it.
        EventBus.getDefault().post(new EventCenter(EventCenter.TYPE_NEXT_DIALOG2));
    }

    /**
     * Sends a GET with no parameters and ignores the result.
     */
    private void reportGuide() {
        RetrofitRequest.sendGetRequest("/homepage/init/report",null, new Subscriber<Object>() {

            @Override
            public void onResult(Object o) {
            }
        });
    }

    // 截取对应功能入口的画面，并将引导文字放在其上方或下方
    private void getItemPosition(int i){
        // A negative index only hides the snapshot; it leaves the caption and layout unchanged.
        if(i<0){
            guide_img.setVisibility(View.GONE);
            return;
        }

        iv_guide_text.setImageResource(getGuideText(i));
        guide_img.setVisibility(View.VISIBLE);
        // The view is found by the id the adapter gives for function i, so i must be a valid index
        // for that adapter.
        ViewGroup viewByPosition = recyclerView.findViewById(home2Adapter.getFunc(i).getLogicViewId());
        // If no such view is found, guide_img stays visible and keeps whatever bitmap it held
        // before.
        if (viewByPosition != null) {
            int[] location = new int[2];
            viewByPosition.getLocationOnScreen( location);
           Bitmap bitmap= ImageShareDialog.createBitmapByView(viewByPosition);
            guide_img.setImageBitmap(bitmap);

            guide_img.setX(location[0]);
            // The screen y includes the status bar, so that height is removed to line the snapshot
            // up with the real item.
            guide_img.setY(location[1]-statusHeight);

            // Steps 0 to 2 place the caption below the snapshot at y + caption height +
            // statusHeight + 100; for example, y 400, height 300 and status 60 give a top margin
            // of 860. The height is the caption's last measured value.
            if (i>=0&&i<3){
                RelativeLayout.LayoutParams linearLayoutParams = (RelativeLayout.LayoutParams) ll_guide.getLayoutParams();
                linearLayoutParams.removeRule(RelativeLayout.CENTER_VERTICAL);
                linearLayoutParams.topMargin= (int) (guide_img.getY()+ll_guide.getMeasuredHeight()+statusHeight+100);
                ll_guide.setLayoutParams(linearLayoutParams);
            }
            else if(i==3){
                // Step 3 places the caption above the snapshot with a 50 px gap; for example, y
                // 1200 and height 300 give a top margin of 850.
                RelativeLayout.LayoutParams linearLayoutParams = (RelativeLayout.LayoutParams) ll_guide.getLayoutParams();
                linearLayoutParams.removeRule(RelativeLayout.CENTER_VERTICAL);
                linearLayoutParams.topMargin=(int) (guide_img.getY()-ll_guide.getMeasuredHeight()-50);
                ll_guide.setLayoutParams(linearLayoutParams);
            }
            else{
                // Steps after 3 also place the caption above, with a wider 150 px gap.
                RelativeLayout.LayoutParams linearLayoutParams = (RelativeLayout.LayoutParams) ll_guide.getLayoutParams();
                linearLayoutParams.removeRule(RelativeLayout.CENTER_VERTICAL);
                linearLayoutParams.topMargin=(int) (guide_img.getY()-ll_guide.getMeasuredHeight()-150);
                ll_guide.setLayoutParams(linearLayoutParams);
            }
        }
    }

    /**
     * Maps a step to its caption image. Indexes 0 to 6 each have their own, and any other index,
     * including 7, gets the welcome image.
     */
    private int getGuideText(int i){
        int ret=R.mipmap.guide_wellcome;

        if(i==0){
            ret=R.mipmap.guide_zdsbjs;
        }else if(i==1){
            ret=R.mipmap.guide_jsec;
        }else if(i==2){
            ret=R.mipmap.guide_zndjjs;
        }else if(i==3){
            ret=R.mipmap.guide_grhj;
        }else if(i==4){
            ret=R.mipmap.guide_zzqc;
        }else if(i==5){
            ret=R.mipmap.guide_sdqc;
        }else if(i==6){
            ret=R.mipmap.guide_sppj;
        }
        return ret;
    }

    /**
     * Maps a step to its sound clip the same way. Index 7 plays the end clip, and any other
     * unmatched index, such as -1 or 8, plays the welcome clip.
     */
    private void playMp3(int i){
        int ret=R.raw.guide_wellcome;

        if(i==0){
            ret=R.raw.guide_zdsbjs;
        }else if(i==1){
            ret=R.raw.guide_jsec;
        }else if(i==2){
            ret=R.raw.guide_zndjjs;
        }else if(i==3){
            ret=R.raw.guide_grhj;
        }else if(i==4){
            ret=R.raw.guide_zzqc;
        }else if(i==5){
            ret=R.raw.guide_sdqc;
        }else if(i==6){
            ret=R.raw.guide_sppj;
        }else if(i==7){
            ret=R.raw.guide_end;
        }
        SoundUtils.playMp3(getContext(),ret);
    }
}
