package com.veltatix.myvideo.activity.iview;

import com.veltatix.base.model.IBaseView;
import com.veltatix.engine.bean.MeicamKeyFrame;
import com.veltatix.engine.bean.MeicamVideoClip;
import com.veltatix.myvideo.ui.bean.LineRegionClip;

import java.util.List;

/**
 * What the draft editor's presenter tells its screen.
 */
public interface DraftEditView extends IBaseView {

    /**
     * The region lines under the main track, by kind.
     */
    void onMainTrackLineRegionChange(List<LineRegionClip> captionRegion, List<LineRegionClip> compoundCaptionRegion,
                                     List<LineRegionClip> stickerRegion, List<LineRegionClip> signRegion,
                                     List<LineRegionClip> pipRegion);

    void onAddVideoClip(MeicamVideoClip sourceClip);

    void onAddVideoClip(List<MeicamVideoClip> meicamVideoClips, int fromWhere, long newIndex);

    void onDeleteVideoClip(MeicamVideoClip meicamVideoClip);

    void onReplaceVideoClipFinish(MeicamVideoClip clip);

    void onClipChangedToMainTrack(MeicamVideoClip sourceClip, MeicamVideoClip mainVideoClip);

    void onClipChangedToSubTrack(MeicamVideoClip sourceClip, MeicamVideoClip mainVideoClip);

    /**
     * The cover picture of the draft, or null for none.
     */
    void setCover(String path);

    void updateTransitionByVideoClipDuration(int pos);

    void onAddKeyFrame(MeicamKeyFrame meicamKeyFrame, boolean isMainTrack);

    /**
     * The blank filler at the end of the main track was added, changed or removed.
     *
     * @param fromWhere DraftEditPresenter.ADD_HOLDER, CHANGE_HOLDER or DELETE_HOLDER
     */
    void onCheckTrackResult(MeicamVideoClip sourceClip, int fromWhere);

    /**
     * The transitions beside the main-track clip at this index were removed.
     */
    void onDeleteTransition(int insertIndex);

    void onFreezeFrameComplete(boolean isSuccess, int index, MeicamVideoClip sourceClip, MeicamVideoClip newClip, MeicamVideoClip audioClip);

    void onSmartKeyerProgress(int progress);

    void onSmartKeyerComplete(boolean isSuccess);
}
