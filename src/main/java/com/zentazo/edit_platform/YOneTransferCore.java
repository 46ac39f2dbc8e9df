/*
 * Holds the editing state for one source video: the folder its files go under, the working speech
 * (TTS) slice sign, caption bookkeeping, text styles, roles, music, speaker and picture-in-picture
 * records. The constructor derives rootPath from the URL and creates every helper, and the inner
 * non-static classes read that shared state, such as rootPath and dateFormat. Each speech slice
 * reports its status through IStatusSyncCallback to its YOneSliceSign, which folds all reports
 * into one sign status. YoneSupply builds chains of chunks and captions that split, stretch or
 * speed up the main video track, place TTS audio and add caption clips, and those clips are
 * registered in YoneTxtSign.
 */
package com.zentazo.edit_platform;

import android.graphics.PointF;
import android.text.TextUtils;

import com.meicam.sdk.NvsStreamingContext;
import com.veltatix.base.utils.FileUtils;
import com.veltatix.base.utils.StringUtils;
import com.veltatix.base.utils.Utils;
import com.veltatix.base.utils.YOneLogger;
import com.veltatix.engine.asset.AssetsManager;
import com.veltatix.engine.asset.bean.AssetInfo;
import com.veltatix.engine.bean.MeicamCaptionClip;
import com.veltatix.engine.bean.MeicamTimelineVideoFxClip;
import com.veltatix.engine.util.PathUtils;
import com.zentazo.edit_platform.env.YoneCharLimitRule;
import com.zentazo.edit_platform.tts.TtsActor;
import com.zentazo.edit_platform.util.AudioUtil;
import com.zentazo.edit_platform.vo.ResSubtitleCharLimitVo;
import com.zentazo.edit_platform.vo.HotNewsVO;
import com.zentazo.edit_platform.vo.ResYoneEffectCofig;
import com.zentazo.edit_platform.vo.VideoPlusSplitVO;
import com.veltatix.engine.bean.MeicamVideoClip;
import com.veltatix.engine.bean.MeicamVideoTrack;
import com.veltatix.engine.command.VideoClipCommand;
import com.veltatix.engine.command.VideoTrackCommand;
import com.veltatix.engine.command.AudioTrackCommand;
import com.veltatix.engine.bean.MeicamAudioClip;
import com.veltatix.engine.bean.MeicamAudioTrack;
import com.veltatix.engine.bean.CommonData;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * ojbect: 最新迭代编辑容器
 */
public class YOneTransferCore {
    //作品标题
    private String createTitle;

    public String getSerializationID() {
        // Set once in the constructor from a random UUID followed by the creation time in ms, so
        // it differs for every instance even when the URL is the same; getEventVideoID and
        // getPreAudioPath build on it.
        return serializationID;
    }

    public String getCreateTitle() {
        return createTitle;
    }

    public void setCreateTitle(String createTitle) {
        this.createTitle = createTitle;
    }

    public String getDraftUid() {
        return draftUid;
    }

    public void setDraftUid(String draftUid) {
        this.draftUid = draftUid;
    }

    /**
     * Null or empty until a draft id is set with setDraftUid or loadDraft; isDraft and
     * getEventVideoID test it.
     */
    private String draftUid;
    /**
     * One speaker settings object per core, made in the constructor; YoneSupplyChunk.handleVolume
     * reads its volume through the editor context when it places TTS audio.
     */
    private final YoneSpeaker speakerInfo;

    public boolean isDraft(){
        return draftUid != null && !draftUid.isEmpty();
    }

    public void loadDraft(String _draftUid, YOneSliceSign _sliceSign, ResYoneEffectCofig effectConfig) {
        draftUid = _draftUid;
        // The order matters: the restored sign replaces the working one first, and its loadDraft
        // then gives each restored slice a new status callback, so their status changes reach
        // updateSignStatus again.
        mSliceSign = _sliceSign;
        mSliceSign.loadDraft();
        mEffectConfig = effectConfig;
    }

    public class YoneSpeaker {
        TtsActor actor;
        int actorIndex;
        /**
         * Default volume for placed TTS audio; handleVolume passes it through
         * CommonData.getVolumnSize before it sets it on the audio clip.
         */
        int speakerVolumn = 48;
        public TtsActor getActor() {
            return actor;
        }

        public void setActor(TtsActor ttsActor) {
            actor = ttsActor;
        }

        public int getActorIndex() {
            return actorIndex;
        }

        public void setActorIndex(int actorIndex) {
            this.actorIndex = actorIndex;
        }

        public int getSpeakerVolumn() {
            return speakerVolumn;
        }

        public void setSpeakerVolumn(int speakerVolumn) {
            this.speakerVolumn = speakerVolumn;
        }

        /**
         * Starts true; only callers of setReset change it.
         */
        boolean isReset = true;

        public boolean isReset() {
            return isReset;
        }

        public void setReset(boolean reset) {
            isReset = reset;
        }
    }

    /**
     * Null until loadDraft or setEffectConfig gives it a value.
     */
    private ResYoneEffectCofig mEffectConfig;
    public class YOneAIOptConfig {
        public YOneAIOptConfig() {
        }

        /**
         * Each option below starts at 1, except frameByFrame at 0 and autoCaption at -1.
         */
        public int speed = 1;
        public int sweep = 1;
        public int frame = 1;
        public int filter = 1;
        public AssetInfo transition;
        private Object transitionVal = "";
        public int mirror = 1;
        public int scale = 1;
        public int translate = 1;
        /** 1: frame-by-frame dedup is on. */
        public int frameByFrame = 0;
        public void setTransitionVal(Object transitionVal) {
            this.transitionVal = transitionVal;
        }

        //不带字幕 0 带字幕则为1
        private int autoCaption = -1;

        void configAudoCaption(int autoCaption) {
            // Package-private: only code in this package can set the caption choice.
            this.autoCaption = autoCaption;
        }

        public int getAutoCaption() {
            return autoCaption;
        }
    }

    public static class YoneSupply {

        /** The core this belongs to (a static class, so its nested types can hold interfaces). */
        private final YOneTransferCore core;

        YoneSupply(YOneTransferCore core) {
            this.core = core;
        }

        /**
         * Null until setAutoCaptionSign runs; it is kept apart from the core's working sign.
         */
        private YOneSliceSign mAutoCaptionSign;

        /**
         * 获取执行ai语音合成的实体
         */
        public YOneSliceSign getSliceSign() {
            return core.mSliceSign;
        }

        public YOneSliceSign getAutoCaptionSign(){
            return mAutoCaptionSign;
        }

        public void setAutoCaptionSign(YOneSliceSign _mAutoCaptionSign){
            // The given sign is marked with slice track -1 and kept. The core then gets a fresh,
            // empty sign under the same root path, so getSliceSign returns that new sign from here
            // on and slices added later do not go into the auto-caption sign.
            _mAutoCaptionSign.setSliceTrackIndex(-1);
            this.mAutoCaptionSign = _mAutoCaptionSign;
            core.mSliceSign = core.new YOneSliceSign(core.rootPath);
        }

        //开启文字编辑模式
        private boolean txtEdit;

        //当前banner是否在字幕位置调整模式下
        private boolean intoCaptionPosEdit;

        //当前banner是否是字幕位置调整进入，用于判断回退状态
        public boolean isIntoCaptionPosEdit() {
            return intoCaptionPosEdit;
        }

        /**
         * -1 while no caption position is marked.
         */
        private int captionMarkIndex = -1;

        public int getCaptionMarkIndex() {
            return captionMarkIndex;
        }

        public void setCaptionMarkPos(int pos) {
            this.captionMarkIndex = pos;
            // Marking a position also enters caption position edit mode; getMoveCaptionXY is what
            // leaves it.
            intoCaptionPosEdit = true;
        }

        public void setOpenTxtEdit(boolean txtEdit) {
            this.txtEdit = txtEdit;
        }

        public boolean isTxtEdit() {
            return txtEdit;
        }

        //自动字幕轨道位置
        private int autoCaptionTrackIndex = -1;

        //标记字幕轨道位置
        private int signCaptionTrackIndex = -1;


        public void setAutoCaptionTrackIndex(int autoCaptionTrackIndex) {
            this.autoCaptionTrackIndex = autoCaptionTrackIndex;
        }

        public int getAutoCaptionTrackIndex() {
            return autoCaptionTrackIndex;
        }

        public int getSignCaptionTrackIndex() {
            return signCaptionTrackIndex;
        }

        public void setSignCaptionTrackIndex(int signCaptionTrackIndex) {
            this.signCaptionTrackIndex = signCaptionTrackIndex;
        }

        //一些临时变量
        private List<PointF> waterPosGroup;

        public void setWaterMarkPosGroup(List<PointF> data) {
            this.waterPosGroup = data;
        }

        public List<PointF> getWaterPosGroup() {
            return waterPosGroup;
        }

        /**
         * Temporary watermark data; each setter below only stores the reference it is given.
         */
        private float[] regionData;

        public void setWaterMarkRegion(float[] _regionData) {
            this.regionData = _regionData;
        }

        public float[] getRegionData() {
            return regionData;
        }

        private MeicamTimelineVideoFxClip fxClip;

        public void setWaterMarkClip(MeicamTimelineVideoFxClip fxClip) {
            this.fxClip = fxClip;
        }

        public MeicamTimelineVideoFxClip getFxClip() {
            return fxClip;
        }

        private String middleFilePath;

        public void setMiddleFile(String path) {
            this.middleFilePath = path;
        }
        public String getMiddleFilePath() {
            return middleFilePath;
        }

        /** Further intermediate outputs by step (1, 2, ...); step 0 is the one above. */
        private final Map<Integer, String> middleFiles = new HashMap<>();

        public void setMiddleFile(int step, String path) {
            // Step 0 shares the single-path field, so setMiddleFile(0, p) and setMiddleFile(p)
            // make the same write. Every other step, negative ones included, goes into the map,
            // and a repeated step replaces its earlier path.
            if (step == 0) {
                middleFilePath = path;
            } else {
                middleFiles.put(step, path);
            }
        }

        /** Null when that step has no file yet. */
        public String getMiddleFilePath(int step) {
            // For example, with only step 0 and step 2 set, step 1 returns null.
            return step == 0 ? middleFilePath : middleFiles.get(step);
        }

        /** Size of the source video as shown in the preview window. */
        private PointF originalViewSize;

        public PointF getOriginalViewSize() {
            // Null until setOriginalViewSize runs.
            return originalViewSize;
        }

        public void setOriginalViewSize(PointF originalViewSize) {
            this.originalViewSize = originalViewSize;
        }

        /**
         * Track of the marked caption: captions ("caption" clips) sit on the sign caption track.
         */
        public int getCaptionMarkTrackIndex() {
            // Returns the same value as getSignCaptionTrackIndex.
            return signCaptionTrackIndex;
        }

        /** Timeline ranges {in, out} (µs) that hold spoken commentary. */
        private final List<long[]> commentaryData = new ArrayList<>();

        public void buildCommentaryData(long[] range) {
            // Keeps only two-element ranges whose out is after its in. For example, {1000000,
            // 3000000} is kept, while {5000000, 5000000} or null is ignored. A copy is stored, so
            // later edits to the caller's array do not change it. Overlapping and repeated ranges
            // are kept as given.
            if (range != null && range.length == 2 && range[1] > range[0]) {
                commentaryData.add(range.clone());
            }
        }

        public List<long[]> getCommentaryData() {
            // Returns the live list, not a copy; callers that change it change the stored data.
            return commentaryData;
        }



        private float[] scaleCaption;
        private float rotation;

        public void setCaptionMarkScaleAndRotation(float scaleX,float scaleY,float rotation) {
            // Setting scale and rotation also enters position edit mode, as setCaptionMarkPos
            // does; the scale is kept as {scaleX, scaleY}. getScaleCaption returns null before the
            // first call.
            this.intoCaptionPosEdit = true;
            this.scaleCaption = new float[]{scaleX,scaleY};
            this.rotation = rotation;
        }
        public float[] getScaleCaption(){
            return scaleCaption;
        }
        public float getRotation(){
            return rotation;
        }

        /**
         * Starts at 1 until setCaptionAlign changes it.
         */
        private int captionAlign = 1;
        public void setCaptionAlign(int captionAlign) {
            this.captionAlign = captionAlign;
        }
        public int getCaptionAlign(){
            return captionAlign;
        }


        private float translationX;
        private float translationY;
        public void setMoveCaptionXY(float x,float y) {
            this.translationX = x;
            this.translationY = y;
        }
        public float[] getMoveCaptionXY(){
            // Reading the move leaves position edit mode as a side effect, so isIntoCaptionPosEdit
            // is false after this call. When both values are needed, read isIntoCaptionPosEdit
            // first. Each call returns a new array.
            this.intoCaptionPosEdit = false;
            return new float[]{translationX,translationY};
        }

        //控制在恢复原样，删除文字的时候可支持特效的恢复，以及是否使用用户自定义特效配置数据
        private boolean effectConfigSwitch;
        public void switchRegainEffectConfig(boolean showEffect){
            this.effectConfigSwitch = showEffect;
        }

        public boolean isEffectConfigSwitch() {
            return effectConfigSwitch;
        }

        private String ttsTransferSign;

        public void syncTransferTTSSign(){
            // A new random token on each call; getTransferTTSSign returns null until the first
            // call.
            ttsTransferSign = UUID.randomUUID().toString();
        }

        public String getTransferTTSSign(){
            return ttsTransferSign;
        }

        /** Newest caption node built; the chain is walked back to its head. */
        private YoneSupplyCaption lastBuiltCaption;

        /**
         * A caption node for the desc: its shown text and its time on the timeline.
         */
        public YoneSupplyCaption buildCaptionTree(YOneAITextDesc desc) {
            // The node is not linked here; the caller links it with setLastSupply and
            // setNextSupply. Only the newest node is remembered, as the place getRootSupplyCaption
            // starts from.
            YoneSupplyCaption caption = new YoneSupplyCaption(desc);
            lastBuiltCaption = caption;
            return caption;
        }

        /** Head of the caption chain built last; null before any. */
        public YoneSupplyCaption getRootSupplyCaption() {
            YoneSupplyCaption node = lastBuiltCaption;
            // The walk goes back through lastSupply, and the seen set stops it if the links loop.
            // For example, with A.last = B and B.last = A, starting at A it visits A, then B, and
            // returns A instead of running forever. A single unlinked node is its own head.
            java.util.Set<YoneSupplyCaption> seen = new java.util.HashSet<>();
            while (node != null && node.lastSupply != null && seen.add(node)) {
                node = node.lastSupply;
            }
            return node;
        }

        /** Chunks of the chain being built, in build order; a new build starts after a read. */
        private final List<YoneSupplyChunk> builtChunks = new ArrayList<>();
        private boolean chunkChainRead;

        /**
         * A new, empty chunk of the given (main) video track.
         */
        public YoneSupplyChunk buildCaptionChunk(MeicamVideoTrack videoTrack) {
            // The first build after getRootCaptionChunk starts a new chain: the previous chain's
            // list is dropped, so chunks from two chains never mix in the head search.
            if (chunkChainRead) {
                builtChunks.clear();
                chunkChainRead = false;
            }
            YoneSupplyChunk chunk = new YoneSupplyChunk(videoTrack);
            builtChunks.add(chunk);
            return chunk;
        }

        /**
         * Head of the chunk chain built last: the first built chunk that has no previous one.
         */
        public YoneSupplyChunk getRootCaptionChunk() {
            // Reading marks the chain as done, and the next buildCaptionChunk clears it. A chunk
            // linked to itself also counts as a head. If every chunk has some other previous
            // chunk, as in a loop, the first chunk built is returned; with none built, the result
            // is null.
            chunkChainRead = true;
            for (YoneSupplyChunk chunk : builtChunks) {
                if (chunk.lastChunk == null || chunk.lastChunk == chunk) {
                    return chunk;
                }
            }
            return builtChunks.isEmpty() ? null : builtChunks.get(0);
        }

        /**
         * One caption of the text, in a doubly linked chain in timeline order.
         */
        public static class YoneSupplyCaption {
            private final String txt;
            private final long[] descTime;
            private YoneSupplyCaption lastSupply;
            private YoneSupplyCaption nextSupply;
            private String uuid;

            YoneSupplyCaption(YOneAITextDesc desc) {
                // Text priority is the user's edit, then the AI text, then the recognised text; an
                // empty string falls through just as null does. StringUtils.formatOnlyTxt then
                // normalises the chosen text.
                String text = !TextUtils.isEmpty(desc.getSliceEditText()) ? desc.getSliceEditText()
                        : !TextUtils.isEmpty(desc.getSliceAIText()) ? desc.getSliceAIText() : desc.getSliceText();
                txt = StringUtils.formatOnlyTxt(text);
                // The node takes the desc's logic (timeline) times, not start_time and end_time.
                descTime = new long[]{desc.getLogicStartTime(), desc.getLogicEndTime()};
            }

            public String getTxt() {
                return txt;
            }

            /** {start, end} on the timeline, µs. */
            public long[] getDescTime() {
                return descTime;
            }

            public void setLastSupply(YoneSupplyCaption lastSupply) {
                this.lastSupply = lastSupply;
            }

            public void setNextSupply(YoneSupplyCaption nextSupply) {
                this.nextSupply = nextSupply;
            }

            public YoneSupplyCaption getLastSupplyCaption() {
                return lastSupply;
            }

            public YoneSupplyCaption getNextSupplyCaption() {
                return nextSupply;
            }

            /** Gives the node its id once it is linked. */
            public void initUUID() {
                // Only the first call makes an id; getUuid returns null until then.
                if (uuid == null) {
                    uuid = UUID.randomUUID().toString();
                }
            }

            public String getUuid() {
                return uuid;
            }
        }

        /**
         * One text (caption or spoken sentence) placed in a chunk, with its time on the timeline.
         */
        public static class YoneSupplyBox {

            /** Gets each caption clip made from a box, to style it. */
            public interface IChunkSupplyInterface {
                void onCaptionAdded(MeicamCaptionClip captionClip);
            }

            private final String boxString;
            private long boxStartIndex;
            private long boxEndIndex;
            /** The time the box was given before it was fitted to its neighbours. */
            private final long[] relaxBoxTime;

            YoneSupplyBox(String text, long start, long end) {
                boxString = text;
                boxStartIndex = start;
                boxEndIndex = end;
                // relaxBoxTime is never touched again: resetBoxTimes and shift change only the
                // current times.
                relaxBoxTime = new long[]{start, end};
            }

            public String getBoxString() {
                return boxString;
            }

            public long getBoxStartIndex() {
                return boxStartIndex;
            }

            public long getBoxEndIndex() {
                return boxEndIndex;
            }

            public long[] getRelaxBoxTime() {
                return relaxBoxTime;
            }

            public void resetBoxTimes(long start, long end) {
                boxStartIndex = start;
                boxEndIndex = end;
            }

            void shift(long delta) {
                // Used by YoneSupplyChunk.shift to move the box together with its chunk.
                boxStartIndex += delta;
                boxEndIndex += delta;
            }

            /**
             * Puts the box's text on the timeline as a caption (not for empty text or no time).
             */
            public void handleCaption(YoneEditorContext editorContext, IChunkSupplyInterface supplyInterface) {
                String text = StringUtils.formatOnlyTxt(boxString);
                // Nothing is added without a context, for text that formats to empty, or for a box
                // of zero or negative length, e.g. start 3000000 with end 3000000.
                if (editorContext == null || TextUtils.isEmpty(text) || boxEndIndex <= boxStartIndex) {
                    return;
                }
                // The engine creates the clip on the timeline first; if it returns null, nothing
                // is registered and the callback is not called.
                MeicamCaptionClip clip = editorContext.getEditorEngine().addCaption(text, boxStartIndex, boxEndIndex, false, 1, true);
                if (clip == null) {
                    return;
                }
                // Registered as a plain caption (logic type "caption") with no AI text group, then
                // passed to the callback for styling.
                editorContext.getTxtSign().addCaptionClip(clip, true);
                if (supplyInterface != null) {
                    supplyInterface.onCaptionAdded(clip);
                }
            }
        }

        /**
         * A stretch of the main video track: either original footage with its own captions, or
         * a spoken text (TTS file) with its sentences. Chunks form a doubly linked chain in
         * timeline order.
         */
        public static class YoneSupplyChunk {
            private final MeicamVideoTrack videoTrack;
            /**
             * {-1, -1} until setChunkTime; appendSupplyBox adds no offset while the start is
             * negative.
             */
            private final long[] chunkTime = new long[]{-1, -1};
            private final List<YoneSupplyBox> supplyBoxes = new ArrayList<>();
            private YoneSupplyChunk lastChunk;
            private YoneSupplyChunk nextChunk;
            private File ttsFile;
            private long ttsDuration;
            private YOneSliceSign.YOneAIText aiText;
            /**
             * Only stored and returned here; none of the chunk's own methods read it.
             */
            private long chunkAlignOffset;

            YoneSupplyChunk(MeicamVideoTrack videoTrack) {
                this.videoTrack = videoTrack;
            }

            /** {start, end} on the timeline, µs. */
            public long[] getChunkTime() {
                return chunkTime;
            }

            public void setChunkTime(long[] time) {
                // Values are copied into the chunk's own array rather than keeping the caller's,
                // so the array from getChunkTime always belongs to the chunk. Null or wrong-length
                // input leaves the times unchanged.
                if (time != null && time.length == 2) {
                    chunkTime[0] = time[0];
                    chunkTime[1] = time[1];
                }
            }

            public void setLastChunk(YoneSupplyChunk lastChunk) {
                this.lastChunk = lastChunk;
            }

            public void setNextChunk(YoneSupplyChunk nextChunk) {
                this.nextChunk = nextChunk;
            }

            public YoneSupplyChunk getLastSupplyChunk() {
                return lastChunk;
            }

            public YoneSupplyChunk getNextSupplyChunk() {
                // A chunk whose next link points to itself is treated as the end of the chain, so
                // doSpeedLogic's walk stops there.
                return nextChunk == this ? null : nextChunk;
            }

            public List<YoneSupplyBox> getSupplyBoxes() {
                return supplyBoxes;
            }

            /** Total shift of the timeline after this chunk caused by the chunks so far. */
            public void setChunkAlignOffset(long offset) {
                chunkAlignOffset = offset;
            }

            public long getChunkAlignOffset() {
                return chunkAlignOffset;
            }

            /**
             * Makes this a spoken chunk: its TTS file (null: none), the file's length (µs) and
             * the text. Boxes appended after this are sentence times relative to the chunk start.
             */
            public void setChunkExtra(File file, long duration, YOneSliceSign.YOneAIText text) {
                // A file that does not exist on disk is stored as null, which makes hasSpeech
                // false even when the duration is positive.
                ttsFile = file != null && file.exists() ? file : null;
                ttsDuration = duration;
                aiText = text;
            }

            private boolean hasSpeech() {
                // Speech needs both a file and a positive duration; everything else is treated as
                // original footage.
                return ttsFile != null && ttsDuration > 0;
            }

            /**
             * -1 when the chunk has no speech (original footage), else the number of its boxes.
             */
            public int getIsNullBox() {
                // 0 is possible: a spoken chunk with no boxes yet.
                return hasSpeech() ? supplyBoxes.size() : -1;
            }

            /**
             * Adds a text; for a spoken chunk the times are relative to its start.
             */
            public YoneSupplyBox appendSupplyBox(String text, long start, long end) {
                // The offset applies only to a spoken chunk whose start is set. For example, a
                // spoken chunk starting at 2000000 turns (0, 1500000) into a box at 2000000 to
                // 3500000, while a footage chunk keeps the given times.
                long offset = hasSpeech() && chunkTime[0] >= 0 ? chunkTime[0] : 0;
                YoneSupplyBox box = new YoneSupplyBox(text, start + offset, end + offset);
                supplyBoxes.add(box);
                return box;
            }

            /**
             * Splits the video track at the chunk's start and end so the chunk is whole clips.
             */
            public long doChunkSplit() {
                // The start is cut first, then the end; each cut is skipped when the point is not
                // strictly inside a clip. The result is always 0, because nothing on the timeline
                // moves.
                splitAt(chunkTime[0]);
                splitAt(chunkTime[1]);
                return 0;
            }

            /**
             * Splits at the chunk edges; with extend, the speech runs on to end (past the chunk
             * end), so the chunk's video is slowed to reach end. Returns how far later content
             * moved (µs).
             */
            public long doChunkSplit(boolean extend, long end) {
                doChunkSplit();
                // Nothing is stretched when extend is off, when end is not past the chunk end, or
                // when the chunk has no positive length.
                if (!extend || end <= chunkTime[1] || chunkTime[1] <= chunkTime[0]) {
                    return 0;
                }
                // Example: chunk 2000000 to 6000000 with end 8000000 gives an old length of
                // 4000000 and a new length of 6000000. The factor is 0.667, so the clips play at
                // two thirds of their speed and fill 6 s. The returned shift is 2000000, and the
                // chunk end becomes 8000000. Later chunks are not moved here; the caller must
                // apply the shift.
                long oldDuration = chunkTime[1] - chunkTime[0];
                long newDuration = end - chunkTime[0];
                scaleClips(chunkTime[0], chunkTime[1], (double) oldDuration / newDuration);
                long shift = end - chunkTime[1];
                chunkTime[1] = end;
                return shift;
            }

            private void splitAt(long point) {
                // Points at 0 or below are never cut, and a chunk without a track cuts nothing.
                if (videoTrack == null || point <= 0) {
                    return;
                }
                MeicamVideoClip clip = videoTrack.getClipByTimelinePosition(point);
                // Only a point strictly inside a clip splits it; a point on a clip edge is already
                // a cut.
                if (clip != null && point > clip.getInPoint() && point < clip.getOutPoint()) {
                    VideoTrackCommand.split(videoTrack, clip.getIndex(), point);
                }
            }

            /** Multiplies the speed of the clips inside [start, end] by factor. */
            private void scaleClips(long start, long end, double factor) {
                if (videoTrack == null || factor <= 0) {
                    // A factor of zero or below is ignored; a factor below 1 slows clips down, one
                    // above 1 speeds them up.
                    return;
                }
                for (int i = 0; i < videoTrack.getClipCount(); i++) {
                    MeicamVideoClip clip = videoTrack.getVideoClip(i);
                    // Only clips that lie wholly within [start, end] change speed, which is why
                    // doChunkSplit cuts at the chunk edges before scaling.
                    if (clip != null && clip.getInPoint() >= start && clip.getOutPoint() <= end) {
                        VideoClipCommand.setSpeed(clip, clip.getSpeed() * factor, true);
                    }
                }
            }

            /**
             * Puts the boxes in order and inside the chunk, without overlaps.
             */
            public void doChunkLogic() {
                // Sorted by start; List.sort is stable, so boxes with equal starts keep their
                // append order.
                supplyBoxes.sort((a, b) -> Long.compare(a.getBoxStartIndex(), b.getBoxStartIndex()));
                // lastEnd starts at the chunk start, so a box that begins before the chunk is
                // pulled forward to it.
                long lastEnd = chunkTime[0];
                for (YoneSupplyBox box : supplyBoxes) {
                    // Example: chunk 0 to 5000000 with boxes (1M, 3M), (2M, 4M) and (4.5M, 6M).
                    // The first box stays, and lastEnd becomes 3M. The second moves to 3M to 4M.
                    // The third keeps its start, and its end is cut to 5M.
                    long start = Math.max(box.getBoxStartIndex(), lastEnd);
                    long end = box.getBoxEndIndex();
                    if (chunkTime[1] > chunkTime[0]) {
                        end = Math.min(end, chunkTime[1]);
                    }
                    // Taking the max keeps end at or after start, so a box pushed wholly past the
                    // chunk end gets zero length at its start, and handleCaption later skips it.
                    box.resetBoxTimes(start, Math.max(start, end));
                    lastEnd = Math.max(lastEnd, box.getBoxEndIndex());
                }
            }

            /**
             * From this chunk on: a spoken chunk whose video is longer than its speech by more
             * than interval (ms) is sped up to fit the speech, within speedRange {min, max};
             * later chunks move back by the time saved.
             */
            public void doSpeedLogic(long interval, float[] speedRange) {
                // A missing or non-positive min falls back to 1, and a missing max or one below
                // min falls back to min. For example, null gives {1, 1}, which allows no speed-up
                // at all.
                float min = speedRange != null && speedRange.length > 0 && speedRange[0] > 0 ? speedRange[0] : 1f;
                float max = speedRange != null && speedRange.length > 1 && speedRange[1] >= min ? speedRange[1] : min;
                // interval is in ms while chunk times are in µs, hence the factor of 1000.
                long intervalUs = interval * 1000L;
                long moved = 0;
                for (YoneSupplyChunk chunk = this; chunk != null; chunk = chunk.getNextSupplyChunk()) {
                    // Shifts add up: each chunk after a sped-up one is moved back by the total
                    // time saved so far, and only then checked itself.
                    if (moved != 0) {
                        chunk.shift(moved);
                    }
                    long duration = chunk.chunkTime[1] - chunk.chunkTime[0];
                    // Footage chunks, and spoken chunks whose video exceeds the speech by no more
                    // than the interval, are only shifted, not sped up.
                    if (!chunk.hasSpeech() || duration - chunk.ttsDuration <= intervalUs) {
                        continue;
                    }
                    // Example: interval 500 ms, chunk 0 to 10000000, speech 6000000, range {1,
                    // 1.5}. The gap of 4000000 is over 500000. The ratio is 1.667 and is capped to
                    // 1.5. The new end is 6666667, and every later chunk moves back 3333333.
                    double speed = Math.max(min, Math.min(max, (double) duration / chunk.ttsDuration));
                    if (speed <= 1.0) {
                        continue;
                    }
                    chunk.scaleClips(chunk.chunkTime[0], chunk.chunkTime[1], speed);
                    long newEnd = chunk.chunkTime[0] + Math.round(duration / speed);
                    // moved grows more negative by each chunk's saved time, so later chunks shift
                    // toward the start.
                    moved -= chunk.chunkTime[1] - newEnd;
                    chunk.chunkTime[1] = newEnd;
                    // Boxes that would run past the new end are cut to it; a box that starts after
                    // it collapses to zero length at the new end.
                    for (YoneSupplyBox box : chunk.supplyBoxes) {
                        if (box.getBoxEndIndex() > newEnd) {
                            box.resetBoxTimes(Math.min(box.getBoxStartIndex(), newEnd), newEnd);
                        }
                    }
                }
            }

            /**
             * Only the recorded times and the boxes move; the clips on the track are not touched
             * here.
             */
            private void shift(long delta) {
                chunkTime[0] += delta;
                chunkTime[1] += delta;
                for (YoneSupplyBox box : supplyBoxes) {
                    box.shift(delta);
                }
            }

            /**
             * For a spoken chunk: mutes its video and puts the TTS file on the audio track at the
             * chunk start, at the speaker's volume. True when it did (the chunk is speech).
             */
            public boolean handleVolume(MeicamAudioTrack audioTrack, YoneEditorContext editorContext) {
                // Nothing is done for footage chunks or without an audio track or context, and
                // false tells the caller the chunk kept its own sound.
                if (!hasSpeech() || audioTrack == null || editorContext == null) {
                    return false;
                }
                if (videoTrack != null) {
                    // Only clips wholly inside the chunk are muted; doChunkSplit is what makes the
                    // chunk edges line up with clip edges.
                    for (int i = 0; i < videoTrack.getClipCount(); i++) {
                        MeicamVideoClip clip = videoTrack.getVideoClip(i);
                        if (clip != null && clip.getInPoint() >= chunkTime[0] && clip.getOutPoint() <= chunkTime[1]) {
                            VideoClipCommand.setVolume(clip, 0f, false);
                        }
                    }
                }
                // The TTS file goes in at the chunk start, trimmed from 0 to its full ttsDuration,
                // whatever the chunk's own length. Fades are then cleared so the speech starts and
                // ends at full level.
                MeicamAudioClip audioClip = AudioTrackCommand.addAudioClip(audioTrack, ttsFile.getAbsolutePath(), chunkTime[0], 0, ttsDuration);
                if (audioClip == null) {
                    return false;
                }
                audioClip.setFadeInDuration(0);
                audioClip.setFadeOutDuration(0);
                audioClip.setVolume(CommonData.getVolumnSize(editorContext.getSpeakerInfo().getSpeakerVolumn()));
                if (aiText != null) {
                    // Storing the audio clip index on the AI text also clears its isReset flag
                    // (see setAudioClipIndex).
                    aiText.setAudioClipIndex(audioClip.getIndex());
                }
                return true;
            }
        }
    }
    /**
     * Built per instance from the app's cache directory; every core's folder is under it.
     */
    private final String ROOT_PATH_NAME = Utils.getApp().getCacheDir() + "/yone-core/";
    private YOneSliceSign mSliceSign;
    private final YoneSupply mSupply;
    private final YoneTxtSign mTxtSign;
    private final YoneMusicInfo musicInfo;
    private final YOneAIOptConfig aiOptConfig;
    private final String rootPath;

    /**
     * Day stamp shared by all instances; YOneSlice uses it to name its audio file.
     */
    private static final DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

    private final YOneTxtCaption mTxtCaption;

    private String serializationID;

    private final String urlName;

    public YOneTransferCore(final String videoUrl) {
        this.urlName = videoUrl;

        // Only the MD5 of the URL makes the folder name, so two cores on the same URL share
        // rootPath and the files under it.
        rootPath = ROOT_PATH_NAME + FileUtils.getStringMd5(videoUrl);

        File file = new File(rootPath);
        // Made up front, because the slice sign, roles and caches all write under this folder.
        if (!file.exists()) {
            file.mkdirs();
        }
        //ai操作配置
        aiOptConfig = new YOneAIOptConfig();

        //用于执行合成的容器
        mSliceSign = new YOneSliceSign(rootPath);

        //字幕编辑实体
        mTxtCaption = new YOneTxtCaption();

        mTxtSign = new YoneTxtSign();

        mSupply = new YoneSupply(this);

        musicInfo = new YoneMusicInfo();

        speakerInfo = new YoneSpeaker();
        //获取所有角色信息
        roleInfo = new YOneRole(rootPath);

        // Default title is the creation time in ms as text, until setCreateTitle changes it.
        createTitle = System.currentTimeMillis() + "";

        serializationID = UUID.randomUUID().toString() + createTitle;
    }

    public YOneAIOptConfig getAiOptConfig() {
        return aiOptConfig;
    }

    public YOneSliceSign getSliceSign() {
        return mSliceSign;
    }

    public YoneMusicInfo getMusicInfo() {
        return musicInfo;
    }

    public YOneRole getRoleInfo() {
        return roleInfo;
    }

    public class YoneMusicInfo {
        private AudioUtil.MusicInfo bgSelectMusic;
        /**
         * Default background music volume until setMusicVolumn changes it.
         */
        private int musicVolumn = 35;

        public void setBgSelectMusic(AudioUtil.MusicInfo bgSelectMusic) {
            this.bgSelectMusic = bgSelectMusic;
        }

        public AudioUtil.MusicInfo getBgSelectMusic() {
            return bgSelectMusic;
        }

        public int getMusicVolumn() {
            return musicVolumn;
        }

        public void setMusicVolumn(int musicVolumn) {
            this.musicVolumn = musicVolumn;
        }
    }


    /**
     * 角色信息实体
     */
    private final YOneRole roleInfo;

    public class YOneRole {

        /**
         * Filled by the two addRole methods; loadCaptionTrack reads it in insertion order.
         */
        List<RoleInfo> roleInfos = new ArrayList<>();

        String preRolePath;

        public class RoleInfo {
            private long endTime;
            private long startTime;
            private String roleId;
            private String roleName;

            public RoleInfo(long endTime, long startTime, String roleId, String roleName) {
                this.endTime = endTime;
                this.startTime = startTime;
                this.roleId = roleId;
                this.roleName = roleName;
            }

            public long getEndTime() {
                return endTime;
            }

            public void setEndTime(long endTime) {
                this.endTime = endTime;
            }

            public long getStartTime() {
                return startTime;
            }

            public void setStartTime(long startTime) {
                this.startTime = startTime;
            }

            public String getRoleId() {
                return roleId;
            }

            public void setRoleId(String roleId) {
                this.roleId = roleId;
            }

            public String getRoleName() {
                return roleName;
            }

            public void setRoleName(String roleName) {
                this.roleName = roleName;
            }

            /** The role's lines as recognised. */
            private List<YOneAITextDesc> dialogInfoList = new ArrayList<>();

            public List<YOneAITextDesc> getDialogInfoList() {
                return dialogInfoList;
            }

            public void setDialogInfoList(List<YOneAITextDesc> dialogInfoList) {
                // A null list is stored as a new empty one, so getDialogInfoList never returns
                // null.
                this.dialogInfoList = dialogInfoList == null ? new ArrayList<>() : dialogInfoList;
            }
        }

        /**
         * Adds a role known only by its id (its name is the id) and returns it.
         */
        public RoleInfo addRole(String roleId) {
            // Start and end are 0 and the name repeats the id; the role is added to roleInfos as
            // well as returned.
            RoleInfo info = new RoleInfo(0, 0, roleId, roleId);
            roleInfos.add(info);
            return info;
        }

        public String getTaskId() {
            return roleTaskId;
        }

        /**
         * Gives every role its own caption track: role n (ids from "1") uses track n-1, made when
         * missing. The track indexes go into indexList; the first role's track becomes the sign
         * caption track and the AI texts' caption track.
         */
        public void loadCaptionTrack(YoneEditorContext editorContext, List<Integer> indexList, List<YOneSliceSign.YOneAIText> aiTexts) {
            if (editorContext == null || editorContext.getCoreTimeLine() == null) {
                return;
            }
            com.veltatix.engine.bean.MeicamTimeline timeline = editorContext.getCoreTimeLine();
            // Counts every role, numeric id or not, and serves as the track index for roles whose
            // id is not a number.
            int count = 0;
            for (RoleInfo role : roleInfos) {
                int trackIndex = count++;
                try {
                    // Numeric ids pick the track, e.g. role "3" gets track 2. An id of "0" or a
                    // negative number gives a negative index, and that role is skipped.
                    trackIndex = Integer.parseInt(role.getRoleId()) - 1;
                } catch (NumberFormatException ignored) {
                }
                if (trackIndex < 0) {
                    continue;
                }
                // Tracks are appended at the end until the index exists. For example, with 1 track
                // and index 2, tracks 1 and 2 are added.
                while (timeline.findStickCaptionTrack(trackIndex) == null
                        && timeline.getStickerCaptionTrackCount() <= trackIndex) {
                    timeline.addStickCaptionTrack(timeline.getStickerCaptionTrackCount());
                }
                // Indexes are not added twice; entries the caller put in indexList beforehand stay
                // and also count below.
                if (indexList != null && !indexList.contains(trackIndex)) {
                    indexList.add(trackIndex);
                }
            }
            if (indexList == null || indexList.isEmpty()) {
                return;
            }
            // The smallest index in the list, not the first one added, becomes the sign track;
            // e.g. [2, 0, 1] gives 0. Every given AI text is then set to that track.
            int signTrack = indexList.get(0);
            for (Integer index : indexList) {
                signTrack = Math.min(signTrack, index);
            }
            mSupply.setSignCaptionTrackIndex(signTrack);
            if (aiTexts != null) {
                for (YOneSliceSign.YOneAIText aiText : aiTexts) {
                    aiText.setCaptionTrackIndex(signTrack);
                }
            }
        }

        public YOneRole(String rootPath) {
            // The preRole folder sits under rootPath, and each YOneRole gets its own random audio
            // file name in it.
            preRolePath = rootPath + File.separator + "preRole";
            preRoleFileName = "audio-" + UUID.randomUUID() + ".mp3";
            textSlices = new ArrayList<>();
        }

        public String getRoleSortPath() {
            return preRolePath;
        }

        private final String preRoleFileName;

        public String getPreRoleFilePath() {
            return preRolePath + File.separator + preRoleFileName;
        }

        public void addRole(long endTime, long startTime, String roleId, String roleName) {
            roleInfos.add(new RoleInfo(endTime, startTime, roleId, roleName));
        }

        public List<RoleInfo> getRoleInfos() {
            return roleInfos;
        }

        private String roleTaskId;

        public void setTaskId(String _roleTaskId) {
            roleTaskId = _roleTaskId;
        }

        public String getRoleTaskId() {
            return roleTaskId;
        }

        public String totalText;

        private final List<YOneAITextDesc> textSlices;

        public void addTextSlice(YOneAITextDesc aiTextSlice) {
            if (aiTextSlice == null) {
                return;
            }

            textSlices.add(aiTextSlice);
        }

        public YOneAITextDesc buildDesc(int aiTextIndex, String sliceId, String text, String sliceAiText, String sliceEditText, long start_time, long end_time) {
            // textDescId is the number of slices so far, and the desc is not added here. Two
            // builds without addTextSlice between them get the same id.
            return new YOneAITextDesc(aiTextIndex, textSlices.size(), sliceId, text, sliceAiText, sliceEditText, start_time, end_time);
        }
    }


    public YoneTxtSign getTxtSign() {
        return mTxtSign;
    }

    public YoneSupply getSupply() {
        return mSupply;
    }


    public YOneTxtCaption getTxtCaption() {
        return mTxtCaption;
    }

    public static class YOneAITextDesc {

        /**
         * Cleared by setSliceAIText and setSliceEditText.
         */
        private boolean textAdd;

        private final String sliceTaskId;
        private String sliceText;
        private String sliceAIText;
        private String sliceEditText;

        private long start_time;
        private long end_time;

        private long textDescId;
        private int trackIndex;
        private int clipIndex;
        private long logicStartTime;
        private long logicEndTime;
        private int aiTextIndex;
        private long propDuration;
        private int minWordCount;
        /**
         * Both bounds stay 0 until setSliceAIText finds a limit for the original length.
         */
        private int maxWordCount;

        private String illegalTipTxt;
        private YOneSliceSign.YOneAIText logicVo;

        /** Role of the sentence in an auto mix-mux (main speaker or not). */
        private YOneAutoMuxBean autoMuxBean = new YOneAutoMuxBean();
        /** Speaker id given by recognition. */
        private String autoMuxSpeaker;
        /** Pieces of one sentence that recognition split share this mark. */
        private String autoMuxSplitMark;
        /** Choose-wisely: kind of sentence (0 = blank sound), state (0 = off) and its group. */
        private int logicChooseType;
        private int logicChooseStatus;
        private int logicChooseCellIndex;
        private Boolean logicIsErrorStatus;
        /** Role (speaker id) the sentence belongs to. */
        private String roleId;
        /** Uid of the caption clip made from this sentence. */
        private int clipUid = -1;
        /** True while the text is the recognised (automatic) caption text. */
        private boolean autoAiText;
        /** True when the user removed this sentence; it then gets no caption. */
        private boolean removeFlag;

        public YOneAutoMuxBean getAutoMuxBean() {
            // Recreated on demand, so callers always get a bean even after it became null.
            if (autoMuxBean == null) {
                autoMuxBean = new YOneAutoMuxBean();
            }
            return autoMuxBean;
        }

        public void setAutoMuxConfig(int roleType, String speaker, String event) {
            // Goes through getAutoMuxBean, so a missing bean is created first.
            YOneAutoMuxBean bean = getAutoMuxBean();
            bean.setRoleType(roleType);
            bean.setSpeaker(speaker);
            bean.setEvent(event);
        }

        public String getAutoMuxSpeaker() {
            return autoMuxSpeaker;
        }

        public void setAutoMuxSpeaker(String autoMuxSpeaker) {
            this.autoMuxSpeaker = autoMuxSpeaker;
        }

        public String getAutoMuxSplitMark() {
            return autoMuxSplitMark;
        }

        public void setMuxSplitMark(String splitMark) {
            this.autoMuxSplitMark = splitMark;
        }

        /**
         * Replaces the recognised text, when split pieces are joined back into one sentence.
         */
        public void autoMuxResetTxt(String text) {
            // Only the recognised text is replaced; a non-empty AI or edit text still takes
            // priority when captions are built.
            this.sliceText = text;
        }

        public int getLogicChooseType() {
            return logicChooseType;
        }

        public void setLogicChooseType(int logicChooseType) {
            this.logicChooseType = logicChooseType;
        }

        public int getLogicChooseStatus() {
            return logicChooseStatus;
        }

        public void setLogicChooseStatus(int logicChooseStatus) {
            this.logicChooseStatus = logicChooseStatus;
        }

        public int getLogicChooseCellIndex() {
            return logicChooseCellIndex;
        }

        public void setLogicChooseCellIndex(int logicChooseCellIndex) {
            this.logicChooseCellIndex = logicChooseCellIndex;
        }

        public Boolean isLogicIsErrorStatus() {
            return logicIsErrorStatus;
        }

        public void setLogicIsErrorStatus(Boolean logicIsErrorStatus) {
            this.logicIsErrorStatus = logicIsErrorStatus;
        }

        public void attachRoleInfo(String roleId) {
            this.roleId = roleId;
        }

        public String getRoleId() {
            return roleId;
        }

        public int getClipUid() {
            return clipUid;
        }

        public void setClipUid(int clipUid) {
            this.clipUid = clipUid;
        }

        public boolean isAutoAiText() {
            return autoAiText;
        }

        public void setAutoAiText(boolean autoAiText) {
            this.autoAiText = autoAiText;
        }

        public boolean isRemoveFlag() {
            return removeFlag;
        }

        public void setRemoveFlag(boolean removeFlag) {
            this.removeFlag = removeFlag;
        }

        public long getLogicStartTime() {
            return logicStartTime;
        }

        public void setLogicStartTime(long logicStartTime) {
            this.logicStartTime = logicStartTime;
        }

        public void setLogicVo(YOneSliceSign.YOneAIText logicVo) {
            this.logicVo = logicVo;
        }

        public YOneSliceSign.YOneAIText getLogicVo() {
            return logicVo;
        }

        public long getLogicEndTime() {
            return logicEndTime;
        }

        public void setLogicEndTime(long logicEndTime) {
            this.logicEndTime = logicEndTime;
        }

        public long getTextDescId() {
            return textDescId;
        }

        public void setTextDescId(long textDescId) {
            this.textDescId = textDescId;
        }

        public void setAiTextIndex(int aiTextIndex) {
            this.aiTextIndex = aiTextIndex;
        }

        public int getAiTextIndex() {
            return aiTextIndex;
        }

        /**
         * 修改或者再次确定后，此处的start_time 与end_time 会随编辑操作发生变化
         */
        public YOneAITextDesc(int aiTextIndex, long textDescId, final String sliceTaskId, final String sliceText, final String sliceAIText, String sliceEditText, long start_time, long end_time) {
            this.aiTextIndex = aiTextIndex;
            this.textDescId = textDescId;
            this.sliceTaskId = sliceTaskId;
            this.sliceText = sliceText;
            this.sliceAIText = sliceAIText;
            this.sliceEditText = sliceEditText;
            this.start_time = start_time;
            this.end_time = end_time;
            // clipIndex starts at -1 until setClipIndex; trackIndex and the logic times start at
            // 0.
            this.clipIndex = -1;
        }

        /**
         * @param sliceAIText 判断是否在文字限制内
         */
        public YOneAITextDesc setSliceAIText(String sliceAIText, YoneCharLimitRule charLimitRule, String original) {
            // Returns this with illegalTipTxt set when the new text is too short or too long, and
            // null when it fits or no check applies. The new text is stored either way.
            setTextAdd(false);
            this.sliceAIText = sliceAIText;
            int originalCount = StringUtils.formatOnlyTxt(original).length();
            ResSubtitleCharLimitVo limitVo = charLimitRule.findLimitVo(originalCount);
            // The bounds are set and checked only when a limit exists for the original length and
            // the new AI text is not empty.
            if (limitVo != null && !TextUtils.isEmpty(sliceAIText)) {
                // Example: original of 10 characters, maxReduceChar 3 and maxExceedChar 5 give min
                // 7 and max 15, so a 6-character AI text gets the "too few" tip.
                minWordCount = originalCount - limitVo.maxReduceChar;
                // The minimum never drops below 1; e.g. an original of 2 with maxReduceChar 3
                // gives -1, which becomes 1.
                minWordCount = minWordCount > 0 ? minWordCount : 1;
                maxWordCount = originalCount + limitVo.maxExceedChar;
                if (StringUtils.formatOnlyTxt(sliceAIText).length() < minWordCount) {
                    illegalTipTxt = "修改的文本减少的过多，请调整";
                    return this;
                }
                if (StringUtils.formatOnlyTxt(sliceAIText).length() > maxWordCount) {
                    illegalTipTxt = "修改的文本添加的过多，请调整";
                    return this;
                }
            }
            return null;
        }

        public boolean checkIllegalTextDesc() {
            // A non-empty edit text is checked before the AI text. Lengths here are raw rather
            // than passed through formatOnlyTxt, and the edit text includes the comma
            // setSliceEditText appends, e.g. edit "abcdefg" counts as 8.
            if (sliceEditText != null && !sliceEditText.isEmpty()) {
                int length = sliceEditText.length();
                if (length < minWordCount || length > maxWordCount) {
                    return true;
                }
            } else {
                int length = sliceAIText.length();
                if (length < minWordCount || length > maxWordCount) {
                    return true;
                }
            }
            return false;
        }

        public String getIllegalTipTxt() {
            return illegalTipTxt;
        }


        public void setSliceEditText(String sliceEditText) {
            setTextAdd(false);
            // A comma is always appended, so the stored edit text is one character longer than the
            // text given.
            this.sliceEditText = sliceEditText + ",";
        }

        public void setStart_time(long start_time) {
            this.start_time = start_time;
        }

        public void setEnd_time(long end_time) {
            this.end_time = end_time;
        }

        public String getSliceTaskId() {
            return sliceTaskId;
        }

        public String getSliceText() {
            return sliceText;
        }

        public String getSliceAIText() {
            return sliceAIText;
        }

        public String getSliceEditText() {
            return sliceEditText;
        }

        public long getStart_time() {
            return start_time;
        }

        public long getEnd_time() {
            return end_time;
        }

        public boolean isTextAdd() {
            return textAdd;
        }

        public void setTextAdd(boolean textAdd) {
            this.textAdd = textAdd;
        }

        public void setClipIndex(int clipIndex) {
            this.clipIndex = clipIndex;
        }

        public int getClipIndex() {
            return clipIndex;
        }

        public YOneAITextDesc cloneDesc(long logicStartTime, long logicEndTime) {
            // The copy keeps texts, ids and source times and shares the same logicVo. It gets the
            // new logic times, but clipIndex goes back to -1, and track, role, auto-mux data,
            // flags and word bounds are not copied.
            YOneAITextDesc desc = new YOneAITextDesc(aiTextIndex, textDescId, sliceTaskId, sliceText, sliceAIText, sliceEditText, start_time, end_time);
            desc.setLogicStartTime(logicStartTime);
            desc.setLogicEndTime(logicEndTime);
            desc.setLogicVo(logicVo);
            return desc;
        }

        @Override
        public String toString() {
            // Only the logic times are printed.
            return "YOneAITextDesc{" +
                    "logicStartTime=" + logicStartTime +
                    ", logicEndTime=" + logicEndTime +
                    '}';
        }

        public void setTrackIndex(int trackIndex) {
            this.trackIndex = trackIndex;
        }

        public int getTrackIndex() {
            return trackIndex;
        }

        public void setProp(long props) {
            // Only stored here; getProp returns it unchanged.
            propDuration = props;
        }

        public long getProp() {
            return propDuration;
        }
    }

    /**
     * Recognition data of one sentence in an auto mix-mux: roleType 1 marks the chosen (main)
     * speaker's sentences, with the speaker id and the event recognition gave.
     */
    public static class YOneAutoMuxBean {
        private int roleType;
        private String speaker;
        private String event;

        public int getRoleType() {
            return roleType;
        }

        public void setRoleType(int roleType) {
            this.roleType = roleType;
        }

        public String getSpeaker() {
            return speaker;
        }

        public void setSpeaker(String speaker) {
            this.speaker = speaker;
        }

        public String getEvent() {
            return event;
        }

        public void setEvent(String event) {
            this.event = event;
        }
    }

    public static class YoneSpeakText{
        private final String text;
        private final long txtStartTime;
        private final long txtEndTime;
        public YoneSpeakText(String text, long txtStartTime, long txtEndTime){
            this.text = text;
            // Both times are stored multiplied by 1000, e.g. 1500 becomes 1500000.
            this.txtStartTime = txtStartTime * 1000;
            this.txtEndTime = txtEndTime * 1000;
        }

        public String getText() {
            return text;
        }

        public long getTxtStartTime() {
            return txtStartTime;
        }

        public long getTxtEndTime() {
            return txtEndTime;
        }
    }
    /*
    去调用合成语音和获取语音内容片段的容器
     */
    public class YOneSliceSign {

        private String mSignRootPath;

        List<YOneSlice> slicesList;
        List<YOneAIText> aiTextsList;
        String  sliceSignPathName;

        /**
         * Sign-level status; YOneSlice.setStatus maps its own status codes onto these.
         */
        public static final int SIGN_STATUS_ING = 0;
        public static final int SIGN_STATUS_SUCCESS = 1;
        public static final int SIGN_STATUS_FAILD = -1;
        private int signStatus;

        public YOneSlice mChooseSlice;

        private int sliceTrackIndex;


        //单片段操纵处理私有化
        public class YOneSlice {

            public YOneSlice(int index, String rootPath, IStatusSyncCallback statusSyncCallback) {

                this.statusSyncCallback = statusSyncCallback;
                // sliceIndex still holds its default 0 here; setSliceIndex sets it later and also
                // passes it to the text.
                this.sliceNameIndex = index;
                String date = dateFormat.format(new Date());
                try {
                    // The name depends only on today's date and the name index, so slices with the
                    // same index on the same day share a file name and differ only by their
                    // folder. The fallback uses signUUId.
                    assetName = "audio-" + FileUtils.getStringMd5(date) + sliceNameIndex + ".mp3";
                } catch (Exception e) {
                    e.printStackTrace();
                    assetName = "audio-" + signUUId + sliceNameIndex + ".mp3";
                }
                // INIT is reported through setStatus, and setStatus maps INIT to SIGN_STATUS_ING.
                status = STATUS_INIT;
                sliceSignRootPath = rootPath;
                sliceText = new YOneAIText(this,rootPath);
                setStatus(status);
            }

            /**
             * 语音合成任务的唯一值
             */
            private String taskId;

            /** Range of the slice on the timeline (µs); -1 until set. */
            public long sliceStartIndex = -1;
            /**
             * Both edges stay -1 until set.
             */
            public long sliceEndIndex = -1;

            /** Id of the audio conversion task running for this slice; -1 for none. */
            public long upId = -1;

            public int getSliceIndex() {
                return sliceIndex;
            }

            public void setSliceIndex(int sliceIndex) {
                this.sliceIndex = sliceIndex;
                // Keeps the text's index in step with the slice; the text copied the slice's index
                // only once, when it was built.
                if(sliceText != null) {
                    sliceText.sliceIndex = sliceIndex;
                }
            }

            private int sliceIndex;

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                YOneLogger.e("--------------setStatus:" +sliceIndex+"-----status:"+status);
                this.status = status;
                if(statusSyncCallback == null){
                    return;
                }
                // STATUS_SUCCESS maps to SIGN_STATUS_SUCCESS and STATUS_FAILED to
                // SIGN_STATUS_FAILD; INIT, ING and REINIT all report SIGN_STATUS_ING. Without a
                // callback the status is only stored.
                if(status==STATUS_SUCCESS){
                    statusSyncCallback.onUpdateStatus(sliceIndex,SIGN_STATUS_SUCCESS);
                }else {
                    statusSyncCallback.onUpdateStatus(sliceIndex,status==STATUS_FAILED?SIGN_STATUS_FAILD:SIGN_STATUS_ING);
                }
            }

            /**
             * 异步状态
             */
            public static final int STATUS_FAILED = -3;
            public static final int STATUS_SUCCESS = 0;
            public static final int STATUS_INIT = -1;
            public static final int STATUS_ING = -2;
            public static final int STATUS_REINIT = -4;
            private int status;

            /**
             * 原始工程中的从属索引
             */
            public int sliceNameIndex;

            /**
             * 合成的语音文件存储的名字
             */
            private String assetName;
            /**
             * 分割片段的父级sign路径
             */
            private String sliceSignRootPath;

            /**
             * 播放时长
             */
            public long duration;

            /**
             * 片段文字实体
             */
            YOneAIText sliceText;

            public YOneAIText getSliceText() {
                return sliceText;
            }


            public void saveDraft() {
                // Sets the status directly, so no callback fires; the text then drops its TTS file
                // and speech times.
                status = STATUS_INIT;
                sliceText.saveDraft();
            }

            public String getAssetName() {
                return assetName;
            }

            private int layoutPosition;

            public void setListPosition(int pos) {
                this.layoutPosition = pos;
            }

            public int getLayoutPosition() {
                return layoutPosition;
            }

            public void setTaskId(String _taskId) {
                // The task id is also copied to the text, and a missing text is recreated first so
                // the copy always lands.
                taskId = _taskId;
                if (sliceText != null) {
                    sliceText.taskId = taskId;
                } else {
                    YOneLogger.e("====sliceText is null, recreate sliceText");
                    sliceText = new YOneAIText(this,sliceSignRootPath);
                    sliceText.taskId = taskId;
                }
            }

            public String getTaskId() {
                return taskId;
            }

            private String signUUId;

            public String getSignUUId() {
                return signUUId;
            }

            public void setSignUUId(String signUUId) {
                this.signUUId = signUUId;
            }

            public void setIStatusSyncCallback(IStatusSyncCallback statusSyncCallback) {
                this.statusSyncCallback = statusSyncCallback;
            }

            /**
             * transient excludes the callback from Java serialization; YOneSliceSign.loadDraft
             * gives restored slices a new one.
             */
            transient IStatusSyncCallback statusSyncCallback;
        }

        public class YOneAIText {
            public YOneAIText(YOneSlice oneSlice, String rootPath) {
                // Both indexes are copied once here; YOneSlice.setSliceIndex keeps sliceIndex up
                // to date afterwards.
                this.sliceIndex = oneSlice.sliceIndex;
                this.sliceNameIndex = oneSlice.sliceNameIndex;
                localFile = null;
                // The label counts from 1, e.g. name index 0 gives "片段-1".
                AItextLabel = "片段-" + (sliceNameIndex + 1);
                signTxtUUId = UUID.randomUUID().toString();
                this.textSlices = new ArrayList<>();
                this.audioClipIndex = -1;
                // The timestamp plus a random UUID makes each text's TTS path unique, and the temp
                // path is the same with "-tmp" added.
                this.sliceTTSPath = rootPath + File.separator + "tts-" + System.currentTimeMillis() + UUID.randomUUID().toString();
                this.tmpSliceTTSPath = sliceTTSPath + "-tmp";
                File file = new File(tmpSliceTTSPath);
                try {
                    // An existing file or empty folder at the temp path is removed, then the
                    // folder is made; failures are logged, not thrown.
                    file.delete();
                    file.mkdirs();
                } catch (Exception e) {
                    YOneLogger.e("---"+ getClass().getName()+"--> YOneAIText --> " +e);
                }

            }

            /**
             * -1 until a start is set.
             */
            public long aiStartIndex = -1;
            public long aiEndIndex;
            public long ttsDuration;

            /**
             * -1 until YOneRole.loadCaptionTrack sets the sign caption track.
             */
            private int captionTrackIndex = -1;

            List<YoneSpeakText> speakTexts = new ArrayList<>();

            public int getCaptionTrackIndex() {
                return captionTrackIndex;
            }

            public void setCaptionTrackIndex(int captionTrackIndex) {
                this.captionTrackIndex = captionTrackIndex;
            }

            public String totalText;

            public int sliceIndex;
            public int sliceNameIndex;
            private final String signTxtUUId;

            public int getSliceIndex() {
                return sliceIndex;
            }

            private final List<YOneAITextDesc> textSlices;

            public List<YOneAITextDesc> getTextSlices() {
                return textSlices;
            }

            public void addTextSlice(YOneAITextDesc aiTextSlice) {
                if (aiTextSlice == null)
                {
                    return;
                }

                textSlices.add(aiTextSlice);
            }

            private final String AItextLabel;

            public String getAItextLabel() {
                return AItextLabel;
            }

            private String taskId;

            public YOneAITextDesc buildDesc(int aiTextIndex, String sliceId, String text, String sliceAiText, String sliceEditText, long start_time, long end_time) {
                // As in YOneRole.buildDesc, the id is the current number of slices and the desc is
                // not added here.
                return new YOneAITextDesc(aiTextIndex,textSlices.size(), sliceId, text, sliceAiText, sliceEditText, start_time, end_time);
            }

            public String getTaskId() {
                return taskId;
            }



            //表示本地是否已经出合成语音
            private String localFile;

            public File getLocalFile() {
                // Null when no TTS file is set; the file object says nothing about whether the
                // file exists.
                if (!TextUtils.isEmpty(localFile)) {
                    return new File(localFile);
                }
                return null;
            }

            private String sliceTTSPath;
            public String getSliceTTSPath(){
                return sliceTTSPath;
            }

            private String tmpSliceTTSPath;
            public String getTmpSliceTTSPath(){
                return tmpSliceTTSPath;
            }

            public boolean isReset() {
                return isReset;
            }

            private boolean isReset;

            public void setLocalFile(String localFile) {
                // null removes the current file from disk and forgets it, even if the delete
                // fails, and leaves isReset as it was.
                if (localFile == null) {
                    try {
                        if (!TextUtils.isEmpty(this.localFile)) {
                            File file = new File(this.localFile);
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                    } catch (Exception e) {
                        YOneLogger.e("---" + getClass().getName() + "---> setLocalFile -->" + e);
                    } finally {
                        this.localFile = null;
                    }
                    return;
                }
                // A new file marks the text as reset until setAudioClipIndex records where its
                // audio was placed.
                isReset = true;
                this.localFile = localFile;
            }


            /**
             * 清除所有合成异步任务的信息
             */
            public void clearTextSlices() {
                textSlices.clear();
            }


            private int audioClipIndex;

            public void setAudioClipIndex(int audioClipIndex) {
                isReset = false;
                this.audioClipIndex = audioClipIndex;
            }

            public int getAudioClipIndex() {
                return audioClipIndex;
            }

            public void saveDraft() {
                // The TTS file is deleted, and the speech times and duration are cleared, so the
                // text must be synthesised again after a draft load.
                if (!TextUtils.isEmpty(localFile)) {
                    try {
                        File file = new File(localFile);
                        file.delete();
                    } catch (Exception e) {
                        YOneLogger.e("---" + getClass().getName() + "--> saveDraft -->" + e);
                    }

                }
                speakTexts.clear();
                localFile = null;
                ttsDuration = 0;
            }
            public void addSpeakText(String _text, long _txtStartTime, long _endTime){
                // Text that is empty, or becomes empty after formatOnlyTxt, adds nothing.
                if(TextUtils.isEmpty(_text) || TextUtils.isEmpty(StringUtils.formatOnlyTxt(_text))){
                    return;
                }
                YoneSpeakText speakText = new YoneSpeakText(_text,_txtStartTime,_endTime);
                speakTexts.add(speakText);
            }

            public List<YoneSpeakText> getSpeakTexts(){
                return speakTexts;
            }

            public void clearSpeakText(){
                speakTexts.clear();
            }

            /** Sentences of the chosen (main) speaker in an auto mix-mux. */
            private final List<YOneAITextDesc> autoMuxContainer = new ArrayList<>();
            /** Pieces of split sentences by split mark, to join them back. */
            private Map<String, LinkedList<YOneAITextDesc>> splitCombineDict = new HashMap<>();
            /** Chosen speaker, all speakers in first-heard order, and each speaker's sentences. */
            private String autoMuxSpeaker;
            private final List<String> autoMuxRoles = new ArrayList<>();
            private final Map<String, List<YOneAITextDesc>> autoMuxRoleDescs = new HashMap<>();

            public void addAutoMux(YOneAITextDesc desc) {
                // Null and descs already in the container are not added again.
                if (desc != null && !autoMuxContainer.contains(desc)) {
                    autoMuxContainer.add(desc);
                }
            }

            public void removeAutoMux(YOneAITextDesc desc) {
                autoMuxContainer.remove(desc);
            }

            public List<YOneAITextDesc> getAutoMuxContainer() {
                return autoMuxContainer;
            }

            public void setAutoMuxCombineData(Map<String, LinkedList<YOneAITextDesc>> combineData) {
                // Null becomes an empty map, so getSplitCombineDict never returns null.
                splitCombineDict = combineData == null ? new HashMap<>() : combineData;
            }

            public Map<String, LinkedList<YOneAITextDesc>> getSplitCombineDict() {
                return splitCombineDict;
            }

            public void setAutoMuxData(String speaker, List<String> roles, Map<String, ? extends List<YOneAITextDesc>> roleDescs) {
                autoMuxSpeaker = speaker;
                autoMuxRoles.clear();
                if (roles != null) {
                    autoMuxRoles.addAll(roles);
                }
                autoMuxRoleDescs.clear();
                if (roleDescs != null) {
                    for (Map.Entry<String, ? extends List<YOneAITextDesc>> entry : roleDescs.entrySet()) {
                        // Each speaker's list is copied, so later edits to the caller's lists do
                        // not change the stored data.
                        autoMuxRoleDescs.put(entry.getKey(), new ArrayList<>(entry.getValue()));
                    }
                }
            }

            public String getAutoMuxSpeaker() {
                return autoMuxSpeaker;
            }

            /**
             * Makes the next speaker the chosen one: its sentences get roleType 1 and fill the
             * container, all others get 0.
             */
            public void switchFocusAutoMux() {
                if (autoMuxRoles.isEmpty()) {
                    return;
                }
                // Example: with speakers [A, B, C], B moves to C and C wraps to A. A speaker not
                // in the list gives indexOf -1, so the choice goes to A.
                int index = autoMuxRoles.indexOf(autoMuxSpeaker);
                autoMuxSpeaker = autoMuxRoles.get((index + 1) % autoMuxRoles.size());
                autoMuxContainer.clear();
                List<YOneAITextDesc> focus = autoMuxRoleDescs.get(autoMuxSpeaker);
                for (YOneAITextDesc desc : textSlices) {
                    // contains compares by identity, since YOneAITextDesc does not override
                    // equals; descs outside textSlices are neither changed nor added.
                    boolean chosen = focus != null && focus.contains(desc);
                    desc.getAutoMuxBean().setRoleType(chosen ? 1 : 0);
                    if (chosen) {
                        autoMuxContainer.add(desc);
                    }
                }
            }
        }

        private transient IStatusSyncCallback mIStatusSyncCallback;

        //返回新增的
        public YOneSlice addYOneSlice() {
            if (mIStatusSyncCallback == null) {
                // One callback, made on first use, is shared by every slice this sign adds, and it
                // routes their reports into updateSignStatus.
                mIStatusSyncCallback = (sliceIndex, status) -> updateSignStatus(sliceIndex, status);
            }
            // Pre-increment: with the flag starting at -1, the first slice gets name index 0, the
            // next 1, and so on.
            YOneSlice assetSplit = new YOneSlice(++sliceIndexFlag,getSliceSignRootPath(),mIStatusSyncCallback);
            // Only the slice's text is added to aiTextsList here; the slice itself is returned and
            // is not put into slicesList.
            aiTextsList.add(assetSplit.sliceText);
            return assetSplit;
        }

        public int getSliceTrackIndex() {
            return sliceTrackIndex;
        }

        public void setSliceTrackIndex(int trackIndex) {
            this.sliceTrackIndex = trackIndex;
        }

        private int sliceIndexFlag;

        /** Name index given to the last slice added; -1 before any. */
        public int getSliceIndexFlag() {
            return sliceIndexFlag;
        }

        public void setSliceIndexFlag(int sliceIndexFlag) {
            this.sliceIndexFlag = sliceIndexFlag;
        }


        public List<YOneSlice> getSlicesList() {
            return slicesList;
        }

        public List<YOneAIText> getAiTextsList() {
            return aiTextsList;
        }

        public void removeSlice(YOneSlice yOneSlice) {
            if (slicesList.contains(yOneSlice)) {
                // A slice that had not succeeded reports success for its layout position first, so
                // any failure mark for that position is cleared before it leaves.
                if (yOneSlice.getStatus() != YOneSlice.STATUS_SUCCESS) {
                    updateSignStatus(yOneSlice.getLayoutPosition(), SIGN_STATUS_SUCCESS);
                }
                aiTextsList.remove(yOneSlice.sliceText);
                slicesList.remove(yOneSlice);
            }
        }

        /**
         * 获取当前片段的存储路径,用于合成
         */
        public String getSliceSignRootPath() {
            // Each sign writes into its own random "slice-" folder under the core's root path.
            return mSignRootPath + File.separator + sliceSignPathName;
        }

        /**
         * 记录处理出错的状态
         */
        private final List<String> failedStatusList;

        private void updateSignStatus(int position, int status) {
            YOneLogger.e("--------------updateSignStatus:" +status);
            // With no slices, the sign is back to in-progress whatever status is reported.
            if (slicesList.size() == 0) {
                signStatus = SIGN_STATUS_ING;
            } else if (status == SIGN_STATUS_FAILD) {
                // Failures are tracked by position as text, each at most once, and any one of them
                // makes the whole sign fail.
                if (!failedStatusList.contains(String.valueOf(position))) {
                    failedStatusList.add(String.valueOf(position));
                }
                signStatus = SIGN_STATUS_FAILD;
            } else if (status == SIGN_STATUS_SUCCESS) {
                try {
                    if (failedStatusList.contains(String.valueOf(position))) {
                        failedStatusList.remove(String.valueOf(position));
                    }
                }catch (Exception e){
                    YOneLogger.e("------remove --error");
                }
                // Example: positions 1 and 2 fail, so the sign fails; 1 succeeds and it still
                // fails; once 2 succeeds the list is empty and the sign succeeds. An in-progress
                // report leaves signStatus unchanged when slices exist.
                if (failedStatusList.size() == 0) {
                    signStatus = SIGN_STATUS_SUCCESS;
                } else {
                    signStatus = SIGN_STATUS_FAILD;
                }
            }
            YOneLogger.e("----status----------signStatus:" +signStatus);
        }

        public int getSignStatus() {
            return signStatus;
        }

        public void syncDataContainer(YOneSlice slice) {
            // Resets the parent id to an empty string; submit sets it again.
            signParentUUID = "";
        }

        private String signParentUUID;

        public void submit(String uuid) {
            signParentUUID = uuid;
        }

        public String getSignParentUUID() {
            return signParentUUID;
        }

        private String upTxtUUID;

        public void submitSliceTxt() {
            // A new random id each call; getUpTxtUUID returns null before the first call.
            upTxtUUID = UUID.randomUUID().toString();
        }

        public String getUpTxtUUID() {
            return upTxtUUID;
        }

        public YOneSliceSign(String rootPath) {
            this.mSignRootPath = rootPath;
            slicesList = new ArrayList<>();
            aiTextsList = new ArrayList<>();
            // Random folder name, so two signs under the same root path never share slice files.
            sliceSignPathName = "slice-" + UUID.randomUUID().toString();
            signStatus = SIGN_STATUS_ING;
            // -1 so that addYOneSlice gives the first slice name index 0.
            sliceIndexFlag = -1;
            failedStatusList = new ArrayList<>();
            IllegalTextDesc = new LinkedList<>();
        }

        public void clearAll() {
            // Only the two lists are emptied; the failure list, sign status and index flag stay as
            // they were.
            slicesList.clear();
            aiTextsList.clear();
        }


        private final List<YOneAITextDesc> IllegalTextDesc;

        public void addIllegalTextDesc(YOneAITextDesc desc) {
            // Each desc is kept once, in the order first added.
            if (IllegalTextDesc.contains(desc)) {
                return;
            }
            IllegalTextDesc.add(desc);
        }

        public List<YOneAITextDesc> getIllegalTextDesc() {
            return IllegalTextDesc;
        }

        public void loadDraft() {
            // Nothing to rewire when no slices were restored.
            if (slicesList == null || slicesList.isEmpty()) return;
            for (YOneSlice tmpSlice : slicesList) {
                tmpSlice.setIStatusSyncCallback(new IStatusSyncCallback() {
                    @Override
                    public void onUpdateStatus(int position, int status) {
                        updateSignStatus(position, status);
                    }
                });
            }
        }

        public void saveDraft(String upTxtSign, YOneSliceSign mAutoCaptionSign) {
            // The whole slice folder is deleted first, so every slice's stored audio under it is
            // gone afterwards.
            FileUtils.delete(getSliceSignRootPath());
            Iterator<YOneSlice> iterator = getSlicesList().iterator();
            while (iterator.hasNext()) {
                YOneSlice slice = iterator.next();
                if (slice.getStatus() != YOneSlice.STATUS_SUCCESS) {
                    // Slices that did not succeed are dropped only when the auto-caption sign has
                    // succeeded and the slice has no text, or no text slices. Slices that
                    // succeeded are reset through their own saveDraft.
                    if(mAutoCaptionSign.getSignStatus() == YOneSliceSign.SIGN_STATUS_SUCCESS) {
                        if (slice.getSliceText() != null) {
                            if (slice.getSliceText().getTextSlices() == null
                                    || slice.getSliceText().getTextSlices().size() == 0) {
                                iterator.remove();
                            }
                        } else {
                            iterator.remove();
                        }
                    }
                } else {
                    slice.saveDraft();
                }
            }
            // The list of illegal descs is emptied once the slices are handled.
            IllegalTextDesc.clear();
        }
    }

    /**
     * 处理字幕容器
     */
    public class YoneTxtSign {

        //分析得出的每个语气字幕片段，方便查询
        private Map<Integer,MeicamCaptionClip> txtClips = new HashMap<>();
        public Map<Integer,MeicamCaptionClip> getTxtClips(){
            // Recreated on demand, so callers always get a map.
            if(txtClips == null){
                txtClips = new HashMap<>();
            }
            return txtClips;
        }

        private final List<MeicamCaptionClip> txtListClips = new ArrayList<>();

        public List<MeicamCaptionClip> getTxtListClips() {
            return txtListClips;
        }

        public MeicamCaptionClip rmTxtClipByIndex(int index) {
            // The clip is removed from both the map and the list, and null is returned when the
            // index is not known.
            if (txtClips.containsKey(index)) {
                MeicamCaptionClip clip = txtClips.remove(index);
                txtListClips.remove(clip);
                return clip;
            }
            return null;
        }

        public void addTextClip(MeicamCaptionClip clip) {
            // Clips without a cut text index (-1) are ignored; otherwise a later clip with the
            // same index replaces the earlier one in the map, while the list keeps both.
            if (clip.getCutTxtIndex() == -1) {
                return;
            }
            txtListClips.add(clip);
            txtClips.put(clip.getCutTxtIndex(), clip);
        }

        private final Map<Integer, YOneAITextDesc> txtDescMape = new HashMap<>();
        private final Map<Integer, YOneAITextDesc> autoTxtDescMape = new HashMap<>();

        public void addTextDesc(YOneAITextDesc desc, boolean isTxtDesc) {
            if (isTxtDesc) {
                // Descs are keyed by clipIndex, so a desc with the same index replaces the earlier
                // one; descs still at the default -1 all share one entry.
                txtDescMape.put(desc.getClipIndex(), desc);
            }else {
                autoTxtDescMape.put(desc.getClipIndex(), desc);
            }
        }
        public YOneAITextDesc getTextDesc(int index) {
            return txtDescMape.get(index);
        }
        public YOneAITextDesc getAutoTextDesc(int index){
            return autoTxtDescMape.get(index);
        }


        private Map<Integer,MeicamCaptionClip> captionClips = new HashMap<>();

        //自动字幕Map
        private Map<Integer,MeicamCaptionClip> autoCaptionClips = new HashMap<>();

        public Map<Integer, MeicamCaptionClip> getCaptionClips() {
            if(captionClips == null){
                captionClips = new HashMap<>();
            }
            return captionClips;
        }

        public Map<Integer,MeicamCaptionClip> getAutoCaptionClips(){
            if(autoCaptionClips == null){
                autoCaptionClips = new HashMap<>();
            }
            return autoCaptionClips;
        }

        private final List<MeicamCaptionClip> captionListClips = new ArrayList<>();

        public MeicamCaptionClip getTargetCaptionClip(int index) {
            // An empty list gives null.
            if (captionListClips.size() > 0) {
                return captionListClips.get(index);
            }
            return null;
        }

        public List<MeicamCaptionClip> getCaptionListClips() {
            return captionListClips;
        }

        public MeicamCaptionClip rmCaptionClipByIndex(int index) {
            if (captionClips.containsKey(index)) {
                MeicamCaptionClip clip = captionClips.remove(index);
                // The clip is removed from the caption map, the all-clips list and the caption
                // list together.
                if (allCaptionClips.contains(clip)){
                    allCaptionClips.remove(clip);
                }
                captionListClips.remove(clip);
                return clip;
            }
            return null;
        }

        private final List<MeicamCaptionClip> allCaptionClips = new ArrayList<>();

        public void addCaptionClip(MeicamCaptionClip captionClip, YOneSliceSign.YOneAIText aiText, boolean isCaption) {
            if (isCaption){
                // Captions are grouped by the AI text's task id; auto captions get no group.
                captionClip.setLogicGroup(aiText.taskId);
                captionClip.setLogicType("caption");
                captionClips.put(captionClip.getIndex(), captionClip);
                captionListClips.add(captionClip);
            }else {
                captionClip.setLogicType("auto-caption");
                autoCaptionClips.put(captionClip.getIndex(), captionClip);
            }
            allCaptionClips.add(captionClip);
        }
        public List<MeicamCaptionClip>getAllCaptionClips(){
            return allCaptionClips;
        }

        /**
         * Adds a caption (isCaption) or an auto caption clip that belongs to no AI text.
         */
        public void addCaptionClip(MeicamCaptionClip captionClip, boolean isCaption) {
            if (isCaption) {
                captionClip.setLogicType("caption");
                captionClips.put(captionClip.getIndex(), captionClip);
                captionListClips.add(captionClip);
            } else {
                captionClip.setLogicType("auto-caption");
                autoCaptionClips.put(captionClip.getIndex(), captionClip);
            }
            allCaptionClips.add(captionClip);
        }

        /**
         * The text descs added with addTextDesc (isTxtDesc) or the auto ones, in timeline order.
         */
        public List<YOneAITextDesc> getAllTextDescs(boolean isTxtDesc) {
            // Sorted by logic start time, ties broken by clipIndex; the result is a new list, so
            // sorting it does not touch the maps.
            List<YOneAITextDesc> descs = new ArrayList<>(isTxtDesc ? txtDescMape.values() : autoTxtDescMape.values());
            descs.sort((a, b) -> a.getLogicStartTime() != b.getLogicStartTime()
                    ? Long.compare(a.getLogicStartTime(), b.getLogicStartTime())
                    : Integer.compare(a.getClipIndex(), b.getClipIndex()));
            return descs;
        }

        public void rmCaptionAll() {
            // Only the caption map and caption list are cleared; auto captions and the all-clips
            // list keep their entries.
            if (captionClips != null && captionClips.size() > 0) {
                captionClips.clear();
                captionListClips.clear();
            }
        }
    }

    //当日剩余点数
    private int pointSurplusNum = -1;

    public void setCurrentSurplusNum(int currentSurplusNum) {
        pointSurplusNum = currentSurplusNum;
    }

    public int getPointSurplusNum() {
        return pointSurplusNum;
    }

    private String preCompilePath;

    public String getPreCompilePath() {
        // Builds and stores a new path on each call, with the file name from
        // PathUtils.getVideoSaveName.
        return preCompilePath = rootPath + File.separator + "preCompile" + File.separator + PathUtils.getVideoSaveName() + "-prehandle";
    }

    /**
     * 处理字幕分割处理
     */
    public class YOneTxtCaption {
        public YOneTxtCaption() {
            StringBuilder extraId = new StringBuilder();
            // Installs the caption style package from the app assets; the engine writes the
            // installed package id into extraId, which becomes txtBoxStyleId.
            NvsStreamingContext.getInstance().getAssetPackageManager().installAssetPackage("assets:/txt_box/4F4F64E6-CC21-4969-8870-967DD9613702.1.captionstyle",
                    "assets:/txt_box/4F4F64E6-CC21-4969-8870-967DD9613702.lic", AssetsManager.getAssetTypeBySuffix("captionstyle"), true, extraId);
            txtBoxStyleId = extraId.toString();
        }

        public void setTxtStyle(YOneTxtStyle txtStyle) {
            this.txtStyle = txtStyle;
            // A new timestamp on each style change, so readers of getSignTxtStyleId can tell that
            // styles changed since they last looked.
            signTxtStyleId = System.currentTimeMillis();
        }

        public void setCaptionStyle(YOneTxtStyle captionStyle) {
            this.captionStyle = captionStyle;
            signTxtStyleId = System.currentTimeMillis();
        }

        public YOneTxtStyle getCaptionStyle() {
            return captionStyle;
        }

        long signTxtStyleId = -1;
        YOneTxtStyle txtStyle = new YOneTxtStyle();
        YOneTxtStyle captionStyle = new YOneTxtStyle();
        String txtBoxStyleId;

        public YOneTxtStyle getTxtStyle() {
            return txtStyle;
        }

        public long getSignTxtStyleId() {
            return signTxtStyleId;
        }


        public String getTxtBoxStyleId() {
            return txtBoxStyleId;
        }

        /** Styles given to single text captions; the others use the shared text style. */
        private final Map<MeicamCaptionClip, YOneTxtStyle> clipTxtStyles = new HashMap<>();

        /**
         * The clip's own text style, else the shared one.
         */
        public YOneTxtStyle getTxtStyle(MeicamCaptionClip clip) {
            // Clips without their own style, and null, fall back to the shared text style.
            YOneTxtStyle style = clip == null ? null : clipTxtStyles.get(clip);
            return style != null ? style : txtStyle;
        }

        public void setTxtStyle(MeicamCaptionClip clip, YOneTxtStyle style) {
            if (clip == null) {
                return;
            }
            if (style == null) {
                clipTxtStyles.remove(clip);
            } else {
                clipTxtStyles.put(clip, style);
            }
            // Any per-clip change also updates the style timestamp; passing a null style removes
            // the clip's own style.
            signTxtStyleId = System.currentTimeMillis();
        }
    }

    public static class YOneTxtStyle {
        int bold;
        int italitic;
        int underline;
        int color;
        /** Font file, null or "" for the default font. */
        String fontPath;

        public String getFontPath() {
            return fontPath;
        }

        public void setFontPath(String fontPath) {
            this.fontPath = fontPath;
        }

        public int getBold() {
            return bold;
        }

        public void setBold(int bold) {
            this.bold = bold;
        }

        public int getItalitic() {
            return italitic;
        }

        public void setItalitic(int italitic) {
            this.italitic = italitic;
        }

        public int getUnderline() {
            return underline;
        }

        public void setUnderline(int underline) {
            this.underline = underline;
        }

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }
    }

    public void setEffectConfig(ResYoneEffectCofig mEffect) {
        this.mEffectConfig = mEffect;
    }

    public ResYoneEffectCofig getEffectConfig() {
        return mEffectConfig;
    }

    public String getRootPath() {
        return rootPath;
    }

    public interface IStatusSyncCallback {
        void onUpdateStatus(int sliceIndex, int status);
    }

    private String mEffectPath;

    public String getEffectPath() {
        return mEffectPath;
    }

    public void setEffectPath(String path) {
        this.mEffectPath = path;
    }

    public YoneSpeaker getSpeakerInfo() {
        return speakerInfo;
    }

    private String mDuplicateTarPath;
    private String mDuplicateTarName;

    public String[] getDuplicateTarPath() {
        String date = new SimpleDateFormat("yyyyMMdd").format(new Date());
        // The name is the MD5 of the URL plus today's date, so the same source on the same day
        // always gets the same name and path.
        mDuplicateTarName = "video-" + FileUtils.getStringMd5(urlName + date);
        mDuplicateTarPath = rootPath + File.separator + mDuplicateTarName;
        return new String[]{mDuplicateTarName, mDuplicateTarPath};
    }

    /**
     * {-1, -1} means no picture-in-picture clip.
     */
    private int[] pipIno = new int[]{-1,-1};

    public void setPipPath(String mPipPath) {
        this.pipPath = mPipPath;
    }

    public String getPipPath(){
        return pipPath;
    }

    private String pipPath = "";

    public int[] getPipIno() {
        return pipIno;
    }

    public void setPipIno(int[] pipIno) {
        this.pipIno = pipIno;
        // Every set is also recorded in pipList, and {-1, -1} clears the list.
        recordPip(pipIno);
    }

    /** Each picture-in-picture clip added, as {trackIndex, clipIndex}, oldest first. */
    private final List<int[]> pipList = new ArrayList<>();

    /**
     * A valid entry is added; {-1, -1} clears the list.
     */
    private void recordPip(int[] ino) {
        // A null array, one with a length other than 2, or a track of -1 clears the whole history.
        if (ino == null || ino.length != 2 || ino[0] == -1) {
            pipList.clear();
        } else {
            // Stores a copy, so later edits to the caller's array do not change the history.
            pipList.add(ino.clone());
        }
    }

    public int getPipSize() {
        return pipList.size();
    }

    /**
     * Drops the newest picture-in-picture clip; the one before it becomes the current one.
     */
    public void removePipIno() {
        if (!pipList.isEmpty()) {
            // Example: history [{1, 0}, {2, 0}] becomes [{1, 0}] and the current entry becomes {1,
            // 0}; a second call empties it and resets the current entry to {-1, -1} with an empty
            // path.
            pipList.remove(pipList.size() - 1);
        }
        if (pipList.isEmpty()) {
            pipIno = new int[]{-1, -1};
            pipPath = "";
        } else {
            pipIno = pipList.get(pipList.size() - 1).clone();
        }
    }

    /**
     * Picture-in-picture clips may not run past the main track: each one ending after duration
     * (µs) is trimmed to end there.
     */
    public void alignPipInfo(YoneEditorContext editorContext, long duration) {
        if (editorContext == null || editorContext.getCoreTimeLine() == null) {
            return;
        }
        for (int[] ino : pipList) {
            // Entries whose track or clip no longer exists are skipped.
            MeicamVideoTrack track = editorContext.getCoreTimeLine().getVideoTrack(ino[0]);
            if (track == null) {
                continue;
            }
            MeicamVideoClip clip = track.getVideoClip(ino[1]);
            if (clip == null || clip.getOutPoint() <= duration) {
                continue;
            }
            // Example: a clip ending at 12000000 with duration 10000000 is 2000000 over, so its
            // trim out moves 2000000 earlier.
            long over = clip.getOutPoint() - duration;
            long trimOut = clip.getTrimOut() - over;
            // A clip is left as is when the cut would leave no positive length.
            if (trimOut > clip.getTrimIn()) {
                VideoClipCommand.setTrimOut(clip, trimOut, true);
            }
        }
    }

    /** Cover image chosen for the work, "" for none. */
    private String coverPath = "";

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    /**
     * Id of the work in the reported events: the draft id once saved, else the serialization id.
     */
    public String getEventVideoID() {
        // After a draft id is set, events use it; before that they use the serialization id.
        return isDraft() ? draftUid : serializationID;
    }

    private HotNewsVO hotNewsVO;

    public HotNewsVO getHotNewsVO() {
        return hotNewsVO;
    }

    public void setHotNewsVO(HotNewsVO hotNewsVO) {
        this.hotNewsVO = hotNewsVO;
    }

    /** Split points chosen for each source of a mix-mux work. */
    private List<VideoPlusSplitVO> videoPlusSplitVOList;

    public List<VideoPlusSplitVO> getVideoPlusSplitVOList() {
        return videoPlusSplitVOList;
    }

    public void setVideoPlusSplitVOList(List<VideoPlusSplitVO> list) {
        this.videoPlusSplitVOList = list;
    }

    /** Output height chosen for the export, in px. */
    private int resolution = 1080;

    public int getResolution() {
        return resolution;
    }

    public void setResolution(int resolution) {
        this.resolution = resolution;
    }

    /** Aspect ratio code of the timeline. */
    private int aspect;

    public int getAspect() {
        return aspect;
    }

    public void setAspect(int aspect) {
        this.aspect = aspect;
    }

    /**
     * File the whole timeline's audio is rendered to before recognition; its folder is made.
     */
    public String getPreAudioPath() {
        // The preAudio folder is made on demand. The file name comes from the MD5 of the
        // serialization id, so each core instance gets its own file.
        File dir = new File(rootPath, "preAudio");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator + "audio-pre-" + FileUtils.getStringMd5(serializationID) + ".mp3";
    }

    /**
     * Name and folder of the source converted for scene detection: {name, folder}. The name is
     * the MD5 of the URL, so the same source reuses its converted file.
     */
    public String[] getSeneTarPath() {
        // Only the URL's MD5 is used, with no date, so the name stays the same across days; the
        // folder is rootPath/scene.
        String name = "scene-" + FileUtils.getStringMd5(urlName);
        return new String[]{name, rootPath + File.separator + "scene"};
    }
}
