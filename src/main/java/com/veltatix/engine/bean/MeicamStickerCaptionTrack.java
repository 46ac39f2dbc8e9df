package com.veltatix.engine.bean;

import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsTimelineAnimatedSticker;
import com.meicam.sdk.NvsTimelineCaption;
import com.meicam.sdk.NvsTimelineCompoundCaption;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A track of captions, compound captions and stickers (the SDK keeps them on the timeline; the
 * track is the project's grouping, its index is the z order). A "sign" track holds the slice
 * marks, which are not drawn on the video.
 */
public class MeicamStickerCaptionTrack extends NvsObject<NvsTimeline> {
    private int index;
    private boolean yoneSign;
    private final List<ClipInfo<?>> clipInfoList = new ArrayList<>();

    public MeicamStickerCaptionTrack(NvsTimeline timeline, int index) {
        super(timeline);
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
        for (ClipInfo<?> clip : clipInfoList) {
            clip.setTrackIndex(index);
            clip.setZValue(index);
        }
    }

    public boolean isYoneSign() {
        return yoneSign;
    }

    public void setYoneSign(boolean yoneSign) {
        this.yoneSign = yoneSign;
    }

    public int getClipCount() {
        return clipInfoList.size();
    }

    /**
     * A copy of the clips in order, so callers may remove clips while walking it.
     */
    @SuppressWarnings("rawtypes")
    public List<ClipInfo> getClipInfoList() {
        return new ArrayList<ClipInfo>(clipInfoList);
    }

    /**
     * The clip at clipIndex, or null.
     */
    public ClipInfo<?> getCaptionStickerClip(int clipIndex) {
        if (clipIndex < 0 || clipIndex >= clipInfoList.size()) {
            return null;
        }
        return clipInfoList.get(clipIndex);
    }

    /**
     * The clip starting at inPoint, or null.
     */
    public ClipInfo<?> getCaptionStickerClip(long inPoint) {
        for (ClipInfo<?> clip : clipInfoList) {
            if (clip.getInPoint() == inPoint) {
                return clip;
            }
        }
        return null;
    }

    /**
     * True when [inPoint, outPoint) meets no clip of this track (except ignore).
     */
    public boolean isFree(long inPoint, long outPoint, ClipInfo<?> ignore) {
        for (ClipInfo<?> clip : clipInfoList) {
            if (clip != ignore && inPoint < clip.getOutPoint() && outPoint > clip.getInPoint()) {
                return false;
            }
        }
        return true;
    }

    private <C extends ClipInfo<?>> C place(C clip) {
        clip.setTrackIndex(index);
        clip.setZValue(index);
        clipInfoList.add(clip);
        reSort();
        return clip;
    }

    public MeicamCaptionClip addNormalCaption(String text, long inPoint, long outPoint) {
        NvsTimeline timeline = getObject();
        if (timeline == null || outPoint <= inPoint) {
            return null;
        }
        NvsTimelineCaption caption = timeline.addCaption(text, inPoint, outPoint - inPoint, null);
        if (caption == null) {
            return null;
        }
        return place(new MeicamCaptionClip(caption, text, inPoint, outPoint));
    }

    public MeicamCaptionClip addModularCaption(String text, long inPoint, long outPoint) {
        NvsTimeline timeline = getObject();
        if (timeline == null || outPoint <= inPoint) {
            return null;
        }
        NvsTimelineCaption caption = timeline.addModularCaption(text, inPoint, outPoint - inPoint);
        if (caption == null) {
            return null;
        }
        return place(new MeicamCaptionClip(caption, text, inPoint, outPoint));
    }

    /**
     * Re-creates a caption of another track on this one, same range and look.
     */
    public MeicamCaptionClip addModularCaption(MeicamCaptionClip clip) {
        if (clip == null) {
            return null;
        }
        MeicamCaptionClip newClip = addModularCaption(clip.getText(), clip.getInPoint(), clip.getOutPoint());
        if (newClip != null) {
            newClip.copyStyle(clip);
        }
        return newClip;
    }

    /**
     * Adds a slice mark (a caption kept only in the model, not drawn).
     */
    public MeicamCaptionClip addSign(String text, long inPoint, long outPoint) {
        if (outPoint <= inPoint) {
            return null;
        }
        MeicamCaptionClip clip = new MeicamCaptionClip(null, text, inPoint, outPoint);
        clip.setCaptionType("sign");
        return place(clip);
    }

    public MeicamCompoundCaptionClip addCompoundCaption(long inPoint, long outPoint, String packageId) {
        NvsTimeline timeline = getObject();
        if (timeline == null || outPoint <= inPoint) {
            return null;
        }
        NvsTimelineCompoundCaption caption = timeline.addCompoundCaption(inPoint, outPoint - inPoint, packageId);
        if (caption == null) {
            return null;
        }
        return place(new MeicamCompoundCaptionClip(caption, packageId, inPoint, outPoint));
    }

    public MeicamCompoundCaptionClip addCompoundCaption(MeicamCompoundCaptionClip clip) {
        if (clip == null) {
            return null;
        }
        return addCompoundCaption(clip.getInPoint(), clip.getOutPoint(), clip.getStyleId());
    }

    /**
     * Adds a sticker: a package id, or with isCustom an image file shown by the package name.
     */
    public MeicamStickerClip addSticker(long inPoint, long outPoint, String packageId, boolean isCustom, String coverImagePath) {
        NvsTimeline timeline = getObject();
        if (timeline == null || outPoint <= inPoint) {
            return null;
        }
        NvsTimelineAnimatedSticker sticker = isCustom
                ? timeline.addCustomAnimatedSticker(inPoint, outPoint - inPoint, packageId, coverImagePath)
                : timeline.addAnimatedSticker(inPoint, outPoint - inPoint, packageId);
        if (sticker == null) {
            return null;
        }
        return place(new MeicamStickerClip(sticker, packageId, isCustom, coverImagePath, inPoint, outPoint));
    }

    public MeicamStickerClip addSticker(MeicamStickerClip clip) {
        if (clip == null) {
            return null;
        }
        return addSticker(clip.getInPoint(), clip.getOutPoint(), clip.getPackageId(), clip.isCustomSticker(), clip.getCoverImagePath());
    }

    /**
     * Re-creates a clip of any kind on this track; without overlap it must fit in free space.
     */
    public ClipInfo<?> addCaptionSticker(ClipInfo<?> clip, boolean overlap) {
        if (clip == null || (!overlap && !isFree(clip.getInPoint(), clip.getOutPoint(), clip))) {
            return null;
        }
        if (clip instanceof MeicamCaptionClip) {
            MeicamCaptionClip caption = (MeicamCaptionClip) clip;
            if (caption.getObject() == null) {
                MeicamCaptionClip sign = addSign(caption.getText(), caption.getInPoint(), caption.getOutPoint());
                if (sign != null) {
                    sign.copyStyle(caption);
                }
                return sign;
            }
            return addModularCaption(caption);
        } else if (clip instanceof MeicamCompoundCaptionClip) {
            return addCompoundCaption((MeicamCompoundCaptionClip) clip);
        } else if (clip instanceof MeicamStickerClip) {
            return addSticker((MeicamStickerClip) clip);
        }
        return null;
    }

    public boolean removeStickerCaptionClip(ClipInfo<?> clip) {
        if (clip == null || !clipInfoList.contains(clip)) {
            return false;
        }
        NvsTimeline timeline = getObject();
        if (timeline != null && clip.getObject() != null) {
            if (clip instanceof MeicamCaptionClip) {
                timeline.removeCaption(((MeicamCaptionClip) clip).getObject());
            } else if (clip instanceof MeicamCompoundCaptionClip) {
                timeline.removeCompoundCaption(((MeicamCompoundCaptionClip) clip).getObject());
            } else if (clip instanceof MeicamStickerClip) {
                timeline.removeAnimatedSticker(((MeicamStickerClip) clip).getObject());
            }
        }
        clipInfoList.remove(clip);
        reSort();
        return true;
    }

    /**
     * isOverlap is the caller's placement mode; removal is the same either way.
     */
    public boolean removeStickerCaptionClip(ClipInfo<?> clip, boolean isOverlap) {
        return removeStickerCaptionClip(clip);
    }

    /**
     * Orders the clips by in point and renumbers them.
     */
    public void reSort() {
        Collections.sort(clipInfoList, (a, b) -> Long.compare(a.getInPoint(), b.getInPoint()));
        for (int i = 0; i < clipInfoList.size(); i++) {
            clipInfoList.get(i).setIndex(i);
        }
    }
}
