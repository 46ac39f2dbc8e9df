/*
 * Shows a two-tab editor panel, one tab for background music and one for dubbing, and puts the
 * chosen tab's bottom view into a single content area. attachView inflates the layout and wires
 * the clicks. attachHostArea then registers the current channel with the host and clicks the
 * background tab, which attaches the music bottom view and its channel. The confirm button either
 * runs the background-music confirmation, which posts a dialog event and sends follow-up bundles
 * once accepted, or runs the speaker logic. mSelectItem, the reused valueMap and the replaceable
 * childNodeChannel field are state that all these handlers share.
 */
package com.dranero.yyjj.ui.yone.kit.common.editor;

import android.app.Dialog;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;

import com.dranero.yyjj.R;
import com.dranero.yyjj.state.OnSafeClickListener;
import com.zentazo.lib_base.eventBus.YOneEventMsgEvent;
import com.zentazo.edit_business.base.IFlowNode.IFlowNodeBoard;
import com.zentazo.edit_business.base.IFlowNode.IFlowNodeHost;
import com.zentazo.edit_business.base.INodeHelper.AbsChildNodeChannel;
import com.zentazo.edit_business.base.INodeHelper.IChildNodeChannel;
import com.zentazo.edit_business.base.INodeHelper.NodeHelperEvent;
import com.zentazo.edit_business.base.IViewHelper;
import com.dranero.yyjj.ui.yone.kit.common.sec.AbsExtension;
import com.dranero.yyjj.ui.yone.kit.common.sec.YOneMusicBottom;
import com.dranero.yyjj.ui.yone.kit.common.sec.YOneSpeakerBottom;
import com.zentazo.lib_base.eventBus.YOnePostResultDlg;
import com.zentazo.lib_base.eventBus.YoneEventTipDialogVO;
import com.zentazo.lib_base.view.DialogPoolHelper;
import com.veltatix.base.utils.ToastUtils;
import com.zentazo.edit_platform.YoneEditorContext;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 旁白配背景音乐面板
 */
public class YoneSpeakerWithBgView implements View.OnClickListener, IFlowNodeBoard {

    /**
     * Sender tag passed with every bundle this panel sends through a channel.
     */
    private final String tag = "speaker-bg-view";
    private LifecycleOwner owner;
    private View contentView;

    private View mMultiClose;
    private View mSelectConfirm;

    private ViewGroup menuContentParent;
    private ViewGroup menuBgParent;
    private ViewGroup menuDubParent;

    private TextView mDubTxt;
    private ImageView mDubIcon;

    private TextView mBgTxt;
    private ImageView mBgIcon;

    private ViewGroup mOtherContainer;
    private YoneSelectMusicView mSelectMusicView;

    private YOneSpeakerBottom mSpeakerBottom;
    private YOneMusicBottom mMusicBottom;

    /**
     * 0 means the background-music tab is selected and 1 means the dub tab; the int default of 0
     * makes background the starting tab.
     */
    private int mSelectItem;
    private IFlowNodeHost mHost;
    private ViewGroup mHostArea;
    private YoneEditorContext mEditorContext;

    /**
     * Reused for every outgoing bundle and cleared before each put, so each send carries exactly
     * one event key.
     */
    private Map<Integer, Object> valueMap = new HashMap<>();

    private IViewHelper.IViewCore viewCore = new IViewHelper.IViewCore() {

        @Override
        public void handleViewExtra(Map<Integer, Object> valueMap) {
        }

    };

    /**
     * Channel returned from attachView. replaceBgView and replaceDubView overwrite this field, so
     * after a tab switch the later sendNodeBundle calls here go through that tab's channel
     * instead.
     */
    private IChildNodeChannel childNodeChannel = new AbsChildNodeChannel() {

        @Override
        public void notifyNodeBundle(Map<Integer, Object> valueMap) {

            // step: 底栏点击选中音乐，展示上层选择音乐悬浮层
            if (valueMap.containsKey(NodeHelperEvent.helper_event_bottom_music_select)) {

                // The overlay view is created only once and reused. Each select event attaches it
                // again and registers its new channel with the host. The cast requires the owner
                // to be a FragmentActivity, or it throws ClassCastException.
                mOtherContainer.setVisibility(View.VISIBLE);
                if (mSelectMusicView == null) {
                    mSelectMusicView = new YoneSelectMusicView((FragmentActivity) owner);
                }
                IChildNodeChannel childNodeChannel = mSelectMusicView.attachView(mEditorContext, mOtherContainer, (FragmentActivity) owner);
                mHost.attachNodeChannel(childNodeChannel);
            }

            // step: 音乐列表悬浮层移除
            if (valueMap.containsKey(NodeHelperEvent.helper_event_music_float_layer_clear)) {
                // Tears down the music overlay and lets the music bottom view take its listener
                // back.
                mOtherContainer.removeAllViews();
                mOtherContainer.setVisibility(View.GONE);
                if (mMusicBottom != null) {
                    mMusicBottom.reAttachListener();
                }
            }
        }
    };

    private final AbsExtension.IExtensionCallback extensionCallback;

    /**
     * The callback is passed only to the speaker bottom view that initView creates.
     */
    public YoneSpeakerWithBgView(AbsExtension.IExtensionCallback extensionCallback) {
        this.extensionCallback = extensionCallback;
    }

    /**
     * Must run before attachHostArea. Otherwise menuBgParent is still null there and the first
     * background tab is never selected.
     */
    public IChildNodeChannel attachView(YoneEditorContext editorContext, ViewGroup viewGroup, LifecycleOwner owner) {
        this.owner = owner;
        mEditorContext = editorContext;
        // Inflates without attaching and then adds the view by hand, so the root's layout params
        // come from viewGroup.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(getViewLayoutId(), viewGroup, false);
        viewGroup.addView(view);
        contentView = view;
        initView(view);
        return childNodeChannel;
    }

    private int getViewLayoutId() {
        return R.layout.yone_window_audio_choose;
    }

    private void initView(View view) {

        mOtherContainer = view.findViewById(R.id.fl_other_container);

        mSelectConfirm = view.findViewById(R.id.fl_confirm_group);
        mMultiClose = view.findViewById(R.id.iv_yone_multi_close);

        menuBgParent = view.findViewById(R.id.ll_config_bg_vg);
        menuDubParent = view.findViewById(R.id.ll_config_dub_vg);
        // In default editor mode the dub tab is hidden and only the close button is offered, which
        // makes the panel music-only.
        if (mEditorContext.checkCurrentEditor(YoneEditorContext.EditorMode.type_default)) {
            menuDubParent.setVisibility(View.GONE);
        }

        mBgIcon = view.findViewById(R.id.iv_config_bg_icon);
        mBgTxt = view.findViewById(R.id.tv_config_bg_txt);
        mDubIcon = view.findViewById(R.id.iv_config_dub_icon);
        mDubTxt = view.findViewById(R.id.tv_config_dub_txt);
        menuContentParent = view.findViewById(R.id.fl_menu_content);
        // Both bottom views are created only if absent, so a second attachView keeps any selection
        // they already hold.
        if (mSpeakerBottom == null) {
            mSpeakerBottom = new YOneSpeakerBottom(extensionCallback);
        }
        if (mMusicBottom == null) {
            mMusicBottom = new YOneMusicBottom();
        }

        if (mEditorContext.getEditorMode() == YoneEditorContext.EditorMode.type_default) {
            mMultiClose.setVisibility(View.VISIBLE);
        } else {
            mMultiClose.setVisibility(View.GONE);
        }
        mMultiClose.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // Close sends only a float-layer-clear event; the host decides what closing means.
                valueMap.clear();
                valueMap.put(NodeHelperEvent.helper_event_float_layer_clear, 0);
                childNodeChannel.sendNodeBundle(valueMap, tag);
            }
        });

        mSelectConfirm.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // Music tab: confirm the pending background music. Dub tab: stop the preview, run
                // the speaker logic, then ask for the music overlay to be cleared.
                if (mSelectItem == 0) {
                    if (mMusicBottom != null) {
                        doMusicBottomLogic(mMusicBottom);
                    }
                } else {
                    if (mSpeakerBottom != null) {
                        mSpeakerBottom.stopCurrent();
                    }
                    mSpeakerBottom.onDoLogic();

                    valueMap.clear();
                    valueMap.put(NodeHelperEvent.helper_event_music_float_layer_clear, 0);
                    childNodeChannel.sendNodeBundle(valueMap, tag);
                }
            }
        });

        // Sets the starting highlight for mSelectItem 0 before any click happens.
        switchBgItem();
        menuBgParent.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                mSelectItem = 0;
                switchBgItem();
                switchDubItem();
                replaceBgView();
            }
        });

        menuDubParent.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // The index is set and the music prompt runs before the tab visuals switch. The
                // dub tab opens whether or not the prompt is shown.
                mSelectItem = 1;
                doTipBgMusic();
                switchBgItem();
                switchDubItem();
                replaceDubView();
            }
        });

        // Outside default mode the panel hides the loading dialog once its views are wired.
        if (!mEditorContext.checkCurrentEditor(YoneEditorContext.EditorMode.type_default)) {
            DialogPoolHelper.dismissLoadingDialog();
        }
    }

    /**
     * If the music view holds an unconfirmed pick, the confirmation flow runs. If the editor has
     * no background music at all, a prompt is posted whose right button sends the user back to the
     * background tab.
     */
    private void doTipBgMusic() {
        if (mMusicBottom != null && mMusicBottom.getAudioBgMusic() != null) {
            doMusicBottomLogic(mMusicBottom);
        } else {
            if (mEditorContext.getMusicInfo().getBgSelectMusic() == null) {
                // 抛事件 提示尚未选择背景音乐
                String content = "您当前还未选择背景音乐，是否添加?";
                EventBus.getDefault().post(YOneEventMsgEvent.buildTextBtnWithLeftBtn(
                        content, "系统提示", "取消", YoneEventTipDialogVO.EventTipConstant.TIPTXT_CONFIRM,
                        new YOnePostResultDlg.YoneTipDialogClickListener() {
                            @Override
                            public void onLeftClick(Dialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onRightClick(Dialog dialog) {
                                dialog.dismiss();
                                menuBgParent.performClick();
                            }
                        }));
            }
        }
    }

    /**
     * Stops the preview first. A confirm dialog follows only when the pick is a different object
     * from the stored one, compared by reference. Example: in non-default mode, accepting stores
     * the pick and clicks the dub tab, which calls doTipBgMusic, which comes back here. Now the
     * stored and picked objects are the same, so no second dialog appears.
     */
    private void doMusicBottomLogic(YOneMusicBottom mMusicBottom) {
        if (mMusicBottom.getAudioBgMusic() != null) {
            mMusicBottom.stopPlay();

            if (mEditorContext.getMusicInfo().getBgSelectMusic() != mMusicBottom.getAudioBgMusic()) {
                // 抛事件 确认提交所选背景音乐
                String content = "确定提交该背景音乐么？";
                EventBus.getDefault().post(YOneEventMsgEvent.buildTextBtnWithLeftBtn(
                        content, "系统提示", "取消", YoneEventTipDialogVO.EventTipConstant.TIPTXT_CONFIRM,
                        new YOnePostResultDlg.YoneTipDialogClickListener() {
                            @Override
                            public void onLeftClick(Dialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onRightClick(Dialog dialog) {
                                // Stores the pick in the shared editor context before any
                                // follow-up event, so handlers of those events read the new music.
                                mEditorContext.getMusicInfo().setBgSelectMusic(mMusicBottom.getAudioBgMusic());
                                dialog.dismiss();

                                // step: 选中需要将选择框隐藏
                                if (mEditorContext.checkCurrentEditor(YoneEditorContext.EditorMode.type_default)) {

                                    // The three bundles go out in order: clear the overlay, signal
                                    // audio transfer finished, then request a preview confirm with
                                    // value -1 instead of 0.
                                    valueMap.clear();
                                    valueMap.put(NodeHelperEvent.helper_event_music_float_layer_clear, 0);
                                    childNodeChannel.sendNodeBundle(valueMap, tag);

                                    // 抛出选中背景音乐事件 触发选音乐合成
                                    valueMap.clear();
                                    valueMap.put(NodeHelperEvent.helper_event_sound_transfer_audio_finish, 0);
                                    childNodeChannel.sendNodeBundle(valueMap, tag);

                                    // 触发预览合成
                                    valueMap.clear();
                                    valueMap.put(NodeHelperEvent.helper_event_engine_preview_confirm, -1);
                                    childNodeChannel.sendNodeBundle(valueMap, tag);
                                } else {
                                    // Outside default mode, confirming the music moves the user on
                                    // to the dub tab.
                                    mSelectItem = 1;
                                    menuDubParent.performClick();
                                }
                            }
                        }));
            }
        } else {
            // Shown when confirm is pressed on the music tab with nothing picked.
            ToastUtils.showShort("请先选择背景音乐");
        }
    }


    /**
     * Clears the shared content area so only one tab view is present, then registers the new tab's
     * channel with the host. Needs mHost, so it only works after attachHostArea.
     */
    private void replaceBgView() {
        menuContentParent.removeAllViews();
        IChildNodeChannel childNodeChannel = mMusicBottom.attachView(mEditorContext, menuContentParent);
        this.childNodeChannel = childNodeChannel;
        mHost.attachNodeChannel(childNodeChannel);
    }

    private void replaceDubView() {
        menuContentParent.removeAllViews();
        IChildNodeChannel childNodeChannel = mSpeakerBottom.attachView(mEditorContext, menuContentParent);
        this.childNodeChannel = childNodeChannel;
        mHost.attachNodeChannel(childNodeChannel);
    }

    /**
     * The selected tab gets the rounded background, the dark icon and black text; the unselected
     * tab has no background, the light icon and white text.
     */
    private void switchBgItem() {
        if (mSelectItem == 0) {
            menuBgParent.setBackgroundResource(R.drawable.bg_rectangle_left_round);
            mBgIcon.setImageResource(R.mipmap.yone_edit_bottom_icon_bg_b);
            mBgTxt.setTextColor(Color.BLACK);
        } else {
            menuBgParent.setBackground(null);
            mBgIcon.setImageResource(R.mipmap.yone_edit_bottom_icon_bg);
            mBgTxt.setTextColor(Color.WHITE);
        }
    }

    private void switchDubItem() {
        if (mSelectItem == 1) {
            menuDubParent.setBackgroundResource(R.drawable.bg_rectangle_left_round);
            mDubIcon.setImageResource(R.mipmap.yone_edit_bottom_icon_dub_b);
            mDubTxt.setTextColor(Color.BLACK);
        } else {
            menuDubParent.setBackground(null);
            mDubIcon.setImageResource(R.mipmap.yone_edit_bottom_icon_dub);
            mDubTxt.setTextColor(Color.WHITE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_selected_confirm) {
        }
    }

    @Override
    public void attachHostArea(ViewGroup viewGroup, IFlowNodeHost host) {
        mHostArea = viewGroup;
        mHost = host;
        mHost.attachNodeChannel(childNodeChannel);

        if (menuBgParent != null) {
            menuBgParent.performClick();
        }
    }

    @Override
    public IFlowNodeHost getAttachHost() {
        return mHost;
    }

    @Override
    public ViewGroup onAttachArea() {
        return mHostArea;
    }

    @Override
    public boolean checkNextCondition() {
        // The flow can move on only in default editor mode.
        return mEditorContext.checkCurrentEditor(YoneEditorContext.EditorMode.type_default);
    }
}
