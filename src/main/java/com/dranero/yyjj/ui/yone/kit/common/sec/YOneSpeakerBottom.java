/*
 * Shows a bottom panel for picking a text-to-speech voice: a two-column grid lists male or female
 * actors, or the selected actor's emotion styles, and a play button and volume seek bar preview
 * the choice on a YOnePlayer. attachView must run first, because it creates the player, inflates
 * the layout and wires every listener in initView. onDoLogic then hands the TTS processor to the
 * extension callback with the chosen actor and runs it. When the processor succeeds, a finish
 * event goes out through the child node channel; a clip index it reports is removed from the
 * timeline's first audio track.
 */
package com.dranero.yyjj.ui.yone.kit.common.sec;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.state.OnSafeClickListener;
import com.zentazo.lib_base.eventBus.YOneEventMsgEvent;
import com.zentazo.edit_business.base.AbstractProcessor;
import com.zentazo.edit_business.base.INodeHelper;
import com.zentazo.edit_business.base.YoneProcessorGroup;
import com.dranero.yyjj.ui.yone.kit.common.processor.TTSAudioProcessor;
import com.zentazo.lib_base.eventBus.YOnePostResultDlg;
import com.zentazo.lib_base.eventBus.YoneEventTipDialogVO;
import com.zentazo.lib_base.view.DialogPoolHelper;
import com.dranero.yyjj.ui.yone.view.YOneSwitchView;
import com.veltatix.base.utils.ThreadUtils;
import com.veltatix.base.utils.Utils;
import com.veltatix.base.utils.YOneLogger;
import com.veltatix.engine.command.AudioTrackCommand;
import com.veltatix.myvideo.util.CommonLoadingText;
import com.zentazo.lib_base.view.CommonLoadingDialog;
import com.veltatix.myvideo.view.MYSeekBarTextView;
import com.veltatix.third.adpater.BaseQuickAdapter;
import com.veltatix.third.adpater.BaseSelectAdapter;
import com.veltatix.third.adpater.BaseViewHolder;
import com.zentazo.edit_platform.YOnePlayer;
import com.zentazo.edit_platform.YoneEditorContext;
import com.zentazo.edit_platform.tts.TtsActor;
import com.zentazo.edit_platform.tts.TtsActorManger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

public class YOneSpeakerBottom extends AbsExtension {
    /**
     * Sample sentence spoken for every preview from the play button or the volume seek bar.
     */
    private final String hintText = "那一抹阳光，照在我的心头，温暖而耀眼，宛如初升的希望，永恒而美好。";
    private YoneEditorContext mEditorContext;
    private RecyclerView mSpeakerList;
    private SpeakerBottomAdapter mSpeakerBottomAdapter;
    private TtsActor selectActor;
    private YOneSwitchView mSexSwitchView;
    private TextView mActorTab, mStyleTab;
    private View contentView;

    private MYSeekBarTextView mViewSeekBar;
    private YOnePlayer mOnePlayer;
    private ImageView mIvPlayControl;
    private View mIvPlayControlView;
    /**
     * True while a preview is treated as playing; it picks whether the play control stops or
     * starts, and the player's done callback clears it.
     */
    private boolean isPlayFlag;

    private TTSAudioProcessor ttsProcessor;

    /**
     * Remembered list positions, so the actor and style tabs can restore their selection when the
     * list content is swapped.
     */
    private int selectActorPos, selectEmotionPos;

    private static final String tag = "speaker_view";

    /**
     * Incoming bundles are ignored; the channel is used only to send the finish event from the
     * processor callback.
     */
    private final INodeHelper.IChildNodeChannel childNodeChannel = new INodeHelper.AbsChildNodeChannel() {
        @Override
        public void notifyNodeBundle(Map<Integer, Object> valueMap) {
        }
    };
    /**
     * Shared bundle for sendNodeBundle; it is cleared before each send so only the current event
     * key is present.
     */
    private HashMap<Integer, Object> valueMap = new HashMap<>();

    public YOneSpeakerBottom(IExtensionCallback extensionCallback) {
        setExtensionCallback(extensionCallback);
    }

    /**
     * Builds the player before inflating, because initView passes it to the TTS processor and
     * registers progress callbacks on it. The player's error callback closes the loading dialog
     * and posts a tip dialog with a confirm button that only dismisses.
     */
    public INodeHelper.IChildNodeChannel attachView(YoneEditorContext editorContext, ViewGroup viewGroup) {
        this.mEditorContext = editorContext;
        mOnePlayer = new YOnePlayer();
        mOnePlayer.init(Utils.getApp(), s -> {
            DialogPoolHelper.INSTANCE.dismissLoadingDialog();
                    EventBus.getDefault()
                            .post(YOneEventMsgEvent
                                    .buildTextBtn(s, "error",
                                            YoneEventTipDialogVO.EventTipConstant.TIPTXT_CONFIRM,
                                            new YOnePostResultDlg.YoneTipDialogClickListener() {
                                                @Override
                                                public void onRightClick(Dialog dialog) {
                                                    dialog.dismiss();
                                                }

                                                @Override
                                                public void onLeftClick(Dialog dialog) {

                                                }
                                            }));
        });
        contentView = LayoutInflater.from(viewGroup.getContext()).inflate(getViewLayoutId(), viewGroup, false);
        // Stops any preview still playing once the panel leaves the window.
        contentView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {

            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                    if (mOnePlayer != null) {
                        mOnePlayer.stop();
                    }
            }
        });
        viewGroup.addView(contentView);
        /// attach success
        initView(contentView);
        return childNodeChannel;
    }

    private int getViewLayoutId() {
        return R.layout.yone_view_bottom_speaker;
    }

    private void initView(View view) {
        mViewSeekBar = view.findViewById(R.id.view_seek_bar);
        mSpeakerList = view.findViewById(R.id.rv_speaker_list);
        mSexSwitchView = view.findViewById(R.id.sex_switch_view);
        mActorTab = view.findViewById(R.id.tv_language_actor);
        mStyleTab = view.findViewById(R.id.tv_language_style);
        mIvPlayControl = view.findViewById(R.id.iv_playorpause);
        mIvPlayControlView = view.findViewById(R.id.ll_play_control);
        DialogPoolHelper.setTitleTip(CommonLoadingText.INTELLIGENT_VOICE_TRANSLATION_PLEASE_LATER);
        // The processor is created only once, so calling initView again keeps the same processor
        // and its result callback.
        if (ttsProcessor == null) {
            ttsProcessor = new TTSAudioProcessor(mEditorContext, mOnePlayer, mProgressCallback);
            ttsProcessor.setExecuteStatusCallBack(new AbstractProcessor.IProcessorCallback() {
                String signUUid;

                @Override
                public void onProcessorResult(Bundle resultBundle) {
                    // On success the finish event is posted to the UI thread, and the UUID is set
                    // inside that runnable, so results arriving after it has run find it non-empty
                    // and send nothing.
                    if (resultBundle.containsKey(YoneProcessorGroup.PROCESSOR_RESULT_CODE)) {
                        if (resultBundle.getInt(YoneProcessorGroup.PROCESSOR_RESULT_CODE)
                                == YoneProcessorGroup.result_success) {
                            YOneLogger.e("---tts----process result_success hashcode：" + this.getClass().hashCode());
                            if (TextUtils.isEmpty(signUUid)) {
                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        signUUid = UUID.randomUUID().toString();
                                        valueMap.clear();
                                        valueMap.put(INodeHelper.NodeHelperEvent.helper_event_sound_transfer_audio_finish, 0);
                                        childNodeChannel.sendNodeBundle(valueMap, tag);
                                    }
                                });
                            }
                        }
                    }
                    // A non-negative clip index in the result names a clip on audio track 0 that
                    // is removed on the UI thread; negative values are ignored.
                    if (resultBundle.containsKey(YoneProcessorGroup.PROCESSOR_RESULT_MSG)) {
                        final int clipIndex = resultBundle.getInt(YoneProcessorGroup.PROCESSOR_RESULT_MSG);
                        if (clipIndex >= 0) {
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AudioTrackCommand.removeAudioClip(mEditorContext.getCoreTimeLine().getAudioTrack(0), clipIndex, true);
                                }
                            });
                        }
                    }

                }
            });
        }
        // The seek bar starts at the editor's stored speaker volume, and onProgressChanged writes
        // every change back to it.
        mViewSeekBar.setProgress(mEditorContext.getSpeakerInfo().getSpeakerVolumn());
        mSpeakerList.setLayoutManager(new GridLayoutManager(mSpeakerList.getContext(), 2));
        // Spacing for the two-column grid: each cell gets top spacing, left-column cells (even
        // positions) get right spacing, and the last row gets extra bottom padding. With 5 items
        // only position 4 gets it; with 6 items positions 4 and 5 do. The adapter is read when
        // layout happens, after it is assigned below.
        mSpeakerList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                //设置间距
                outRect.top = (int) mSpeakerList.getResources().getDimension(com.veltatix.myvideo.R.dimen.dp6);
                if (parent.getChildLayoutPosition(view) % 2 == 0) {
                    outRect.right = (int) mSpeakerList.getResources().getDimension(com.veltatix.myvideo.R.dimen.dp6);
                }
                /// 最后一行的底部间隔
                if (mSpeakerBottomAdapter.getItemCount() % 2 == 1) {
                    if (mSpeakerBottomAdapter.getItemCount() - 1 == parent.getChildLayoutPosition(view)) {
                        outRect.bottom = (int) mSpeakerList.getResources().getDimension(R.dimen.yone_speaker_actor_bottom_padding);
                    }
                } else if (mSpeakerBottomAdapter.getItemCount() % 2 == 0) {
                    if (parent.getChildLayoutPosition(view) >= mSpeakerBottomAdapter.getItemCount() - 2) {
                        outRect.bottom = (int) mSpeakerList.getResources().getDimension(R.dimen.yone_speaker_actor_bottom_padding);
                    }
                }

            }
        });
        // The constructor fills the male list and selects position 0. The click listener is set
        // before the first bind, so convert's automatic click on that row reaches it and picks the
        // first actor.
        mSpeakerBottomAdapter = new SpeakerBottomAdapter(SpeakerBottomAdapter.TYPE_MEN);
        mSpeakerList.setAdapter(mSpeakerBottomAdapter);
        mSpeakerBottomAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseAdapter, View view, int position) {
                // Any running preview is stopped first, so the play control never shows a pause
                // state for a voice that is no longer selected.
                if (mOnePlayer != null) {
                        mOnePlayer.stop();
                    isPlayFlag = false;
                    mIvPlayControl.post(() -> mIvPlayControl.setImageResource(R.mipmap.yone_icon_try_play_n));
                }
                mSpeakerBottomAdapter.setSelectPosition(position);
                // Rows whose flag is -1 are emotion entries of the current actor; any other row is
                // a new actor, which resets the emotion position to 0. The style tab is shown only
                // when that actor has at least one emotion.
                if (mSpeakerBottomAdapter.getItem(position).getFlag() == -1) {
                    selectEmotionPos = position;
                    selectActor.setSelectEmotion(position);
                } else {
                    selectEmotionPos = 0;
                    selectActorPos = position;
                    selectActor = mSpeakerBottomAdapter.getItem(position);
                    mSpeakerBottomAdapter.updateSelectActor(selectActor);
                    if (selectActor.getEmotions() != null && selectActor.getEmotions().size() > 0) {
                        mStyleTab.setVisibility(View.VISIBLE);
                    } else {
                        mStyleTab.setVisibility(View.GONE);
                    }
                }
            }
        });
        mViewSeekBar.setIntToTextFunction(new MYSeekBarTextView.IntToTextFunction() {
            @Override
            public String parseIntToText(int progress) {
                return progress + "%";
            }
        });
        mViewSeekBar.setOnSeekBarChangeListener(new MYSeekBarTextView.OnSeekBarListener() {

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Touching the seek bar restarts the preview at the volume stored before this
                // drag, and only when an actor is selected.
                if (selectActor != null) {
                        if (mOnePlayer != null) {
                            mOnePlayer.stop();
                            mIvPlayControl.post(()->mIvPlayControl.setImageResource(R.mipmap.yone_icon_try_play_n));
                            mOnePlayer.doSpeak(selectActor, hintText,
                                    selectActor.getName(), mEditorContext.getSpeakerInfo().getSpeakerVolumn(), true);
                        }
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mEditorContext.getSpeakerInfo().setSpeakerVolumn(progress);
            }

            @Override
            public void onStopTrackingTouch(int curPos, String text) {
            }
        });
        mSexSwitchView.setOnCheckedChangeListener(new YOneSwitchView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(YOneSwitchView view, boolean isChecked) {
                selectActor = null;
                mSpeakerBottomAdapter.updateSelectActor(selectActor);
                selectEmotionPos = 0;
                selectActorPos = 0;
                mSpeakerBottomAdapter.updateAdapterType(isChecked ? SpeakerBottomAdapter.TYPE_WOMEN : SpeakerBottomAdapter.TYPE_MEN);
                mActorTab.performClick();
            }
        });
        mActorTab.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                mActorTab.setTextColor(Color.WHITE);
                mStyleTab.setTextColor(Color.parseColor("#7e7e7e"));
                // Restores the actor list of the current gender with the remembered actor
                // position.
                mSpeakerBottomAdapter.updateActorType(selectActorPos);
            }
        });
        mStyleTab.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                mStyleTab.setTextColor(Color.WHITE);
                mActorTab.setTextColor(Color.parseColor("#7e7e7e"));
                // Lists the selected actor's emotions at the remembered emotion position; it needs
                // a selected actor with a non-null emotion list, which is why the tab is hidden
                // for actors without emotions.
                mSpeakerBottomAdapter.updateStyleType(selectActor, selectEmotionPos);
            }
        });
        mIvPlayControlView.setOnClickListener(v -> {
            // Toggles the preview: stop when playing; otherwise speak the sample sentence if an
            // actor is selected. The flag and pause icon are set either way.
            if (isPlayFlag) {
                    if (mOnePlayer != null) {
                        mOnePlayer.stop();
                    }
                isPlayFlag = false;
                mIvPlayControl.setImageResource(R.mipmap.yone_icon_try_play_n);
            } else {
                    if (selectActor != null) {
                        mOnePlayer.doSpeak(selectActor, hintText, selectActor.getName(), mEditorContext.getSpeakerInfo().getSpeakerVolumn(), true);
                    }
                isPlayFlag = true;
                mIvPlayControl.setImageResource(R.mipmap.yone_icon_try_pause_n);
            }
        });
        // Player callbacks may come off the UI thread, so both icon changes are posted to the
        // view; doDone also clears the play flag there.
        mOnePlayer.addTaskProgress(new YOnePlayer.ITTSProgressCallBack() {
            @Override
            public void doDone() {
                mIvPlayControl.post(()-> {
                    isPlayFlag = false;
                    mIvPlayControl.setImageResource(R.mipmap.yone_icon_try_play_n);
                });
            }

            @Override
            public void doStart() {
                mIvPlayControl.post(()-> mIvPlayControl.setImageResource(R.mipmap.yone_icon_try_pause_n));
            }
        });
    }

    /**
     * Does nothing without an extension callback. Otherwise it shows the loading dialog, transfers
     * the processor, sets the selected actor on it and only then runs the processor, so the run
     * uses the current choice.
     */
    public void onDoLogic() {
        if (extensionCallback != null) {
            DialogPoolHelper.INSTANCE.showLoadingDialog();
            if (ttsProcessor != null) {
                    extensionCallback.doExtensionTransfer(ttsProcessor, true);
                ttsProcessor.setActor(selectActor);
            }
            extensionCallback.doRunProcessor();
        }
    }

    /**
     * Given to the processor on creation; it attaches a progress source to the loading dialog when
     * one is supplied and always shows the dialog. As a field initializer it is set before
     * attachView can use it.
     */
    private final AbstractProcessor.IProcessorProgreeCallback mProgressCallback = new AbstractProcessor.IProcessorProgreeCallback() {
        @Override
        public void onLoadDialog(CommonLoadingDialog.IAttachProgress attachProgress) {
            if (attachProgress != null) {
                DialogPoolHelper.INSTANCE.setShowLoading(attachProgress);
            }
            DialogPoolHelper.INSTANCE.showLoadingDialog();
        }
    };

    /**
     * Stops the preview and resets the icon; it does not touch the play flag.
     */
    public void stopCurrent() {
        if (mOnePlayer != null) {
                mOnePlayer.stop();
            mIvPlayControl.post(()->mIvPlayControl.setImageResource(R.mipmap.yone_icon_try_play_n));
        }
    }

    /**
     * Holds one list at a time: male actors, female actors or the selected actor's emotions
     * wrapped as actors, and marks the row at the select position with a check mark.
     */
    class SpeakerBottomAdapter extends BaseSelectAdapter<TtsActor> {
        public static final int TYPE_MEN = 0;
        public static final int TYPE_WOMEN = 1;
        //获取音色
        private final List<TtsActor> menActors = TtsActorManger.getInstance().getActors(0);
        private final List<TtsActor> woMenActors = TtsActorManger.getInstance().getActors(1);
        /**
         * The adapter's own record of the chosen actor; null means the next bind of the selected
         * row will fire the click listener.
         */
        private TtsActor selectActor;
        /**
         * Reused buffer for the emotion list; it is cleared and refilled on every style tab
         * switch.
         */
        private List<TtsActor> tmpActors = new ArrayList<>();
        private int adapterType;

        public SpeakerBottomAdapter(int type) {
            super(R.layout.yone_item_actor_speaker);
            this.adapterType = type;
            updateAdapterType(adapterType);
        }

        public void updateSelectActor(TtsActor actor) {
            this.selectActor = actor;
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, TtsActor item) {
            TextView tvActorName = baseViewHolder.getView(R.id.tv_actor_name);
            View actorSpeakerChoose = baseViewHolder.getView(R.id.iv_acotr_speaker_choose);
            tvActorName.setText(item.getName());
            // Only the selected row shows the check mark. When no actor is remembered it stores
            // this item and calls the item click listener as if the user had tapped the row, which
            // is how a default actor gets picked.
            if (this.getSelectPosition() == baseViewHolder.getLayoutPosition()) {
                if (selectActor == null) {
                    selectActor = item;
                    if (getOnItemClickListener() != null) {
                        getOnItemClickListener().onItemClick(this, baseViewHolder.itemView, baseViewHolder.getLayoutPosition());
                    }
                } else {
                    selectActor = item;
                }
                actorSpeakerChoose.setVisibility(View.VISIBLE);
            } else {
                actorSpeakerChoose.setVisibility(View.GONE);
            }
        }

        /**
         * Defaults to position 0, so a new gender list always starts on its first actor.
         */
        public void updateAdapterType(int type) {
            updateAdapterType(type, 0);
        }

        private void updateAdapterType(int type, int pos) {
            this.adapterType = type;
            if (type == TYPE_MEN) {
                replaceData(menActors);
            } else {
                replaceData(woMenActors);
            }
            setSelectPosition(pos);
        }

        public void updateStyleType(TtsActor actor, int pos) {
            List<TtsActor.ActorEmotion> emotions = actor.getEmotions();
            tmpActors.clear();
            // Null emotions are skipped, so list positions count only non-null emotions.
            for (TtsActor.ActorEmotion emotion : emotions) {
                if (emotion != null) {
                    TtsActor ttsActor = new TtsActor(emotion.getEmotionName());
                    tmpActors.add(ttsActor);
                }
            }
            replaceData(tmpActors);
            setSelectPosition(pos);
        }

        /**
         * Keeps the current gender type, so leaving the style tab returns to the same actor list.
         */
        public void updateActorType(int pos) {
            updateAdapterType(adapterType, pos);
        }
    }
}
