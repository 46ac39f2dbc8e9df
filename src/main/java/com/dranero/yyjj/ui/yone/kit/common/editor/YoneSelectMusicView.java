/*
 * Builds a music-picker panel inside a caller's view and reports the chosen track back through a
 * node channel. attachView inflates and adds the layout, then initView binds the widgets and fills
 * MusicListAdapter from two AudioUtil loads that share mAudioList. Tapping a row's play button
 * toggles the adapter's single selection, which sets mMusicInfo and isPlaying; dealMusicPlay then
 * shows or hides the trim panel and drives the shared AudioPlayer singleton. Drags on CutMusicView
 * update the time text and write trim points into mMusicInfo, and the confirm and back buttons
 * send bundles through childNodeChannel. attachView must run before the lifecycle methods or
 * dealMusicPlay, because the view fields are only set in initView.
 */
package com.dranero.yyjj.ui.yone.kit.common.editor;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranero.yyjj.R;
import com.zentazo.edit_business.base.INodeHelper;
import com.zentazo.edit_business.base.IViewHelper;
import com.veltatix.base.utils.FormatUtils;
import com.veltatix.myvideo.view.CutMusicView;
import com.veltatix.third.adpater.BaseQuickAdapter;
import com.veltatix.third.adpater.BaseViewHolder;
import com.zentazo.edit_platform.YOneTransferCore;
import com.zentazo.edit_platform.YoneEditorContext;
import com.zentazo.edit_platform.util.AudioPlayer;
import com.zentazo.edit_platform.util.AudioUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YoneSelectMusicView implements View.OnClickListener {

    private AudioUtil mAudioUtil;

    private List<AudioUtil.MusicInfo> mAudioList;
    private RecyclerView mRvMusicRecycler;

    private View mIvBack;
    private ViewGroup mSelectedMusicView;
    private View mSelectedConfirmView;
    private TextView mTvSelectedMusicName;
    private TextView mTvAuthor;
    private TextView mTvMusicTipTxt;
    private AudioUtil.MusicInfo mMusicInfo;
    private CutMusicView mCutMusicView;
    private TextView mTvMusicTime;
    private MusicListAdapter mAdapter;
    /**
     * True only while a selected track is meant to be playing; it decides whether detach,
     * onResume, onStop and a left-handle release touch the player.
     */
    private boolean isPlaying;
    /**
     * Sent with every bundle this view pushes through childNodeChannel.
     */
    private final String tag = "auto-caption-view";

    private IViewHelper.IViewCore viewCore = new IViewHelper.IViewCore() {
        @Override
        public void handleViewExtra(Map<Integer, Object> valueMap) {}
    };
    /**
     * Returned from attachView; incoming bundles are ignored here, and this view only sends
     * through sendNodeBundle.
     */
    private INodeHelper.IChildNodeChannel childNodeChannel = new INodeHelper.AbsChildNodeChannel() {
        @Override
        public void notifyNodeBundle(Map<Integer, Object> valueMap) {}
    };
    /**
     * Reused for every outgoing bundle and cleared before each put, so each bundle carries exactly
     * one event.
     */
    private Map<Integer, Object> valueMap = new HashMap<>();
    private YoneEditorContext mEditorContext;
    private LifecycleOwner owner;
    private View contentView;
    List<YOneTransferCore.YOneSliceSign.YOneAIText> dataList = new ArrayList<>();

    /**
     * Only the loader and an empty list are created here; all views come later from attachView.
     */
    public YoneSelectMusicView(FragmentActivity activity) {
        mAudioUtil = new AudioUtil(activity);
        mAudioList = new ArrayList<>();
    }

    /**
     * Inflates without attaching, adds the view to parentView itself, and returns the channel the
     * caller listens on.
     */
    public INodeHelper.IChildNodeChannel attachView(YoneEditorContext context, ViewGroup parentView, LifecycleOwner lifecycleOwner) {
        this.owner = lifecycleOwner;
        this.mEditorContext = context;
        contentView = LayoutInflater.from(parentView.getContext()).inflate(getViewLayoutId(), parentView, false);
        contentView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {

            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Stops playback when the panel leaves the window, so a playing track does not
                // keep sounding after the panel is removed.
                if (isPlaying) {
                    AudioPlayer.getInstance().stopPlay();
                }
            }
        });
        parentView.addView(contentView);
        // Runs after addView, so the views found here are already in the parent's hierarchy.
        initView(contentView);
        return childNodeChannel;
    }

    private int getViewLayoutId() {
        return R.layout.yone_view_select_music;
    }

    private void initView(View fragmentView) {
        mIvBack = fragmentView.findViewById(R.id.iv_back);
        mRvMusicRecycler = fragmentView.findViewById(R.id.rv_edit_txt);
        mSelectedMusicView = fragmentView.findViewById(R.id.rl_selected_music_parent);
        mSelectedConfirmView = fragmentView.findViewById(R.id.bt_use_music);
        mTvSelectedMusicName = fragmentView.findViewById(R.id.tv_music_name);
        mTvAuthor = fragmentView.findViewById(R.id.tv_music_author);
        mTvMusicTipTxt = fragmentView.findViewById(R.id.tv_music_tip_text);
        mTvMusicTime = fragmentView.findViewById(R.id.tv_music_time);
        mCutMusicView = fragmentView.findViewById(R.id.select_music_cut_view);
        mRvMusicRecycler.setLayoutManager(new LinearLayoutManager(mRvMusicRecycler.getContext()));
        mAdapter = new MusicListAdapter();
        mRvMusicRecycler.setAdapter(mAdapter);


        initListener(fragmentView);

        // The constructor leaves mAudioList empty, so the first attach loads audio; a later attach
        // on the same instance reuses the list instead of reloading.
        if (mAudioList == null || mAudioList.size() == 0) {
            // Two loads run, with the flag true and then false. Whichever result arrives first
            // replaces the adapter data through setNewData, and the other is appended, so the list
            // holds both sets in arrival order.
            mAudioUtil.getAudioList(true, new AudioUtil.AudioLoadListener() {
                @Override
                public void loadComplete(List<AudioUtil.MusicInfo> list) {
                    // A null or empty result leaves the tip text visible and the adapter
                    // unchanged.
                    if (list != null && list.size() > 0) {
                        //有音频
                        mTvMusicTipTxt.setVisibility(View.GONE);
                        if (mAdapter.getItemCount() == 0) {
                            mAdapter.setNewData(list);
                        } else {
                            mAdapter.addData(list);
                        }
                        mAudioList.addAll(list);
                    }

                }
            });

            mAudioUtil.getAudioList(false, new AudioUtil.AudioLoadListener() {
                @Override
                public void loadComplete(List<AudioUtil.MusicInfo> list) {
                    if (list != null && list.size() > 0) {
                        //有音频
                        mTvMusicTipTxt.setVisibility(View.GONE);
                        if (mAdapter.getItemCount() == 0) {
                            mAdapter.setNewData(list);
                        } else {
                            mAdapter.addData(list);
                        }
                        mAudioList.addAll(list);
                    }
                }
            });
        } else {
            mAdapter.setNewData(mAudioList);
        }
    }

    private void initListener(View fragmentView) {

        // Stops playback, then sends two bundles in order: the selection, carrying mMusicInfo with
        // the trim in and out set by the cut view, and then the layer-clear event.
        mSelectedConfirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioPlayer.getInstance().stopPlay();
                valueMap.clear();
                valueMap.put(INodeHelper.NodeHelperEvent.helper_event_audio_select_music, mMusicInfo);
                childNodeChannel.sendNodeBundle(valueMap, tag);
                // Cleared so that the second bundle carries only the clear event and not the music
                // entry.
                valueMap.clear();
                valueMap.put(INodeHelper.NodeHelperEvent.helper_event_music_float_layer_clear, 0);
                childNodeChannel.sendNodeBundle(valueMap,tag);
            }
        });

        mCutMusicView.setOnSeekBarChangedListener(new CutMusicView.OnSeekBarChanged() {
            @Override
            public void onLeftValueChange(long progress) {
                if (mMusicInfo != null) {
                    // While the left handle moves, the time shows the handle position against the
                    // current trim end.
                    String time = FormatUtils.microsecond2Time(progress) + "/" + FormatUtils.microsecond2Time(mMusicInfo.getTrimOut());
                    mTvMusicTime.setText(time);
                }
            }

            @Override
            public void onCenterTouched(long inPoint, long outPoint) {
            }

            @Override
            public void onRightValueChange(long progress) {
                if (mMusicInfo != null) {
                    // While the right handle moves, the time shows the current trim start against
                    // the handle position.
                    String time = FormatUtils.microsecond2Time(mMusicInfo.getTrimIn()) + "/" + FormatUtils.microsecond2Time(progress);
                    mTvMusicTime.setText(time);
                }
            }

            // On release, deltaTime becomes trimIn and progress becomes trimOut. Only a
            // left-handle release moves the indicator, and it seeks the player when playing. For
            // example, releasing the left handle at 2000000 sets trimIn to 2000000, and playback
            // jumps there.
            @Override
            public void onUpTouched(boolean isLeft, long deltaTime, long progress) {
                if (mMusicInfo != null) {
                    mMusicInfo.setTrimIn(deltaTime);
                    mMusicInfo.setTrimOut(progress);
                    if (isLeft) {
                        if (isPlaying) {
                            AudioPlayer.getInstance().seekPosition(deltaTime);
                        }
                        mCutMusicView.setIndicator(deltaTime);
                    }
                }
            }
        });
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

                // Only the play button is handled; it is registered in onCreateViewHolder.
                if (view.getId() == R.id.ibt_play) {
                    // selected toggles: tapping the selected row again sets the position to -1.
                    // For example, tapping row 3 twice first selects it and plays it, then
                    // deselects it and stops it.
                    mAdapter.selected(position);
                    if (mAdapter.getSelectedPosition() >= 0) {
                        //选中了
                        mMusicInfo = mAdapter.getItem(position);
                        isPlaying = true;
                        dealMusicPlay();
                    } else {
                        //反选中
                        isPlaying = false;
                        dealMusicPlay();
                    }
                }
            }
        });

        // Replaces any earlier listener on the shared player; onDestroy clears it again.
        AudioPlayer.getInstance().setPlayListener(new AudioPlayer.OnPlayListener() {

            @Override
            public void onMusicPlay() {
            }

            @Override
            public void onGetCurrentPos(int time) {
                // Moves the cut view's indicator to follow the playback position.
                mCutMusicView.setIndicator(time);
                if (mMusicInfo != null) {
                    mTvMusicTime.setText(String.format("%s/%s", FormatUtils.microsecond2Time(time), FormatUtils.microsecond2Time(mMusicInfo.getTrimOut())));
                }
            }

            @Override
            public void onMusicStop() {
            }
        });

        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back sends only the clear event, with no selection.
                valueMap.clear();
                valueMap.put(INodeHelper.NodeHelperEvent.helper_event_music_float_layer_clear, 0);
                childNodeChannel.sendNodeBundle(valueMap,tag);
            }
        });
    }

    /**
     * onStop does not reset isPlaying, so a track that was playing when the screen stopped starts
     * again here.
     */
    protected void onResume() {
        if (mMusicInfo != null && isPlaying) {
            AudioPlayer.getInstance().startPlay();
        }
    }

    protected void onStop() {
        if (mMusicInfo != null && isPlaying) {
            AudioPlayer.getInstance().stopPlay();
        }
    }

    /**
     * Detaches the listener before destroying the player, so no further position callbacks reach
     * these views.
     */
    protected void onDestroy() {
        AudioPlayer.getInstance().setPlayListener(null);
        AudioPlayer.getInstance().destroyPlayer();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_selected_confirm) {
        }
    }

    /**
     * deal music play
     */
    public void dealMusicPlay() {
        // Nothing has been selected yet, so there is no track to show or play.
        if (mMusicInfo == null) {
            return;
        }
        if (isPlaying) {
            if (mSelectedMusicView.getVisibility() != View.VISIBLE) {
                mSelectedMusicView.setVisibility(View.VISIBLE);
            }
            mTvSelectedMusicName.setText(mMusicInfo.getTitle());
            mTvAuthor.setText(mMusicInfo.getArtist());
            // The cut range covers the whole track: in at 0, out at the duration, a 1000000
            // minimum span, and center dragging disabled.
            mCutMusicView.setMinDuration(1000000L);
            mCutMusicView.setCanTouchCenterMove(false);
            mCutMusicView.setMaxDuration(mMusicInfo.getDuration());
            mCutMusicView.setInPoint(0);
            mCutMusicView.setOutPoint(mMusicInfo.getDuration());
            // Deferred by 100 ms because the panel may have just been made visible and not yet
            // measured, and getWidth can return 0 before layout.
            mCutMusicView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCutMusicView.setCutLayoutWidth(mCutMusicView.getWidth());
                    mCutMusicView.reLayout();
                }
            }, 100);
            // The trim is reset, so re-selecting a track always starts from the full length and
            // any earlier trim is dropped.
            mMusicInfo.setTrimIn(0);
            mMusicInfo.setTrimOut(mMusicInfo.getDuration());
            AudioPlayer.getInstance().setCurrentMusic(mMusicInfo, true);
            AudioPlayer.getInstance().startPlay();
        } else {
            // The stop branch hides the trim panel and halts the player.
            if (mSelectedMusicView.getVisibility() == View.VISIBLE) {
                mSelectedMusicView.setVisibility(View.GONE);
            }
            AudioPlayer.getInstance().stopPlay();
        }
    }

    /**
     * A single-selection list; mSelectedPosition is -1 when no row is selected.
     */
    public class MusicListAdapter extends BaseQuickAdapter<AudioUtil.MusicInfo, BaseViewHolder> {

        private int mSelectedPosition = -1;

        public MusicListAdapter() {
            super(R.layout.yone_item_music);
        }

        public void selected(int position) {
            // An out-of-range position clears the selection and redraws the old row so that its
            // icon reverts.
            if (position < 0 || position >= getData().size()) {
                if (mSelectedPosition >= 0) {
                    notifyItemChanged(mSelectedPosition);
                }
                mSelectedPosition = -1;
                return;
            }

            if (position == mSelectedPosition) {
                mSelectedPosition = -1;
                notifyItemChanged(position);
                return;
            }

            // Switching rows redraws both the old and the new row; each redraw reruns convert,
            // which picks the icon.
            if (mSelectedPosition >= 0) {
                notifyItemChanged(mSelectedPosition);
            }
            mSelectedPosition = position;
            notifyItemChanged(mSelectedPosition);
        }

        public int getSelectedPosition() {
            return mSelectedPosition;
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            BaseViewHolder viewHolder = super.onCreateViewHolder(parent, viewType);
            // Registers the play button so that its taps reach onItemChildClick with the row
            // position.
            viewHolder.addOnClickListener(R.id.ibt_play);
            return viewHolder;
        }

        @Override
        protected void convert(BaseViewHolder helper, AudioUtil.MusicInfo item) {
            // A null or empty title is bound as an empty string, so a recycled holder does not
            // keep an earlier row's text.
            if (TextUtils.isEmpty(item.getTitle())) {
                helper.setText(R.id.tv_music_name, "");
            } else {
                helper.setText(R.id.tv_music_name, item.getTitle());
            }

            if (TextUtils.isEmpty(item.getArtist())) {
                helper.setText(R.id.tv_music_author, "");
            } else {
                helper.setText(R.id.tv_music_author, item.getArtist());
            }
            View playBtn = helper.getView(R.id.ibt_play);
            // Only the selected row shows the pause icon; every other row shows play.
            if (helper.getAdapterPosition() == mSelectedPosition) {
                playBtn.setBackgroundResource(R.mipmap.yone_icon_music_pause);
            } else {
                playBtn.setBackgroundResource(R.mipmap.yone_icon_music_play);
            }
        }
    }
}
