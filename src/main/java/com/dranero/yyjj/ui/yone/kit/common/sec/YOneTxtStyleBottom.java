/*
 * Builds and runs a bottom panel for styling on-screen text, where mode 0 edits captions and mode
 * 1 edits free text clips. attachView inflates the layout into the parent, wires the controls in
 * initView and returns a node channel. Every editing effect goes out through that channel as an
 * integer-keyed event map tagged "txt-style-view" and is not applied here. Bold, italic, underline
 * and color changes update a per-mode style object and, when a clip of the matching type is
 * selected, are pushed to it through doStyle. Incoming node events replace the target clip, delete
 * it or open text entry, and the shared valueMap and paramMap are cleared before each reuse.
 */
package com.dranero.yyjj.ui.yone.kit.common.sec;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.lifecycle.LifecycleOwner;

import com.dranero.yyjj.R;
import com.dranero.yyjj.state.OnSafeClickListener;
import com.zentazo.edit_business.base.INodeHelper;
import com.zentazo.lib_base.view.DialogPoolHelper;
import com.veltatix.base.utils.ToastUtils;
import com.veltatix.base.utils.YOneLogger;
import com.veltatix.engine.bean.ClipInfo;
import com.veltatix.engine.bean.MeicamCaptionClip;
import com.veltatix.myvideo.util.CommonLoadingText;
import com.veltatix.myvideo.view.MYMultiColorView;
import com.veltatix.myvideo.view.picker.ColorPickerDialog;
import com.zentazo.edit_platform.YOneTransferCore;
import com.zentazo.edit_platform.YoneEditorContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YOneTxtStyleBottom {

    private final String tag = "txt-style-view";
    private View contentView;
    /**
     * The code treats 1 as text-clip editing and 0 as caption editing. This value picks the stored
     * style, the list a deleted clip is removed from, which clip type doStyle accepts and what
     * confirm does.
     */
    private int flowMode = 0;//区分字幕编辑，区分文本编辑
    private EditText mEtInputArea;
    /**
     * Always taken from txtStyleMap for the current mode, so toggles made here persist across
     * later attachView calls on the same instance.
     */
    private YOneTransferCore.YOneTxtStyle curTxtStyle;
    private LifecycleOwner owner;


    /**
     * Returned by attachView; outgoing events use sendNodeBundle and incoming ones arrive in
     * notifyNodeBundle.
     */
    private INodeHelper.IChildNodeChannel childNodeChannel = new INodeHelper.AbsChildNodeChannel() {

        @Override
        public void initLogicChannnel() {
            super.initLogicChannnel();
            txtClip = mEditorContext.getTxtSign().getTargetCaptionClip(0);
            valueMap.clear();
            valueMap.put(INodeHelper.NodeHelperEvent.helper_event_text_style_auto_focus, txtClip);
            childNodeChannel.sendNodeBundle(valueMap, tag);
            valueMap.clear();
            valueMap.put(INodeHelper.NodeHelperEvent.helper_event_style_open_mode, flowMode);
            childNodeChannel.sendNodeBundle(valueMap, tag);
        }

        @Override
        public void notifyNodeBundle(Map<Integer, Object> event) {
            if (event.containsKey(INodeHelper.NodeHelperEvent.helper_event_txt_clip_update)) {
                txtClip = (MeicamCaptionClip) event.get(INodeHelper.NodeHelperEvent.helper_event_txt_clip_update);
                return;
            } else if (event.containsKey(INodeHelper.NodeHelperEvent.helper_event_engine_preview_clip_delete)) {
                if (txtClip != null) {
                    mEditorContext.getEditorEngine().removeCaption(txtClip);
                    mEditorContext.getEditorEngine().removeEmptyStickerCaptionTrackInTheEnd();
                    if (flowMode == 1) {
                        mEditorContext.getTxtSign().rmTxtClipByIndex(txtClip.getIndex());
                    } else {
                        mEditorContext.getTxtSign().rmCaptionClipByIndex(txtClip.getIndex());
                    }
                    valueMap.clear();
                    valueMap.put(INodeHelper.NodeHelperEvent.helper_event_mode_caption, 0);
                    childNodeChannel.sendNodeBundle(valueMap, tag);
                }
            }
            // Resolves the clip under the current UI selection by its track index and in-point.
            // The target changes only when a clip is found, and the result is cast to
            // MeicamCaptionClip.
            if(event.containsKey(INodeHelper.NodeHelperEvent.helper_event_track_select_clip)) {
                if (mEditorContext.getCurrentUIClip() != null) {
                    ClipInfo clip = mEditorContext.getEditorEngine().getCaptionStickerData(mEditorContext.getCurrentUIClip().getTrackIndex(), mEditorContext.getCurrentUIClip().getInPoint());
                    if (null != clip) {
                        txtClip = (MeicamCaptionClip) clip;
                    }
                }
            }else if (flowMode == 1 && event.containsKey(INodeHelper.NodeHelperEvent.helper_event_bottom_into_txt_edit)) {
                if (txtClip != null) {
                    mEtInputArea.setText(txtClip.getText());
                    intoEditMode();
                }
            }
        }
    };
    /**
     * Payload for outgoing events with positional keys: param_01 is the clip, param_02 the text or
     * style, param_03 the mode.
     */
    HashMap<String, Object> paramMap = new HashMap<>();

    private MeicamCaptionClip txtClip = null;
    private HashMap<Integer, Object> valueMap = new HashMap<>();
    private YoneEditorContext mEditorContext;

    /**
     * One style per mode, created on the first attachView for that mode.
     */
    private Map<Integer, YOneTransferCore.YOneTxtStyle> txtStyleMap = new HashMap<>();


    public YOneTxtStyleBottom() {

    }

    /**
     * owner must be an Activity, because the keyboard calls cast it to one. The view is inflated
     * with attachToRoot false and then added to the parent explicitly.
     */
    public INodeHelper.IChildNodeChannel attachView(int mode, YoneEditorContext mEditorContext, ViewGroup parent, LifecycleOwner owner) {
        this.owner = owner;
        this.mEditorContext = mEditorContext;
        this.flowMode = mode;
        if (!txtStyleMap.containsKey(flowMode)) {
            txtStyleMap.put(flowMode, new YOneTransferCore.YOneTxtStyle());
        }
        curTxtStyle = txtStyleMap.get(flowMode);

        contentView = LayoutInflater.from(parent.getContext()).inflate(getViewLayoutId(), parent, false);
        contentView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {

            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Hides the soft keyboard when the panel leaves the window, so it does not stay
                // open over the next screen.
                if (mEtInputArea != null) {
                    InputMethodManager imm = (InputMethodManager) ((Activity) owner).getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mEtInputArea.getWindowToken(), 0);
                }
            }
        });
        parent.addView(contentView);
        initView(contentView);
        return childNodeChannel;
    }

    private View mAddTxtViewGroup;

    private void initView(final View mRoot) {
        View llAddTxt = mRoot.findViewById(R.id.ll_add_txt);
        mAddTxtViewGroup = mRoot.findViewById(R.id.fl_add_txt_btn);
        View mFontBold = mRoot.findViewById(R.id.tv_font_bold);
        final View mFontItalics = mRoot.findViewById(R.id.tv_font_italics);
        final View mFontUnderLine = mRoot.findViewById(R.id.fl_font_underline);
        final MYMultiColorView mColorPicker = mRoot.findViewById(R.id.multi_color_view);
        ImageView ivPickerView = mRoot.findViewById(R.id.iv_picker_view);
        final View mTxtChooseView = mRoot.findViewById(R.id.txt_choose_color);
        View ivBottomConfirm = mRoot.findViewById(R.id.iv_bottom_confirm);
        mEtInputArea = mRoot.findViewById(R.id.et_text_area);

        // Sets the tip shown by the loading dialog that confirm opens.
        DialogPoolHelper.setTitleTip(CommonLoadingText.SUBTITLE_STYLE_GENERATION_IS_BEING_MADE_LATER);

        // Shows the stored style on the toggle buttons before any listener can change it.
        switchViewStatus(curTxtStyle.getBold(), mFontBold);
        switchViewStatus(curTxtStyle.getItalitic(), mFontItalics);
        switchViewStatus(curTxtStyle.getUnderline(), mFontUnderLine);
        mFontBold.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // Flips between 1 and -1, and any positive value counts as on; a starting 0 goes
                // to 1, then -1, then 1.
                curTxtStyle.setBold(curTxtStyle.getBold() > 0 ? -1 : 1);
                switchViewStatus(curTxtStyle.getBold(), mFontBold);
                doStyle();
            }
        });

        llAddTxt.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // Clears the target, so the empty-text event fired by setText, and later typing,
                // carry a null clip.
                txtClip = null;
                mEtInputArea.setText("");
                intoEditMode();
            }
        });
        mEtInputArea.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit sends the current target clip, the full text and the mode.
                valueMap.clear();
                paramMap.clear();
                paramMap.put("param_01", txtClip);
                paramMap.put("param_02", s.toString());
                paramMap.put("param_03", flowMode);
                valueMap.put(INodeHelper.NodeHelperEvent.helper_event_txt_change, paramMap);
                childNodeChannel.sendNodeBundle(valueMap, tag);
            }
        });

        mFontItalics.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                curTxtStyle.setItalitic(curTxtStyle.getItalitic() > 0 ? -1 : 1);
                switchViewStatus(curTxtStyle.getItalitic(), mFontItalics);
                doStyle();
            }
        });
        mFontUnderLine.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                curTxtStyle.setUnderline(curTxtStyle.getUnderline() > 0 ? -1 : 1);
                switchViewStatus(curTxtStyle.getUnderline(), mFontUnderLine);
                doStyle();
            }
        });

        mColorPicker.setColorClickListener(new MYMultiColorView.OnColorClickListener() {
            @Override
            public void onClick(int color) {
                // Stores the palette color, shows it in the swatch and applies it to a matching
                // clip.
                curTxtStyle.setColor(color);
                mTxtChooseView.setBackground(new ColorDrawable(color));
                doStyle();
            }
        });

        ivPickerView.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // Same effect as a palette click, but with a color from the picker dialog.
                new ColorPickerDialog.Builder(mColorPicker.getContext(), 0).setOnColorPickedListener(new ColorPickerDialog.OnColorPickedListener() {
                    @Override
                    public void onColorPicked(int color) {
                        curTxtStyle.setColor(color);
                        mTxtChooseView.setBackground(new ColorDrawable(color));
                        doStyle();
                    }
                }).build().show();
            }
        });

        ivBottomConfirm.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // In text mode, while the input is showing (add button gone), confirm only closes
                // editing. It hides the input, shows the add button, sends the live-window-outside
                // event and hides the keyboard. In every other case it commits the style.
                if (flowMode == 1 && mAddTxtViewGroup.getVisibility() == View.GONE) {
                    mEtInputArea.setVisibility(View.GONE);
                    mAddTxtViewGroup.setVisibility(View.VISIBLE);
                    valueMap.clear();
                    valueMap.put(INodeHelper.NodeHelperEvent.helper_event_engine_preview_live_window_outside, 0);
                    childNodeChannel.sendNodeBundle(valueMap, tag);
                    InputMethodManager imm = (InputMethodManager) ((Activity) owner).getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mEtInputArea.getWindowToken(), 0);
                } else {
                    // Commit: saves the style to the text or caption store by mode, then sends an
                    // event that clears the float layer.
                    DialogPoolHelper.showLoadingDialog();
                    if (flowMode == 1) {
                        mEditorContext.getTxtCaption().setTxtStyle(curTxtStyle);
                    } else {
                        mEditorContext.getTxtCaption().setCaptionStyle(curTxtStyle);
                    }
                    valueMap.clear();
                    valueMap.put(INodeHelper.NodeHelperEvent.helper_event_float_layer_clear, 0);
                    childNodeChannel.sendNodeBundle(valueMap, tag);
                    // Caption mode applies the style to every caption clip, not only the selected
                    // one, and then drops the selected clip and keeps the stored style for this mode.
                    if (flowMode == 0) {
                        List<MeicamCaptionClip> allCaptionClips = mEditorContext.getTxtSign().getAllCaptionClips();
                        for (MeicamCaptionClip captionClip : allCaptionClips) {
                            valueMap.clear();
                            paramMap.clear();
                            paramMap.put("param_01", captionClip);
                            paramMap.put("param_02", curTxtStyle);
                            valueMap.put(INodeHelper.NodeHelperEvent.helper_event_txt_clip_apply_style, paramMap);
                            childNodeChannel.sendNodeBundle(valueMap, tag);
                        }
                        txtClip = null;
                        curTxtStyle = txtStyleMap.get(flowMode);
                    } else if (txtClip == null) {
                        ToastUtils.showShort("您还未添加文本");
                    }
                    // The loading dialog closes after a fixed 500 ms on the current thread's
                    // looper, not when the sent events finish.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            YOneLogger.e("--------dev----------");
                            DialogPoolHelper.dismissLoadingDialog();
                        }
                    }, 500);
                }

            }
        });
        // The add-text button is shown only in text mode, since captions are not added from this
        // panel.
        if (flowMode == 1) {//文本
            mAddTxtViewGroup.setVisibility(View.VISIBLE);
        } else {
            mAddTxtViewGroup.setVisibility(View.GONE);
        }
        // Sends the open mode again at setup, but only when the channel's switch reports it is on.
        if (childNodeChannel.nodeChannelSwitch()) {
            valueMap.clear();
            valueMap.put(INodeHelper.NodeHelperEvent.helper_event_style_open_mode, flowMode);
            childNodeChannel.sendNodeBundle(valueMap, tag);
        }
    }

    /**
     * Shows and focuses the input, hides the add button and requests the soft keyboard; owner must
     * be an Activity.
     */
    private void intoEditMode() {
        mEtInputArea.setVisibility(View.VISIBLE);
        mAddTxtViewGroup.setVisibility(View.GONE);
        mEtInputArea.setFocusable(true);
        mEtInputArea.setFocusableInTouchMode(true);
        mEtInputArea.requestFocus();
        InputMethodManager imm = (InputMethodManager) ((Activity) owner).getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mEtInputArea, 0);
    }


    /**
     * Applies the style only when the clip type matches the mode: "caption" in mode 0, "txt" in
     * mode 1. For example, mode 1 with a caption clip selected sends nothing, though the style
     * object was still changed.
     */
    private void doStyle() {
        if (txtClip != null) {
            boolean caption = false;
            if (flowMode == 0 && "caption".equals(txtClip.getType())) {
                caption = true;
            }
            if ((flowMode == 1 && "txt".equals(txtClip.getType())) || caption) {
                valueMap.clear();
                paramMap.clear();
                paramMap.put("param_01", txtClip);
                paramMap.put("param_02", curTxtStyle);
                valueMap.put(INodeHelper.NodeHelperEvent.helper_event_txt_clip_apply_style, paramMap);
                childNodeChannel.sendNodeBundle(valueMap, tag);
            }
        }
    }

    /**
     * Positive status gives the rounded highlight background, anything else clears it; the same
     * method serves all three toggles.
     */
    private void switchViewStatus(int status, View mFontBold) {
        if (status > 0) {
            mFontBold.setBackgroundResource(R.drawable.bg_rectangle_0f0f0f_round);
        } else {
            mFontBold.setBackground(null);
        }
    }

    private int getViewLayoutId() {
        return R.layout.yone_view_bottom_txt_style;
    }
}
