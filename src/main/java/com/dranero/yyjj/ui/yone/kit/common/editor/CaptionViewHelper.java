/*
 * Builds the timeline's caption clips from AI text descriptions and keeps them in step with the
 * context's caption sign. handleAudoCaption gathers manual descs from the given sign and auto
 * descs from the auto caption sign, and turns their relative times into timeline times. It trims
 * auto descs that overlap manual ones, removes the caption clips already stored, then re-adds
 * manual descs before auto descs through addToTxtSlice. addToTxtSlice creates or updates one clip,
 * styles it through applyCaptionStyle and records it in the caption sign; the supply's shared
 * position, scale, rotation and alignment are then applied to every clip. prepareCaptionTrack sets
 * the track indices these steps read, so it should run first.
 */
package com.dranero.yyjj.ui.yone.kit.common.editor;

import android.text.TextUtils;

import com.zentazo.edit_business.base.IViewHelper;
import com.veltatix.base.utils.StringUtils;
import com.veltatix.base.utils.YOneLogger;
import com.veltatix.engine.EditorEngine;
import com.veltatix.engine.bean.MeicamCaptionClip;
import com.veltatix.engine.bean.MeicamStickerCaptionTrack;
import com.veltatix.engine.command.CaptionCommand;
import com.veltatix.engine.util.ColorUtil;
import com.zentazo.edit_platform.YOneTransferCore;
import com.zentazo.edit_platform.YoneEditorContext;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class CaptionViewHelper extends IViewHelper {
    private final YoneEditorContext mEditorContext;

    public CaptionViewHelper(IViewCore viewContext, YoneEditorContext editorContext) {
        super(viewContext);
        this.mEditorContext = editorContext;
    }

    /**
     * Takes one desc whose logic start and end times are already set. For the sign track, its
     * logic VO must also be set, since that VO is read for the range update and cleared at the
     * end. A negative trackIndex, or one with no matching track, uses the addCaption form that
     * takes no track.
     */
    public void addToTxtSlice(YOneTransferCore.YOneAITextDesc textDesc , int trackIndex){
        MeicamCaptionClip curCaption = null;
        EditorEngine editor = mEditorContext.getEditorEngine();
        // Text precedence is edited text, then AI text, then raw slice text, each skipped when
        // empty; empty edited text with AI text "hi" gives "hi", which then goes through
        // formatOnlyTxt.
        String text = StringUtils.formatOnlyTxt(TextUtils.isEmpty(textDesc.getSliceEditText()) ? (TextUtils.isEmpty(textDesc.getSliceAIText()) ? textDesc.getSliceText(): textDesc.getSliceAIText()) : textDesc.getSliceEditText());
        Map<Integer, MeicamCaptionClip> captionClipMap = mEditorContext.getTxtSign().getCaptionClips();
        // A desc whose clip index is already in the map reuses that clip, and only its text
        // changes. After handleAudoCaption clears the map, every desc falls through to a new clip.
        if (captionClipMap.containsKey(textDesc.getClipIndex())) {
            curCaption = captionClipMap.get(textDesc.getClipIndex());
            editor.updateCaption(curCaption, text);
        } else {
            if (trackIndex < 0) {
                curCaption = editor.addCaption(text, textDesc.getLogicStartTime(), textDesc.getLogicEndTime(), false, 1, true);
            } else {
                MeicamStickerCaptionTrack stickCaptionTrack = mEditorContext.getCoreTimeLine().findStickCaptionTrack(trackIndex);
                if (null != stickCaptionTrack) {
                    curCaption = editor.addCaption(text, textDesc.getLogicStartTime(), textDesc.getLogicEndTime(), stickCaptionTrack , false, 1, true);
                } else {
                    curCaption = editor.addCaption(text, textDesc.getLogicStartTime(), textDesc.getLogicEndTime(), false, 1, true);
                }
            }
        }
        // A null clip stops here, so the desc keeps its old indices, is not marked as added, and
        // keeps its logic VO.
        if (curCaption == null) return;
        // Storing the clip's own track and index means a later lookup by getClipIndex uses this
        // clip's index.
        textDesc.setTrackIndex(curCaption.getTrackIndex());
        textDesc.setClipIndex(curCaption.getIndex());
        textDesc.setTextAdd(true);
        // The flag tells the sign whether trackIndex is the sign caption track; the same flag goes
        // to addCaptionClip below.
        mEditorContext.getTxtSign().addTextDesc(textDesc , trackIndex == mEditorContext.getSupply().getSignCaptionTrackIndex());
        // Styling runs before handleAudoCaption applies the shared transform, so a non-null supply
        // scale later replaces the 1.1 scale set there.
        applyCaptionStyle(curCaption);
        YOneLogger.e("---doCaption time----child--start---startIndex:"+curCaption.getInPoint()+"------endIndex:"+curCaption.getOutPoint());
        mEditorContext.getTxtSign().addCaptionClip(curCaption, textDesc.getLogicVo(), trackIndex == mEditorContext.getSupply().getSignCaptionTrackIndex());
        // For the sign track, the AI text's range widens to cover this clip. Example: aiStartIndex
        // -1, aiEndIndex 3000000, clip in 2000000 and out 5000000, logic end 5000000 gives 2000000
        // and 5000000.
        if (trackIndex == mEditorContext.getSupply().getSignCaptionTrackIndex()) {
            YOneTransferCore.YOneSliceSign.YOneAIText yOneAIText = textDesc.getLogicVo();
            if (-1 == yOneAIText.aiStartIndex || yOneAIText.aiStartIndex > textDesc.getLogicStartTime()){
                yOneAIText.aiStartIndex = curCaption.getInPoint();
            }
            if (yOneAIText.aiEndIndex < textDesc.getLogicEndTime()){
                yOneAIText.aiEndIndex = curCaption.getOutPoint();
            }
            YOneLogger.e(curCaption.getText()+"----handle----videoFx:"+curCaption.getInPoint()+"-----out:"+curCaption.getOutPoint());
        }else {
            YOneLogger.e(curCaption.getText()+"--auto--handle----videoFx:"+curCaption.getInPoint()+"-----out:"+curCaption.getOutPoint());
        }
        // Clearing the VO must come last because addCaptionClip and the range update both read it;
        // handleAudoCaption sets it again before each call.
        textDesc.setLogicVo(null);
    }

    /**
     * Clips of type "txt" take the text style and all others the caption style; every clip gets
     * the shared text box style id.
     */
    public void applyCaptionStyle(MeicamCaptionClip captionClip) {
        YOneTransferCore.YOneTxtStyle txtStyle = null;
        if("txt".equals(captionClip.getType())){
            txtStyle = mEditorContext.getTxtCaption().getTxtStyle();
        }else {
            txtStyle = mEditorContext.getTxtCaption().getCaptionStyle();
        }
        YOneLogger.e(captionClip + "------applyCaptionStyle------------curCaption:" + mEditorContext.getTxtCaption().getTxtBoxStyleId());
        if (captionClip == null) return;
        captionClip.setStyleId(mEditorContext.getTxtCaption().getTxtBoxStyleId());
        EditorEngine editorEngine = mEditorContext.getEditorEngine();
        // Bold, italic and underline are each true when the style value is above zero (1 gives
        // true, 0 gives false). Each change passes the clip's current value beside the new one.
        if (txtStyle.getBold() > 0) {
            Boolean oldBold = null;
            if (captionClip != null) {
                oldBold = captionClip.isBold();
            }
            editorEngine.changeCaptionParam(captionClip, CaptionCommand.PARAM_IS_BOLD, oldBold, txtStyle.getBold() > 0);
        } else {
            editorEngine.changeCaptionParam(captionClip, CaptionCommand.PARAM_IS_BOLD, captionClip.isBold(), txtStyle.getBold() > 0);
        }
        // Scale is set directly through CaptionCommand with no old value, while the outline width
        // goes through changeCaptionParam with the current width; both use fixed numbers on every
        // call.
        CaptionCommand.setParam(captionClip, CaptionCommand.PARAM_SCALE_X, 1.1f);
        CaptionCommand.setParam(captionClip, CaptionCommand.PARAM_SCALE_Y, 1.1f);
        Float oldWidth = null;
        if (captionClip != null) {
            oldWidth = captionClip.getOutlineWidth();
        }
        YOneLogger.e(captionClip + "------2-------cx------------oldwidht:" + oldWidth);
        editorEngine.changeCaptionParam(captionClip, CaptionCommand.PARAM_OUTLINE_WIDTH, oldWidth, 6.6f);
        if (txtStyle.getItalitic() > 0) {
            Boolean oldItalic = null;
            if (captionClip != null) {
                oldItalic = captionClip.isItalic();
            }
            editorEngine.changeCaptionParam(captionClip, CaptionCommand.PARAM_IS_ITALIC, oldItalic, txtStyle.getItalitic() > 0);
        } else {
            editorEngine.changeCaptionParam(captionClip, CaptionCommand.PARAM_IS_ITALIC, captionClip.isItalic(), txtStyle.getItalitic() > 0);
        }
        if (txtStyle.getUnderline() > 0) {
            Boolean oldUnderLine = null;
            if (captionClip != null) {
                oldUnderLine = captionClip.isUnderLine();
            }
            editorEngine.changeCaptionParam(captionClip, CaptionCommand.PARAM_IS_UNDERLINE, oldUnderLine, txtStyle.getUnderline() > 0);
        } else {
            editorEngine.changeCaptionParam(captionClip, CaptionCommand.PARAM_IS_UNDERLINE, captionClip.isUnderLine(), txtStyle.getUnderline() > 0);
        }
        // A colour of 0 is treated as unset and leaves the current colour. Any other value goes
        // from int to hex string to float array, and an empty hex string skips it.
        if (txtStyle.getColor() != 0) {
            String hexColor = ColorUtil.intColorToHexString(txtStyle.getColor());
            if (!TextUtils.isEmpty(hexColor)) {
                float[] rgbColor = ColorUtil.stringColorToColor(hexColor);
                float[] oldColor = null;
                if (captionClip != null) {
                    oldColor = captionClip.getTextColor();
                }
                editorEngine.changeCaptionParam(captionClip, CaptionCommand.PARAM_TEXT_COLOR, oldColor, rgbColor);
            }
        }
    }

    /**
     * Removes each given clip from the engine in list order; a null or empty list does nothing.
     * The list itself stays filled, and handleAudoCaption clears it afterwards.
     */
    public void handleCaptionClips(List<MeicamCaptionClip> captionClips) {
        if (captionClips != null && captionClips.size() > 0) {
            for (MeicamCaptionClip captionClip : captionClips) {
                mEditorContext.getEditorEngine().removeCaption(captionClip);
            }
        }
    }

    /**
     * Rebuilds every caption from scratch. captionSign supplies manual descs, one per text slice
     * of each of its slices. The context's auto caption sign supplies auto descs when auto
     * captions are enabled. Reads use the editorContext argument, while the map clear and
     * addToTxtSlice use the field context.
     */
    public void handleAudoCaption(YOneTransferCore.YOneSliceSign captionSign ,YoneEditorContext editorContext){
        // Auto descs collect in textDescList and manual descs in tempTextDescList; only the auto
        // list is trimmed against the manual one.
        List<YOneTransferCore.YOneAITextDesc> textDescList = new ArrayList<>();
        List<YOneTransferCore.YOneAITextDesc> tempTextDescList = new ArrayList<>();
        YOneTransferCore.YOneSliceSign autoCaption = editorContext.getSupply().getAutoCaptionSign();//自动字幕
        // The slice track index starts below 0 and is set on the first run only. Auto captions are
        // collected on every run, since all clips are removed and re-added below. Only the first
        // AI text and the first slice are used.
        if (editorContext.getAiOptConfig().getAutoCaption()>0 && autoCaption != null){
            List<YOneTransferCore.YOneSliceSign.YOneAIText> aiTextList = autoCaption.getAiTextsList();
            if (null != aiTextList && aiTextList.size() > 0) {
                YOneTransferCore.YOneSliceSign.YOneSlice captionSlice = autoCaption.getSlicesList().get(0);
                YOneTransferCore.YOneSliceSign.YOneAIText aiText= aiTextList.get(0);
                if (autoCaption.getSliceTrackIndex() < 0){
                    autoCaption.setSliceTrackIndex(editorContext.getSupply().getAutoCaptionTrackIndex());
                }
                {
                    // Each desc gets the first slice's AI text as its logic VO, so addToTxtSlice
                    // can read it.
                    for (YOneTransferCore.YOneAITextDesc textDesc : aiText.getTextSlices()) {
                        textDesc.setLogicVo(captionSlice.getSliceText());
                        // Descs already added keep their stored logic times; new ones are placed
                        // relative to the first slice.
                        if (textDesc.isTextAdd()) {
                            textDescList.add(textDesc);
                        }else {
                            // Logic time is slice start plus desc time times 1000, with the end
                            // capped at slice end. Slice 4000000 to 9000000 with start_time 2000
                            // and end_time 6000 gives 6000000 to 9000000, since 10000000 passes
                            // the cap.
                            long endTime = captionSlice.sliceStartIndex + textDesc.getEnd_time() * 1000L;
                            if (endTime >= captionSlice.sliceEndIndex) {
                                endTime = captionSlice.sliceEndIndex;
                            }
                            textDesc.setLogicStartTime(captionSlice.sliceStartIndex + textDesc.getStart_time() * 1000L);
                            textDesc.setLogicEndTime(endTime);
                            textDescList.add(textDesc);
                        }
                    }
                }
            }
        }
        // Every slice contributes all of its text slices, and a slice with none is skipped;
        // getSliceText must not return null here.
        for (YOneTransferCore.YOneSliceSign.YOneSlice captionSlice : captionSign.getSlicesList()) {
            YOneTransferCore.YOneSliceSign.YOneAIText aiText = captionSlice.getSliceText();
            if (aiText.getTextSlices().size() > 0) {
                for (YOneTransferCore.YOneAITextDesc textDesc : aiText.getTextSlices()) {
                    textDesc.setLogicVo(captionSlice.getSliceText());
                    // Descs not yet added get new logic times; already added ones go into the
                    // manual list unchanged.
                    if (!textDesc.isTextAdd()) {
                        // In create mode, desc times become timeline times with no slice offset.
                        // Only the first desc collected is snapped to 0 when it starts before
                        // 1000: start_time 400 and end_time 2500 give 0 and 2500000.
                        if (editorContext.getEditorMode() == YoneEditorContext.EditorMode.mode_create) {
                            if (tempTextDescList.size() == 0 && textDesc.getStart_time() < 1000L) {
                                textDesc.setLogicStartTime(0L);
                            } else {
                                textDesc.setLogicStartTime(textDesc.getStart_time() * 1000L);
                            }
                            textDesc.setLogicEndTime(textDesc.getEnd_time() * 1000L);
                        } else {
                            // Outside create mode, times are offset by the slice start and the end
                            // is capped at the slice end, as for auto descs.
                            long endTime = captionSlice.sliceStartIndex + textDesc.getEnd_time() * 1000L;
                            if (endTime >= captionSlice.sliceEndIndex) {
                                endTime = captionSlice.sliceEndIndex;
                            }
                            long startTime = captionSlice.sliceStartIndex + textDesc.getStart_time() * 1000L;
                            // An AI text with no start yet (-1) takes the slice start;
                            // addToTxtSlice replaces it only when it exceeds a desc's logic start.
                            if (aiText.aiStartIndex == -1){
                                aiText.aiStartIndex = captionSlice.sliceStartIndex;
                            }
                            textDesc.setLogicStartTime(startTime);
                            textDesc.setLogicEndTime(endTime);
                        }
                        YOneLogger.e(textDesc.getSliceText() + "----slice time start:" + captionSlice.sliceStartIndex + "-----end:" + captionSlice.sliceEndIndex);
                        YOneLogger.e(textDesc.getSliceText() + "--pre--textDesc time start:" + textDesc.getStart_time() + "-----end:" + textDesc.getEnd_time());
                        YOneLogger.e(textDesc.getSliceText() + "--logic--textDesc time start:" + textDesc.getLogicStartTime() + "-----end:" + textDesc.getLogicEndTime());
                        tempTextDescList.add(textDesc);
                    }else {
                        tempTextDescList.add(textDesc);
                    }
                }
            }
        }

        // 自动字幕与手动字幕重叠时，裁剪或移除自动字幕
        if (textDescList.size() > 0){
            // Each manual desc is compared with the auto descs in list order, and the early break
            // below expects them sorted by start time. A fresh iterator per manual desc checks a
            // trimmed or split auto desc again against later manual descs.
            for (YOneTransferCore.YOneAITextDesc textDesc : tempTextDescList) {
                ListIterator<YOneTransferCore.YOneAITextDesc> iterator = textDescList.listIterator();
                while (iterator.hasNext()) {
                    YOneTransferCore.YOneAITextDesc aiTextDesc = iterator.next();
                    // An auto desc ending at or before the manual start does not overlap and is
                    // passed over; one starting at or after the manual end ends the scan.
                    if (aiTextDesc.getLogicEndTime() <= textDesc.getLogicStartTime()) {
                        continue;
                    } else if (aiTextDesc.getLogicStartTime() >= textDesc.getLogicEndTime()) {
                        break;
                    } else {
                        // Auto desc starts first and ends inside: its end is cut to the manual
                        // start. Auto 0 to 1000000 with manual 600000 to 2000000 leaves 0 to
                        // 600000; a remainder shorter than 200000 drops the desc.
                        if (aiTextDesc.getLogicStartTime() < textDesc.getLogicStartTime() && aiTextDesc.getLogicEndTime() <= textDesc.getLogicEndTime()) {
                            aiTextDesc.setLogicStartTime(aiTextDesc.getLogicStartTime());
                            aiTextDesc.setLogicEndTime(textDesc.getLogicStartTime());
                            if (aiTextDesc.getLogicEndTime() - aiTextDesc.getLogicStartTime() < 200000) {
                                iterator.remove();
                            }
                        } else {
                            // Auto desc starts inside and ends later: its start moves to the
                            // manual end. Auto 1500000 to 3000000 with manual 1000000 to 2000000
                            // leaves 2000000 to 3000000.
                            if (aiTextDesc.getLogicStartTime() >= textDesc.getLogicStartTime() && aiTextDesc.getLogicEndTime() > textDesc.getLogicEndTime()) {
                                aiTextDesc.setLogicStartTime(textDesc.getLogicEndTime());
                                aiTextDesc.setLogicEndTime(aiTextDesc.getLogicEndTime());
                                if (aiTextDesc.getLogicEndTime() - aiTextDesc.getLogicStartTime() < 200000) {
                                    iterator.remove();
                                }
                            } else {
                                // Auto desc spans the manual desc on both sides: it splits into a
                                // front part up to the manual start and a cloned back part from
                                // the manual end. Auto 0 to 3000000 with manual 1000000 to 1500000
                                // gives 0 to 1000000 and 1500000 to 3000000.
                                if (aiTextDesc.getLogicStartTime() < textDesc.getLogicStartTime() && textDesc.getLogicEndTime() < aiTextDesc.getLogicEndTime()) {
                                    YOneTransferCore.YOneAITextDesc cloneTxtDesc = aiTextDesc.cloneDesc(textDesc.getLogicEndTime(), aiTextDesc.getLogicEndTime());//后面
                                    aiTextDesc.setLogicStartTime(aiTextDesc.getLogicStartTime());
                                    aiTextDesc.setLogicEndTime(textDesc.getLogicStartTime());//前面
                                    // ListIterator.add puts the clone after the current desc and
                                    // before the cursor. This pass does not visit it, while later
                                    // manual descs see it in start order.
                                    iterator.add(cloneTxtDesc);
                                } else {
                                    // What remains is an auto desc lying wholly inside the manual
                                    // desc, which is dropped.
                                    if (textDesc.getLogicStartTime() <= aiTextDesc.getLogicStartTime() && textDesc.getLogicEndTime() >= aiTextDesc.getLogicEndTime()) {
                                        iterator.remove();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // 移除已添加的字幕，之后重新添加
        if ((tempTextDescList.size() > 0 || textDescList.size() > 0) && editorContext.getTxtSign().getAllCaptionClips() != null && editorContext.getTxtSign().getAllCaptionClips().size()>0){
            handleCaptionClips(editorContext.getTxtSign().getAllCaptionClips());
            mEditorContext.getTxtSign().getCaptionClips().clear();
            editorContext.getTxtSign().getAllCaptionClips().clear();
        }
        // Manual descs go first, onto the sign caption track.
        for (YOneTransferCore.YOneAITextDesc textDesc : tempTextDescList) {//手动字幕
            YOneLogger.e(textDesc.getSliceText() +"----1-------desc time start:"+textDesc.getLogicStartTime()+"---标记--end:"+textDesc.getLogicEndTime());
            addToTxtSlice(textDesc ,mEditorContext.getSupply().getSignCaptionTrackIndex());
        }

        // Auto descs follow on the auto caption track; this list is filled only when autoCaption
        // was non-null, so that reference is not read otherwise.
        for (YOneTransferCore.YOneAITextDesc textDesc : textDescList) {//自动字幕
            YOneLogger.e(textDesc.getSliceText() +"----2-------desc time start:"+textDesc.getLogicStartTime()+"---自动--end:"+textDesc.getLogicEndTime());
            addToTxtSlice(textDesc ,autoCaption.getSliceTrackIndex());
        }

        // The shared transform goes onto every stored clip, manual and auto. captionPos must hold
        // x at 0 and y at 1. A null scale leaves each clip's current scale, such as the 1.1 from
        // applyCaptionStyle.
        float[] captionScale = editorContext.getSupply().getScaleCaption();
        float captionRotation = editorContext.getSupply().getRotation();
        int captionAlign = editorContext.getSupply().getCaptionAlign();
        float[] captionPos = editorContext.getSupply().getMoveCaptionXY();
        List<MeicamCaptionClip> captionClipList = editorContext.getTxtSign().getAllCaptionClips();
        for (MeicamCaptionClip captionClip : captionClipList) {
            if (captionClip == null) continue;
            YOneLogger.e(captionClip.getText()+":txt-------"+captionClip.getScaleY()+"-----doCaptionPos:"+captionPos);
            CaptionCommand.setParamWidthOld(captionClip , CaptionCommand.PARAM_TRANS_X ,captionClip.getTranslationX(), captionPos[0]);
            CaptionCommand.setParamWidthOld(captionClip , CaptionCommand.PARAM_TRANS_Y ,captionClip.getTranslationY(), captionPos[1]);
            if (captionScale != null) {
                CaptionCommand.setParam(captionClip, CaptionCommand.PARAM_SCALE_X, captionScale[0]);
                CaptionCommand.setParam(captionClip, CaptionCommand.PARAM_SCALE_Y, captionScale[1]);
            }
            CaptionCommand.setParam(captionClip, CaptionCommand.PARAM_ROTATION, captionRotation);
            CaptionCommand.setParam(captionClip, CaptionCommand.PARAM_TEXT_ALIGNMENT, captionAlign);
        }
    }

    /**
     * Creates an auto caption track only when auto captions are enabled and none is recorded, and
     * a sign track whenever none is recorded. Each new track is requested at the current track
     * count and its index is stored in the supply, auto first. Without this, a negative sign index
     * makes addToTxtSlice add clips without a given track.
     */
    public void prepareCaptionTrack() {
        if (mEditorContext.getAiOptConfig().getAutoCaption() > 0 && mEditorContext.getSupply().getAutoCaptionTrackIndex() < 0) {
            MeicamStickerCaptionTrack autoCaptionTrack = mEditorContext.getCoreTimeLine().addStickCaptionTrack(mEditorContext.getCoreTimeLine().getStickerCaptionTrackCount());
            mEditorContext.getSupply().setAutoCaptionTrackIndex(autoCaptionTrack.getIndex());
        }
        if(mEditorContext.getSupply().getSignCaptionTrackIndex()< 0) {
            MeicamStickerCaptionTrack autoCaptionTrack = mEditorContext.getCoreTimeLine().addStickCaptionTrack(mEditorContext.getCoreTimeLine().getStickerCaptionTrackCount());
            mEditorContext.getSupply().setSignCaptionTrackIndex(autoCaptionTrack.getIndex());
        }
    }
}
