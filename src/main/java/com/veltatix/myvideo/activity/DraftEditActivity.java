/*
 * Opens an editor on the single media path passed in the intent, has the presenter build the
 * engine timeline from it, and keeps three views in step: the preview fragment, the main-track
 * thumbnail strip and the secondary track view. mSeekFlag records which source last drove a scroll
 * (playback, the strip or the track view), and that value decides whether onTimeScroll jumps or
 * animates the track view and whether track-view scrolls are passed back to the strip. Engine
 * callbacks for playback position, end of stream and state changes move the strip and the duration
 * label. Trim, move and drag callbacks send the change to the engine or presenter, then rebuild
 * track widths and track data. initView does nothing while the timeline set in initData is null,
 * and the listeners registered in initListener are removed again in onDestroy.
 */
package com.veltatix.myvideo.activity;

import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.veltatix.base.bean.MediaData;
import com.veltatix.base.model.BaseMvpActivity;
import com.veltatix.base.utils.FormatUtils;
import com.veltatix.base.utils.LogUtils;
import com.veltatix.base.utils.ScreenUtils;
import com.veltatix.base.utils.ToastUtils;
import com.veltatix.base.utils.Utils;
import com.veltatix.base.utils.YOneLogger;
import com.veltatix.engine.EditorEngine;
import com.veltatix.engine.EngineCallbackManager;
import com.veltatix.engine.bean.ClipInfo;
import com.veltatix.engine.bean.MeicamAudioClip;
import com.veltatix.engine.bean.MeicamAudioTrack;
import com.veltatix.engine.bean.MeicamCaptionClip;
import com.veltatix.engine.bean.MeicamCompoundCaptionClip;
import com.veltatix.engine.bean.MeicamKeyFrame;
import com.veltatix.engine.bean.MeicamTimeline;
import com.veltatix.engine.bean.MeicamVideoClip;
import com.veltatix.engine.bean.MeicamVideoFx;
import com.veltatix.engine.bean.MeicamVideoTrack;
import com.veltatix.engine.bean.NvsObject;
import com.veltatix.engine.constant.NvsConstants;
import com.veltatix.engine.interf.IKeyFrameProcessor;
import com.veltatix.engine.observer.EngineCallbackObserver;
import com.veltatix.myvideo.R;
import com.veltatix.myvideo.activity.iview.DraftEditView;
import com.veltatix.myvideo.activity.presenter.DraftEditPresenter;
import com.veltatix.myvideo.interfaces.OnMiddleOperationClickListener;
import com.veltatix.myvideo.ui.bean.BaseUIClip;
import com.veltatix.myvideo.ui.bean.ITrackClip;
import com.veltatix.myvideo.ui.bean.KeyFrameInfo;
import com.veltatix.myvideo.ui.bean.LineRegionClip;
import com.veltatix.myvideo.ui.bean.ThumbnailClip;
import com.veltatix.myvideo.ui.trackview.BaseItemView;
import com.veltatix.myvideo.ui.trackview.HandView;
import com.veltatix.myvideo.ui.trackview.TrackViewLayout;
import com.veltatix.myvideo.ui.trackview.impl.OnThumbnailTrimListener;
import com.veltatix.myvideo.ui.trackview.impl.OnTrackClickListener;
import com.veltatix.myvideo.ui.trackview.impl.OperationListener;
import com.veltatix.myvideo.util.PixelPerMicrosecondUtil;
import com.veltatix.myvideo.util.TrackViewDataHelper;
import com.veltatix.myvideo.view.BottomContainer;
import com.veltatix.myvideo.view.MYEditorParentLayout;
import com.veltatix.myvideo.view.MYEditorTimeLine;
import com.veltatix.myvideo.view.MYEditorTimelineTrackView;
import com.veltatix.myvideo.view.MYMiddleOperationView;
import com.veltatix.myvideo.view.TopContainer;
import com.veltatix.player.fragment.VideoFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DraftEditActivity extends BaseMvpActivity<DraftEditPresenter>
        implements TrackViewLayout.OnTrackViewDragListener, EditorEngine.OnTimelineChangeListener, HandView.OnHandChangeListener
        , PixelPerMicrosecondUtil.PixelPerMicrosecondChangeListener, View.OnClickListener, DraftEditView {

    private static final String TAG = "DraftEditActivity";
    /**
     * mSeekFlag holds one of these three values: FLAG_PLAY while playback moves the strip,
     * FLAG_SEQ once the user scrolls the strip, and FLAG_TRACK_VIEW once the user scrolls the
     * track view or an audio clip is copied; FLAG_PLAY is also the first argument given to
     * VideoFragment.create.
     */
    private static final int FLAG_PLAY = 1;
    private static final int FLAG_SEQ = 11;
    private static final int FLAG_TRACK_VIEW = 111;
    /**
     * Starts at FLAG_PLAY, so scroll events that arrive before any user gesture make the track
     * view jump rather than animate.
     */
    private int mSeekFlag = FLAG_PLAY;
    private MYEditorTimeLine mEditTimeline;
    private MYMiddleOperationView mEditOperationView;
    private BottomContainer mBottomViewContainer;
    private MYEditorTimelineTrackView mEditorTrackView;
    private MYEditorParentLayout mEditorParentView;
    private VideoFragment mVideoFragment;
    private EditorEngine mEditorEngine;
    private MeicamTimeline mTimeline;
    private MeicamVideoClip mCurSelectVideoClip;

    /**
     * Replaced on every refreshAudioView call with fresh "audio" track data; audioEditDeleteClip
     * reads an empty map as meaning no audio remains.
     */
    private HashMap<Integer, List<BaseUIClip>> mTrackListHashMap = new HashMap<>();
    /**
     * Kept in a field so onDestroy can remove exactly the listener instance that was registered.
     */
    private EditorEngine.OnTrackChangeListener mOnTrackChangedListener;

    /**
     * 当前正在编辑的字幕特效
     */
    private ClipInfo<?> mCurrSelectedCaptionStickClip = null;
    /**
     * 进行编辑操作之前的时间戳
     */
    private long mBeforeJumpTimelinePosition = -1;
    /**
     * -1 means no pending insertion; onAddThumbnailClick stores the presenter's insert index, and
     * onResume consumes it by skipping one strip reposition and resetting the value to -1.
     */
    private int mInsertVideoClipIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before the base class's onCreate, so the pixel-per-microsecond helper is
        // initialised before anything done there.
        PixelPerMicrosecondUtil.init(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_draft_edit;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // If the "selectPath" extra is absent the path is null, and it is still wrapped in a
        // one-element list and handed to the presenter.
        String path = intent.getStringExtra("selectPath");

        MediaData mediaData = new MediaData().setPath(path);
        ArrayList<MediaData> mediaList = new ArrayList<>();
        mediaList.add(mediaData);
        mPresenter.initEngine(mediaList);
        // Engine and timeline are both taken from the presenter right after initEngine, so the
        // presenter's timeline may be null here, which initView checks.
        mEditorEngine = mPresenter.getEngine();
        mTimeline = mPresenter.getTimeline();
        mEditorEngine.checkBeautyShape();
    }

    @Override
    protected void initView() {
        // With no timeline nothing is looked up and initListener never runs, so no engine or scale
        // listeners get registered.
        if (mTimeline == null) {
            return;
        }
        mEditOperationView = findViewById(R.id.edit_operation_view);
        mEditTimeline = findViewById(R.id.edit_timeline);
        mBottomViewContainer = findViewById(R.id.fl_bottom_container);
        TopContainer topContainer = findViewById(R.id.fl_top_container);
        mEditorTrackView = findViewById(R.id.editor_track_view);
        mEditorParentView = findViewById(R.id.editor_parent_view);
        LinearLayout container = findViewById(R.id.top_operation_bar_layout);
        mEditorTrackView.setTimeline(mTimeline);
        mBottomViewContainer.setFragmentManager(getSupportFragmentManager());
        topContainer.setFragmentManager(getSupportFragmentManager());
        initVideoFragment();
        initEditorTimeline();
        if (mPresenter.checkThemeCaption()) {
            //存在片头主题字幕时按其时长初始化轨道宽度
            mEditorTrackView.initWidth(mTimeline.getDuration(), mEditTimeline.durationToLength(mPresenter.getTitleThemeDuration()));
        }
        int topStatus = ScreenUtils.getStatusBarHeight();
        // Moves the top operation bar below the status bar with 18 extra units of margin; for
        // example, a status bar height of 72 gives a top margin of 90.
        if (topStatus > 0) {
            ConstraintLayout.LayoutParams param = (ConstraintLayout.LayoutParams) container.getLayoutParams();
            param.topMargin = topStatus + 18;
            container.setLayoutParams(param);
        }
        initListener();
    }

    private void initVideoFragment() {
        FragmentManager manager = getSupportFragmentManager();
        mVideoFragment = VideoFragment.create(FLAG_PLAY, NvsConstants.sHdrPreviewMode);
        // commitAllowingStateLoss lets the add go through even if the activity state has already
        // been saved.
        manager.beginTransaction().add(R.id.edit_preview_view, mVideoFragment)
                .commitAllowingStateLoss();
        manager.beginTransaction().show(mVideoFragment);
    }

    private void initListener() {
        mEditOperationView.setOnMiddleOperationClickListener(middleOperationClickListener);
        mEditorParentView.setOnClickListener(this);
        mEditorTrackView.setOnHandChangeListener(this);
        mEditorTrackView.setOnTrackViewScrollListener(trackViewScrollListener);
        mEditorTrackView.setOnTrackViewDragListener(this);
        // The visibility listener only logs the new value.
        mEditorTrackView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                YOneLogger.e(TAG, "onSystemUiVisibilityChange visibility = " + visibility);
            }
        });
        // This listener, the scale listener and the callback observer are removed again in
        // onDestroy.
        mEditorEngine.setOnTimelineChangeListener(DraftEditActivity.this);
        PixelPerMicrosecondUtil.addPixelPerMicrosecondChangeListener(DraftEditActivity.this);
        EngineCallbackManager.get().registerCallbackObserver(mEngineCallbackObserver);
        mEditTimeline.setOnScrollListener(new MYEditorTimeLine.OnScrollListener() {
            @Override
            public void onSeekingTimeline(boolean seekingTimeline) {
                // The boolean is ignored; any strip scroll sets FLAG_SEQ, so the following
                // onTimeScroll calls animate the track view toward the strip's offset.
                mSeekFlag = FLAG_SEQ;
            }

            @Override
            public void onScrollStopped() {

            }
        });
        mEditTimeline.setThumbnailTrimListener(new OnThumbnailTrimListener() {
            // State shared between trim start and trim complete: the clip's original in and out
            // points and its length when the drag began.
            long offset = 0;
            long originOutPoint = 0;
            long originInPoint = 0;

            @Override
            public void onThumbnailTrimStart(ITrackClip clip, boolean isHead) {
                // Records the clip before any change so onThumbnailTrimComplete can work out how
                // much the length changed.
                originOutPoint = clip.getOutPoint();
                originInPoint = clip.getInPoint();
                offset = clip.getOutPoint() - clip.getInPoint();
                // For a video clip the dragged edge is opened to its full range (0 at the head,
                // the original duration at the tail); any other type gets 60 * 1000000, i.e.
                // 60,000,000 microseconds, at either edge.
                long trimInPoint = isHead ? "video".equals(clip.getType()) ? 0 : 60 * 1000000 :
                        "video".equals(clip.getType()) ? clip.getOriginalDuration() : 60 * 1000000;
                mEditorEngine.changeVideoClipTrim(clip.getIndexInTrack(), trimInPoint, isHead);
            }

            @Override
            public void onThumbnailTrim(ITrackClip clip, boolean isHead) {
                // Seeks only while the engine is not in playback, so the preview follows the
                // dragged edge without interrupting playback.
                if (mPresenter.getStreamingEngineState() != NvsStreamingContext.STREAMING_ENGINE_STATE_PLAYBACK) {
                    if (mTimeline == null) {
                        return;
                    }
                    long seekTime;
                    if (isHead) {
                        seekTime = clip.getInPoint() + clip.getTrimIn();
                    } else {
                        // The tail seek lands five microseconds before outPoint, which keeps the
                        // seek time below the clip's end point.
                        seekTime = clip.getOutPoint() - 5;
                    }
                    mVideoFragment.seekTimeline(seekTime, 0);
                }
            }

            @Override
            public void onThumbnailTrimComplete(ITrackClip clip, boolean isHead) {
                // offset turns from the original length into the change in length; for example, a
                // clip that ran 0 to 4,000,000 and now runs 0 to 3,000,000 gives an offset of
                // -1,000,000.
                offset = clip.getOutPoint() - clip.getInPoint() - offset;
                long trimValue;
                if (isHead) {
                    // A head trim passes trimIn for video but trimOut for other types; a tail trim
                    // always passes trimOut.
                    trimValue = "video".equals(clip.getType()) ? clip.getTrimIn() : clip.getTrimOut();
                } else {
                    trimValue = clip.getTrimOut();
                }
                // The timeline is shifted first, using the old out point and the length change,
                // and only then is the final trim value written to the clip.
                mEditorEngine.timelineAddOrSubtract(originOutPoint, offset);
                mEditorEngine.changeVideoClipTrim(clip.getIndexInTrack(), trimValue, isHead);
                mPresenter.checkTrackDuration();
                // The track view width is rebuilt from the new timeline duration with no extra
                // width.
                mEditorTrackView.initWidth(mTimeline.getDuration(), 0);
                // Key frames, the thumbnail, transitions and the sticker track are only refreshed
                // when onSelectedChanged has stored a main-track clip.
                if (mCurSelectVideoClip != null) {
                    mEditorEngine.checkKeyFrame(mCurSelectVideoClip, offset, isHead);
                    mEditTimeline.updateThumbnail(clip, false);
                    mEditTimeline.checkKeyFrameSelected(mPresenter.getTimelineCurrentPosition());
                    mPresenter.updateTransitionByVideoClipDuration(clip.getIndexInTrack());
                    if (mEditorTrackView.isShowTrackView()) {
                        updateStickerTrack();
                    }
                }
            }
        });

        mEditTimeline.setMainTrackClickListener(new OnTrackClickListener() {
            @Override
            public void onAddThumbnailClick() {
                if (Utils.isFastClick()) {
                    return;
                }
                if (mTimeline == null) {
                    return;
                }
                // Rapid repeated taps are dropped by the fast-click check before the index is
                // stored.
                mInsertVideoClipIndex=mPresenter.getInsertVideoClipIndex();
            }

            @Override
            public void toggleOriginalVoice(boolean open) {
                //切换主轨原声
                mEditorEngine.toggleOriginalVoice(0,open,true);
                mEditTimeline.setMainTrackList(mPresenter.getMainTrackThumbnailList());
            }

            @Override
            public void onPipIconClick(int clickIndex, long operationDuration) {

            }

            @Override
            public void onThumbnailClick(ITrackClip clip, boolean isSelected, boolean isMainTrack) {

            }

            @Override
            public void onThumbnailTailClick(int clickTrackIndex, ThumbnailClip.TailInfo tailInfo) {

            }
        });

        mEditTimeline.setOperationListener(new OperationListener() {

            @Override
            public boolean onThumbnailMove(int fromIndex, int toIndex) {
                LogUtils.d("Move clip from=" + fromIndex + ",to=" + toIndex);
                // Transitions are refreshed at the gap the clip left and on both sides of its new
                // slot; moving 2 to 5 refreshes 1, 5 and 4, and moving 5 to 2 refreshes 5, 2 and
                // 1.
                boolean result = mPresenter.dealWithVideoClipMove(fromIndex, toIndex);
                if (fromIndex > toIndex) {
                    mPresenter.updateTransitionByVideoClipDuration(fromIndex);
                }else{
                    mPresenter.updateTransitionByVideoClipDuration(fromIndex -1);
                }
                mPresenter.updateTransitionByVideoClipDuration(toIndex);
                mPresenter.updateTransitionByVideoClipDuration(toIndex -1);
                if (mEditorTrackView.isShowTrackView()) {
                    updateStickerTrack();
                }
                return result;
            }

            @Override
            public void onSelectedChanged(ITrackClip trackClip) {
                LogUtils.d("onSelectedChanged");
                // A null trackClip still looks up clip 0 of track 0, so the kept selection can
                // switch to the first main clip even on deselection.
                int index = trackClip != null ? trackClip.getIndexInTrack() : 0;
                MeicamVideoClip clip = mEditorEngine.getVideoClip(0, index);
                if (clip != null) {
                    mCurSelectVideoClip = clip;
                }
                // Passes the kept selection even when the lookup above returned null; its box
                // shows only while a clip is selected (a second tap on it deselects it).
                mVideoFragment.updateTransformFx(mCurSelectVideoClip, trackClip != null);
            }

            @Override
            public void onTimeScroll(long timelinePosition, boolean fromUser, int scrollX, int scrollY) {
                // A position at or past the end is pulled back to 4000 microseconds before the
                // end; with a duration of 10,000,000 the seek goes to 9,996,000.
                if (mTimeline != null && timelinePosition >= mTimeline.getDuration()) {
                    timelinePosition = mTimeline.getDuration() - 4000;
                }
                // While playing, only a user scroll stops the engine and seeks; a scroll produced
                // by playback itself leaves the engine running.
                if (!mEditorEngine.isPlaying()) {
                    mVideoFragment.seekTimeline(timelinePosition, 0);
                } else {
                    if (fromUser) {
                        mVideoFragment.stopEngine();
                        mVideoFragment.seekTimeline(timelinePosition, 0);
                    }
                }

                // FLAG_SEQ animates the track view, FLAG_PLAY jumps it, and FLAG_TRACK_VIEW
                // animates only when the offset differs from where the track view already is.
                if (mSeekFlag == FLAG_SEQ) {
                    mEditorTrackView.smoothScrollToByMainTrack(scrollX);
                } else if (mSeekFlag == FLAG_PLAY) {
                    mEditorTrackView.scrollToByMainTrack(scrollX);
                } else {
                    if (scrollX != mEditorTrackView.getHorizontalScrollX()) {
                        mEditorTrackView.smoothScrollToByMainTrack(scrollX);
                    }
                }
                mEditOperationView.setDurationText(FormatUtils.microsecond2Time(timelinePosition) + "/" +
                        FormatUtils.microsecond2Time(mTimeline.getDuration()));
                // When nothing is selected on the strip but a track-view item is, its key frame
                // marker is checked if the position lies within the item's in and out points, both
                // ends included.
                if (mEditTimeline.getMainSelectedClip() == null && mEditorTrackView.hasDragView()) {
                    BaseItemView itemView = mEditorTrackView.getDragView();
                    BaseUIClip baseUIClip = itemView.getBaseUIClip();
                    if (baseUIClip != null && timelinePosition >= baseUIClip.getInPoint() && timelinePosition <= baseUIClip.getOutPoint()) {
                        itemView.checkKeyFrame(timelinePosition);
                    }
                    mVideoFragment.checkOperationBoxVisible();
                    mVideoFragment.checkVideoClipOperationBoxVisible();
                }
                // While a title theme is being added, the operation box stays hidden whatever the
                // position.
                if (mPresenter.isAddTitleTheme()) {
                    mVideoFragment.hideOperationBox();
                }
                mBottomViewContainer.getShowView();
            }
        });

        mVideoFragment.setTouchEventListener(new VideoFragment.TouchEventListener() {
            @Override
            public void onLiveWindowClick(int editMode) {
                if (trackViewScrollListener != null) {
                    trackViewScrollListener.clickOutSide();
                }
            }

            @Override
            public void onClickBoxOutside(int editMode) {
                mEditorTrackView.clickOutSide();
                if (trackViewScrollListener != null) {
                    trackViewScrollListener.clickOutSide();
                }
            }

            @Override
            public void onClickBox(int index, int trackType) {
                //组合字幕
                if (trackType == 5) {
                    // Only a compound caption being edited in the preview, and also stored as the
                    // selected caption clip, gets its selected item index changed.
                    if (!(mVideoFragment.getEditFx() instanceof MeicamCompoundCaptionClip)) {
                        LogUtils.e("the edit fx is not NvsTrackCompoundCaption");
                        return;
                    }
                    MeicamCompoundCaptionClip compoundCaption = (MeicamCompoundCaptionClip) mVideoFragment.getEditFx();
                    int captionCount = compoundCaption.getCaptionItemCount();
                    if (index >= 0 && index < captionCount) {
                        if (!(mCurrSelectedCaptionStickClip instanceof MeicamCompoundCaptionClip)) {
                            return;
                        }
                        MeicamCompoundCaptionClip stickClip = (MeicamCompoundCaptionClip) mCurrSelectedCaptionStickClip;
                        stickClip.setItemSelectedIndex(index);
                    } else {
                        LogUtils.e("the NvsTrackCompoundCaption is error!" + " captionIndex: "
                                + index + "  captionCount: " + captionCount);
                    }
                }
            }

            @Override
            public void onDoubleClickBox(int rawIndex, int type) {
                // Only type 0 with a visible operation box leads to showCaptionView.
                if (type == 0) {
                    if (mVideoFragment.operationBoxIsVisible()) {
                        showCaptionView();
                    }
                }
            }

            @Override
            public void onTouchBoxUp(PointF pointF, int editMode, boolean isEdited) {
                super.onTouchBoxUp(pointF, editMode, isEdited);
            }
        });

        //选中字幕特效/贴纸/画中画
        mVideoFragment.setFxEditListener(new VideoFragment.FxEditListener() {

            @Override
            public void onCheckSelected(PointF pointF, boolean isDoubleClick) {
                YOneLogger.e("YoneTag", "----------onCheckSelected:" + pointF + "----x:" + pointF.x + "-----y:" + pointF.y);
                // Single taps are ignored; only a double tap starts the hit test.
                if (!isDoubleClick) {
                    return;
                }
                MeicamVideoTrack meicamVideoTrack;
                //从最上层的视频轨道开始查找当前位置的片段
                for (int i = mTimeline.videoTrackCount() - 1; i >= 0; i--) {
                    meicamVideoTrack = mTimeline.getVideoTrack(i);
                    if (meicamVideoTrack == null) {
                        continue;
                    }
                    MeicamVideoClip meicamVideoClip = meicamVideoTrack.getClipByTimelinePosition(mPresenter.getTimelineCurrentPosition());
                    if (meicamVideoClip == null) {
                        continue;
                    }

                    // Each candidate clip is set as the transform target before the hit test,
                    // because the inside check measures against the current operation box; if
                    // nothing matches, the last clip checked stays set.
                    mVideoFragment.updateTransformFx(meicamVideoClip, true);
                    boolean inside = mVideoFragment.insideVideoClipOperationBox((int) pointF.x, (int) pointF.y);
                    // The loop stops at the first hit only while the picture-in-picture track view
                    // is shown; otherwise every track is checked.
                    if (mEditorTrackView.isShowPipTrackView() && inside) {
                        // Video track 0 is shown on the strip, so it opens the span view there;
                        // track i above it maps to track-view row i - 1.
                        if (meicamVideoTrack.getIndex() == 0) {
                            mEditTimeline.showSpanView(mPresenter.getTimelineCurrentPosition(), true);
                        } else {
                            mEditorTrackView.setSelect(meicamVideoTrack.getIndex() - 1, meicamVideoClip.getInPoint());
                        }
                        break;
                    }
                }
            }

            @Override
            public void onChanged(int editMode, int index) {
            }

            @Override
            public void onDelete(int rawIndex) {
            }

            @Override
            public void onFxEditEnd(int trackType) {
                // For types 0 and 1 the edited fx is cast to a key frame processor and updated
                // with the key frame info of the selected track-view item, always with isMainTrack
                // false.
                if (trackType == 0 || trackType == 1) {
                    NvsObject clip = mVideoFragment.getEditFx();
                    if (clip != null) {
                        ClipInfo clipInfo = (ClipInfo<?>) clip;
                        BaseItemView itemView = mEditorTrackView.getDragView();
                        if (null != itemView) {
                            KeyFrameInfo selectPointList = itemView.getBaseUIClip().getKeyFrameInfo();
                            mPresenter.updateOrAddKeyFrame((IKeyFrameProcessor) clipInfo, selectPointList, mVideoFragment, false);
                        }
                    }
                    return;
                }
                if (trackType == 6) {
                    //属性特效关键帧
                    if (mCurSelectVideoClip != null) {
                        MeicamVideoFx videoFx = mCurSelectVideoClip.findPropertyVideoFx();
                        // Property key frames are only updated when the effect already has at
                        // least one key frame.
                        if (videoFx != null && videoFx.keyFrameProcessor().getKeyFrameCount() > 0) {
                            BaseUIClip baseUIClip = null;
                            KeyFrameInfo selectPointList = null;
                            ITrackClip tarckClip = mEditTimeline.getMainSelectedClip();
                            // Key frame info comes from the strip selection when there is one,
                            // otherwise from the selected track-view item, and isMainTrack records
                            // which source was used.
                            if (tarckClip != null) {
                                selectPointList = tarckClip.getKeyFrameInfo();
                            } else if (mEditorTrackView.getDragView() != null) {
                                baseUIClip = mEditorTrackView.getDragView().getBaseUIClip();
                                if (baseUIClip != null) {
                                    selectPointList = baseUIClip.getKeyFrameInfo();
                                }
                            }
                            boolean isMainTrack = tarckClip != null;
                            mPresenter.updateOrAddKeyFrame(videoFx, selectPointList, mVideoFragment, isMainTrack);
                        }
                    }
                    return;
                }
                if (trackType == 7) {
                    //遮罩
                    MeicamVideoFx maskFx = EditorEngine.getInstance().getMaskTargetFx(mCurSelectVideoClip);
                    // Mask key frames are counted under the "Mask Region Info" key and updated
                    // only when at least one exists, using the same strip-then-track-view source
                    // rule.
                    if (null != maskFx && maskFx.keyFrameProcessor().getKeyFrameCount("Mask Region Info") > 0) {
                        BaseUIClip baseUIClip = null;
                        KeyFrameInfo selectPointList = null;
                        ITrackClip tarckClip = mEditTimeline.getMainSelectedClip();
                        if (tarckClip != null) {
                            selectPointList = tarckClip.getKeyFrameInfo();
                        } else if (mEditorTrackView.getDragView() != null) {
                            baseUIClip = mEditorTrackView.getDragView().getBaseUIClip();
                            if (baseUIClip != null) {
                                selectPointList = baseUIClip.getKeyFrameInfo();
                            }
                        }
                        boolean isMainTrack = tarckClip != null;
                        mPresenter.updateOrAddKeyFrame(maskFx, selectPointList, mVideoFragment, isMainTrack);
                    }
                }
            }

            @Override
            public void onTranslate(NvsObject<?> clip, PointF newTrans, PointF moveValueTrans, int trackType) {
            }

            @Override
            public void onRotationAndScale(NvsObject<?> clip, int trackType) {
            }
        });
        // The assignment also stores the listener in mOnTrackChangedListener for removal in
        // onDestroy.
        mEditorEngine.setOnTrackChangeListener(mOnTrackChangedListener = new EditorEngine.OnTrackChangeListener() {
            @Override
            public void audioEditCutClip(MeicamAudioTrack audioTrack, long newPoint) {
                // Audio data is rebuilt before selection so the selected track and point refer to
                // the new layout.
                refreshAudioView();
                if (audioTrack != null) {
                    mEditorTrackView.setSelect(audioTrack.getIndex(), newPoint);
                }
            }

            @Override
            public void audioEditDeleteClip(boolean deleteResult) {
                //音轨全部删除后恢复主题音量
                if (deleteResult) {
                    refreshAudioView();
                    // The map was just refreshed, so an empty one means no audio track data
                    // remains.
                    if (mTrackListHashMap.size() == 0) {
                        mTimeline.restoreThemeVolume();
                    }
                }
                // Track duration is rechecked whether or not the delete succeeded.
                mPresenter.checkTrackDuration();
            }

            @Override
            public void audioEditCopyClip(long inPoint, MeicamAudioClip copyResult, MeicamAudioTrack audioTrack) {
                if (copyResult != null) {
                    refreshAudioView();
                    if (audioTrack != null) {
                        mEditorTrackView.setSelect(audioTrack.getIndex(), inPoint);
                    }
                    // After a copy the flag becomes FLAG_TRACK_VIEW, so the next onTimeScroll
                    // animates the track view only if its offset differs.
                    mSeekFlag = FLAG_TRACK_VIEW;
                }
                mPresenter.checkTrackDuration();
            }
        });
    }

    private final EngineCallbackObserver mEngineCallbackObserver = new EngineCallbackObserver() {

        @Override
        public boolean isActive() {
            // The observer reports itself active in every lifecycle state except DESTROYED.
            return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
        }

        @Override
        public void onStreamingEngineStateChanged(int state) {
            boolean isPlaying;
            if (state == NvsStreamingContext.STREAMING_ENGINE_STATE_PLAYBACK) {
                isPlaying = true;
            } else {
                isPlaying = false;
            }
            if (isPlaying) {
                // During playback the flag returns to FLAG_PLAY so position ticks make the track
                // view jump; on stop, the operation boxes are rechecked only when a track-view
                // item is selected.
                mSeekFlag = FLAG_PLAY;
            } else {
                if (mEditorTrackView.hasDragView()) {
                    mVideoFragment.checkOperationBoxVisible();
                    mVideoFragment.checkVideoClipOperationBoxVisible();
                }
            }
            mEditOperationView.updateViewState(isPlaying);
        }

        @Override
        public void onPlaybackEOF(NvsTimeline timeline) {
            // Both attachments are read from the timeline: a Long "reset_play_point" seeks the
            // engine and strip there, and a Long start and end pair then restarts playback over
            // that range.
            Object resetObject = timeline.getAttachment("reset_play_point");
            if (resetObject instanceof Long) {
                long resetPoint = (long) resetObject;
                mEditorEngine.seekTimeline(resetPoint, 0);
                seekViewOnPlay(resetPoint);
            }
            Object loopPlayStartPoint = timeline.getAttachment("loop_play_point_start");
            Object loopPlayEndPoint = timeline.getAttachment("loop_play_point_end");
            if (loopPlayStartPoint instanceof Long && loopPlayEndPoint instanceof Long) {
                long start = (long) loopPlayStartPoint;
                long end = (long) loopPlayEndPoint;
                mEditorEngine.playVideo(start, end);
            }
        }

        @Override
        public void onPlaybackStopped(NvsTimeline timeline) {

        }

        @Override
        public void onPlaybackTimelinePosition(NvsTimeline timeline, long timeStamp) {
            // The duration label is updated on every position tick before the strip is moved.
            mEditOperationView.setDurationText(FormatUtils.microsecond2Time(timeStamp) + "/" +
                    FormatUtils.microsecond2Time(mTimeline.getDuration()));
            if (mEditTimeline == null) {
                return;
            }
            if (mTimeline == null) {
                return;
            }
            seekViewOnPlay(timeStamp);
        }
    };

    OnMiddleOperationClickListener middleOperationClickListener = new OnMiddleOperationClickListener() {
        @Override
        public void onPlayEventCallback(boolean isPlaying) {
            LogUtils.d("----onPlayEventCallback" + "isPlaying: " + isPlaying + "  currentPosition :" + mEditorEngine.getCurrentTimelinePosition() + "  mTimeline.getDuration() :" + mTimeline.getDuration());
            // isPlaying is the current state, so a tap while playing stops the engine; otherwise
            // playback runs from the current position to the end of the timeline.
            if (isPlaying) {
                mVideoFragment.stopEngine();
            } else {
                mVideoFragment.playVideo(mEditorEngine.getCurrentTimelinePosition(), mTimeline.getDuration(), 0);
            }
        }
    };

    TrackViewLayout.OnTrackViewScrollListener trackViewScrollListener = new TrackViewLayout.OnTrackViewScrollListener() {
        @Override
        public void scrollX(int scrollX, int oldScrollX, boolean byCode) {
            //仅在用户拖动轨道视图时联动时间线
            if (!byCode && mSeekFlag == FLAG_TRACK_VIEW) {
                mEditTimeline.smoothScrollToFromUser(scrollX);
            }
        }

        @Override
        public void startScroll() {
            // Setting FLAG_TRACK_VIEW here is what lets later scrollX calls drive the strip;
            // playback is stopped before the drag continues.
            mSeekFlag = FLAG_TRACK_VIEW;
            if (mEditorEngine.isPlaying()) {
                mEditorEngine.stop();
            }
        }

        @Override
        public void longClick(BaseUIClip clip) {
        }

        @Override
        public void clickOutSide() {
            LogUtils.d("clickOutSide");
            // Clears the transform target, hides the strip's span view and hides the operation
            // box; live window clicks, clicks outside the box and long clicks all end here.
            mVideoFragment.updateTransformFx(null);
            mEditTimeline.notShowSpanView();
            mVideoFragment.hideOperationBox();
        }

        @Override
        public void onTrackViewLongClick(BaseUIClip clip) {
            // A long click on a null clip or a clip with an empty type does nothing; any other
            // acts like a click outside.
            if (clip == null) {
                return;
            }
            if (TextUtils.isEmpty(clip.getType())) {
                return;
            }
            clickOutSide();
        }
    };

    /**
     * 定位当前滑动时间线的位置
     *
     * @param timelineCurrentPosition 时间线位置
     */
    private void seekViewOnPlay(long timelineCurrentPosition) {
        if (mTimeline == null) {
            return;
        }
        // Only the strip is moved and the label rewritten; the engine is not seeked here, so
        // callers seek it themselves where needed.
        mEditTimeline.scrollTo(timelineCurrentPosition);
        mEditOperationView.setDurationText(FormatUtils.microsecond2Time(timelineCurrentPosition) + "/" +
                FormatUtils.microsecond2Time(mTimeline.getDuration()));
    }

    /**
     * 刷新音频界面
     */
    private void refreshAudioView() {
        if (mTimeline == null) {
            LogUtils.e("mTimeline == null");
            return;
        }
        if (mEditorTrackView == null) {
            LogUtils.e("mEditorTrackView == null");
            return;
        }
        // The map field is replaced, not merged, so it always reflects the latest "audio" track
        // data.
        mTrackListHashMap = TrackViewDataHelper.getInstance().getTrackData("audio");
        mEditorTrackView.setTrackViewLayoutData(mTrackListHashMap, mTimeline.getDuration(), "audio");
    }

    private void showCaptionView() {
        if (mVideoFragment.getEditFx() instanceof MeicamCaptionClip) {
            MeicamCaptionClip captionFx = (MeicamCaptionClip) mVideoFragment.getEditFx();
            if (null != captionFx) {
                captionFx.getText();
            }
        }
        if (mEditorTrackView.getDragView() != null) {
            mEditorTrackView.getDragView().getKeyFrameSelectedPoint();
        }
    }

    /**
     * 更新贴纸轨道信息和时间线显示
     */
    private void updateStickerTrack() {
        // Rebuilds the track view with "caption" data and the current timeline duration; trim and
        // move callbacks call it only while the track view is shown.
        mEditorTrackView.setData(TrackViewDataHelper.getInstance().getTrackData("caption"), mEditorEngine.getCurrentTimeline().getDuration(), "caption");
    }

    @Override
    protected void onResume() {
        super.onResume();
        //仅在预览界面不为空的时候更新界面和时间线
        try {
            if (mVideoFragment != null) {
                // A saved position of 0 or more takes priority; a negative one means the engine's
                // current position is used.
                long timelinePosition = mBeforeJumpTimelinePosition;
                if (timelinePosition < 0) {
                    timelinePosition = mEditorEngine.getCurrentTimelinePosition();
                }
                // The timeline is connected to the live window before the seek is issued.
                mVideoFragment.connectTimelineWithLiveWindow();
                mEditorEngine.seekTimeline(timelinePosition, 0);
                // When an insertion index is pending, the strip is left alone once and the index
                // is cleared.
                if (-1 == mInsertVideoClipIndex) {
                    seekViewOnPlay(timelinePosition);
                }else{
                    mInsertVideoClipIndex =-1;
                }
            }
        } catch (Exception e) {
            // Any exception during resume is logged and swallowed, so the activity still resumes.
            LogUtils.e(e);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every observer and listener registered in initListener is removed before the engine is
        // cleared; removeAllListener drops every scale listener, not only this activity's.
        EngineCallbackManager.get().unregisterCallbackObserver(mEngineCallbackObserver);
        mEditorEngine.removeOnTimelineChangeListener(this);
        mEditorEngine.removeOnTrackChangeListener(mOnTrackChangedListener);
        mEditorEngine.clear();
        PixelPerMicrosecondUtil.resetScale();
        PixelPerMicrosecondUtil.removeAllListener();
    }

    @Override
    public Object dragEnd(BaseUIClip clip, int trackIndex, long inPoint, boolean needAddTrack) {
        // A null clip returns null with no other effect.
        if (null == clip) {
            return null;
        }
        LogUtils.d("dragEnd: beforeTrackIndex: " + clip.getTrackIndex() + " beforeInPoint: " +
                clip.getInPoint() + " newTrackIndex: " + trackIndex + " newInPoint: " + inPoint);
        int trackType = -1;
        String type = clip.getType();
        int fxTrackIndex = clip.getTrackIndex();
        if ("caption".equals(type)) {
            trackType = LineRegionClip.REGION_TYPE_CAPTION;
        } else if ("compound_caption".equals(type)) {
            trackType = LineRegionClip.REGION_TYPE_COMPOUND_CAPTION;
        } else if ("sticker".equals(type)) {
            trackType = LineRegionClip.REGION_TYPE_STICKER;
        } else if ("video".equals(type) || "image".equals(type)) {
            trackType = LineRegionClip.REGION_TYPE_PIP;
            fxTrackIndex += 1;
        }
        LineRegionClip lineRegionClip = mEditTimeline.findRegionClip(trackType, fxTrackIndex, clip.getInPoint());
        if (lineRegionClip != null) {
            // Every type stores the new track index one higher; a clip trimmed 1,000,000 to
            // 3,000,000 and dropped at 5,000,000 gets an out point of 7,000,000.
            lineRegionClip.setTrackIndex(trackIndex + 1);
            lineRegionClip.setInPoint(inPoint);
            long outPoint = clip.getTrimOut() - clip.getTrimIn() + inPoint;
            lineRegionClip.setOutPoint(outPoint);
        }
        // The presenter applies the move to the timeline, and its result is what this method
        // returns.
        Object object = mPresenter.dealWidthTrackDragEnd(type, clip, inPoint, trackIndex, mTimeline);
        mPresenter.checkTrackDuration();
        // Audio is rebuilt through refreshAudioView; video and image drags cannot add a track;
        // other types can, and add one when needAddTrack is set.
        if ("audio".equals(clip.getType())) {
            refreshAudioView();
        } else if ("video".equals(type) || "image".equals(type) || "audio".equals(clip.getType())) {
            mEditorTrackView.setCanIncreaseTrackCount(false);
        } else {
            mEditorTrackView.setCanIncreaseTrackCount(true);
            //是否需要增加轨道
            if (needAddTrack) {
                mEditorTrackView.increaseMaxTrackCount();
            }
        }
        if (!"audio".equals(clip.getType())) {
            mEditorTrackView.setData(TrackViewDataHelper.getInstance().getTrackData(clip.getType()), mEditorEngine.getCurrentTimeline().getDuration(), clip.getType());
        }
        // Every completed drag ends with the engine seeked back to position 0.
        mEditorEngine.seekTimeline(0);
        return object;
    }

    @Override
    public void onUnselectedClip() {
        // Clearing this makes onClickBox ignore compound caption item taps until a new caption is
        // selected.
        mCurrSelectedCaptionStickClip = null;
    }


    @Override
    public void onTimelineChanged(MeicamTimeline newTimeline, boolean isOpen) {
    }

    @Override
    public void onPixelPerMicrosecondChange(double pixelPerMicrosecond, float scale) {
        // A zoom change seeks the engine to 0, then moves the strip to the position the engine
        // reports.
        mEditorEngine.seekTimeline(0);
        seekViewOnPlay(mEditorEngine.getCurrentTimelinePosition());
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onNeedTrackSelectChanged(int track, long inPoint) {
        // Selection requests are ignored until the track view has been looked up.
        if (mEditorTrackView != null) {
            mEditorTrackView.setSelect(track, inPoint);
        }
    }

    @Override
    public void onMainTrackLineRegionChange(List<LineRegionClip> captionRegion, List<LineRegionClip> compoundCaptionRegion, List<LineRegionClip> stickerRegion, List<LineRegionClip> signRegion, List<LineRegionClip> pipRegion) {
        // All five region lists are set first, then updateEffectRegion is called once to apply
        // them.
        mEditTimeline.setCaptionRegion(captionRegion);
        mEditTimeline.setCompoundCaptionRegion(compoundCaptionRegion);
        mEditTimeline.setStickerRegion(stickerRegion);
        mEditTimeline.setSignRegion(signRegion);
        mEditTimeline.setPipRegion(pipRegion);
        mEditTimeline.updateEffectRegion();
    }


    @Override
    public void refreshEditorTimelineView(int scrollTimelinePosition) {

    }

    @Override
    public void onTips(int code) {
        // Shows the same unusable-space message whatever code is passed.
        ToastUtils.showShort(R.string.unusable_space);
        YOneLogger.e("YoneTag", "---onTips:----unusable_space");
    }

    @Override
    public void onAddVideoClip(MeicamVideoClip sourceClip) {

    }

    @Override
    public void onAddVideoClip(List<MeicamVideoClip> meicamVideoClips, int fromWhere, long newIndex) {

    }

    @Override
    public void onDeleteVideoClip(MeicamVideoClip meicamVideoClip) {

    }

    @Override
    public void onReplaceVideoClipFinish(MeicamVideoClip clip) {

    }

    @Override
    public void onClipChangedToMainTrack(MeicamVideoClip sourceClip, MeicamVideoClip mainVideoClip) {

    }

    @Override
    public void onClipChangedToSubTrack(MeicamVideoClip sourceClip, MeicamVideoClip mainVideoClip) {

    }

    @Override
    public void onAddStickerCaptionPicFx(Object clip, int trackType) {

    }

    @Override
    public void setCover(String path) {

    }

    @Override
    public void updateTransitionByVideoClipDuration(int pos) {

    }

    @Override
    public void handUp(BaseUIClip clip, long inPoint, boolean isLeft) {
    }

    @Override
    public void onAddKeyFrame(MeicamKeyFrame meicamKeyFrame, boolean isMainTrack) {

    }

    @Override
    public void onCheckTrackResult(MeicamVideoClip sourceClip, int fromWhere) {

    }

    @Override
    public void onDeleteTransition(int insertIndex) {

    }

    @Override
    public void leftHandChange(int trackIndex, long inPoint, BaseUIClip baseUIClip) {
        // Both handle callbacks refresh the selected view, passing true for the left handle and
        // false for the right.
        mEditorTrackView.refreshSelectView(baseUIClip, true);
    }

    @Override
    public void rightHandChange(int trackIndex, long inPoint, BaseUIClip baseUIClip) {
        mEditorTrackView.refreshSelectView(baseUIClip, false);
    }

    @Override
    public void onFreezeFrameComplete(boolean isSuccess, int index, MeicamVideoClip sourceClip, MeicamVideoClip newClip, MeicamVideoClip audioClip) {
    }

    @Override
    public void dragToEnd(boolean toEnd) {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onSmartKeyerProgress(int progress) {
    }

    @Override
    public void onSmartKeyerComplete(boolean isSuccess) {
    }


    @Override
    public void onSelectClip(BaseUIClip baseUIClip) {
    }

    private void initEditorTimeline() {
        // Builds the strip from the presenter's thumbnails, requests the cover and main-track
        // regions, then sizes the strip and the track view to the timeline duration with no extra
        // width.
        mEditTimeline.setMainTrackList(mPresenter.getMainTrackThumbnailList());
        mPresenter.getCover();
        mEditTimeline.setOperationDuration(mTimeline.getDuration());
        mPresenter.getMainTrackLineRegion();
        mEditorTrackView.initWidth(mTimeline.getDuration(), 0);
    }
}
