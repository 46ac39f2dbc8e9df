/*
 * Applies one property change at a time to a caption clip, chosen by a PARAM_ code, and can record
 * an undo/redo pair through CommandUtil. getTag builds a tag string from the clip's track index,
 * in point and create tag, and getItByTag parses that string back to find the clip on the current
 * timeline. setParam delegates to setParamWidthOld with no old value, so the value to restore is
 * read from the clip just before the change. Translation, scaling and rotation are passed straight
 * to the clip's own methods.
 */
package com.veltatix.engine.command;

import android.graphics.PointF;

import com.veltatix.base.utils.LogUtils;
import com.veltatix.engine.EditorEngine;
import com.veltatix.engine.bean.ClipInfo;
import com.veltatix.engine.bean.MeicamCaptionClip;
import com.veltatix.engine.bean.MeicamStickerCaptionTrack;

/**
 * caption的相关命令
 */

public class CaptionCommand  {

    /**
     * Prefix of every caption tag from getTag; getItByTag strips it with replaceAll, which removes
     * it wherever it occurs in the tag string.
     */
    private static final String TAG = "Caption";
    /**
     * Codes 1 through 31 select the property that setParamWidthOld reads and writes; each code is
     * stored in the undo and redo argument arrays and appended to the record key, so changing a
     * value changes both.
     */
    public static final int PARAM_LETTER_SPACING = 1;
    public static final int PARAM_TEXT = 2;
    public static final int PARAM_CAPTION_STYLE = 3;
    public static final int PARAM_SCALE_X = 4;
    public static final int PARAM_SCALE_Y = 5;
    public static final int PARAM_ROTATION = 6;
    public static final int PARAM_TRANS_X = 7;
    public static final int PARAM_TRANS_Y = 8;
    public static final int PARAM_FONT = 9;
    public static final int PARAM_FONT_PATH = 10;
    public static final int PARAM_TEXT_COLOR = 11;
    public static final int PARAM_IS_BOLD = 12;
    public static final int PARAM_IS_ITALIC = 13;
    public static final int PARAM_IS_SHADOW = 14;
    public static final int PARAM_IS_OUTLINE = 15;
    public static final int PARAM_OUTLINE_COLOR = 16;
    public static final int PARAM_BACKGROUND_COLOR = 17;
    public static final int PARAM_OUTLINE_WIDTH = 18;
    public static final int PARAM_BACKGROUND_RADIUS = 19;
    public static final int PARAM_LINE_SPACING = 20;
    public static final int PARAM_TEXT_ALIGNMENT = 21;
    public static final int PARAM_RICH_WORD = 22;
    public static final int PARAM_BUBBLE = 23;
    public static final int PARAM_COMP_ANIMATION = 24;
    public static final int PARAM_COMP_ANIMATION_DURATION = 25;
    public static final int PARAM_IN_ANIMATION = 26;
    public static final int PARAM_IN_ANIMATION_DURATION = 27;
    public static final int PARAM_OUT_ANIMATION = 28;
    public static final int PARAM_OUT_ANIMATION_DURATION = 29;
    public static final int PARAM_OPERATION_TYPE = 30;
    public static final int PARAM_IS_UNDERLINE = 31;

    /**
     * 设置相关属性
     *
     * @param param
     * @param value
     * @param isRecord
     * @return
     */
    public static boolean setParam(MeicamCaptionClip caption, int param, Object value, boolean... isRecord) {
        return setParamWidthOld(caption, param, null, value, isRecord);
    }

    /**
     * 设置相关属性
     * 例如设置边框、加粗、样式等操作
     * @param caption 要操作的clip
     * @param param 参数类型
     * @param oldValue 设置之前的参数值
     * @param value 要设置的值
     * @param isRecord 是否记录
     * @return 是否设置成功
     */
    public static boolean setParamWidthOld(MeicamCaptionClip caption, int param, Object oldValue, Object value, boolean... isRecord) {
        // Only the five uuid cases (rich word, bubble, combination, in and out animation) can make
        // this false, through their setter's return value; every other code, an unknown code and a
        // caught exception all leave it true.
        boolean result = true;
        Object lastValue = null;
        try {
            switch (param) {
                case PARAM_LETTER_SPACING:
                    lastValue = caption.getLetterSpacing();
                    caption.setLetterSpacing((float)value);
                    break;
                case PARAM_TEXT:
                    lastValue = caption.getText();
                    caption.setText((String) value);
                    break;
                case PARAM_CAPTION_STYLE:
                    lastValue = caption.getStyleId();
                    caption.setStyleId((String) value);
                    break;
                case PARAM_SCALE_X:
                    lastValue = caption.getScaleX();
                    caption.setScaleX((float)value);
                    break;
                case PARAM_SCALE_Y:
                    lastValue = caption.getScaleY();
                    caption.setScaleY((float)value);
                    break;
                case PARAM_ROTATION:
                    lastValue = caption.getRotation();
                    caption.setRotation((float)value);
                    break;
                case PARAM_TRANS_X:
                    lastValue = caption.getTranslationX();
                    caption.setTranslationX((float)value);
                    break;
                case PARAM_TRANS_Y:
                    lastValue = caption.getTranslationY();
                    caption.setTranslationY((float)value);
                    break;
                case PARAM_FONT:
                    lastValue =  caption.getFont();
                    caption.setFont((String) value);
                    break;
                case PARAM_FONT_PATH:
                    lastValue =  caption.getFontPath();
                    caption.setFontByFilePath((String) value);
                    break;
                case PARAM_TEXT_COLOR:
                    lastValue =  caption.getTextColor();
                    caption.setTextColor((float[]) value);
                    break;
                case PARAM_IS_BOLD:
                    lastValue = caption.isBold();
                     caption.setBold((boolean) value);
                     break;
                case PARAM_IS_ITALIC:
                    lastValue = caption.isItalic();
                    caption.setItalic((boolean) value);
                    break;
                case PARAM_IS_SHADOW:
                    lastValue = caption.isShadow();
                    caption.setShadow((boolean) value);
                    break;
                case PARAM_IS_OUTLINE:
                    lastValue = caption.isOutline();
                    caption.setOutline((boolean) value);
                    break;
                case PARAM_OUTLINE_COLOR:
                    lastValue = caption.getOutlineColor();
                    caption.setOutlineColor((float[]) value);
                    break;
                case PARAM_BACKGROUND_COLOR:
                    lastValue = caption.getBackgroundColor();
                    caption.setBackgroundColor((float[]) value);
                    break;
                case PARAM_OUTLINE_WIDTH:
                    lastValue = caption.getOutlineWidth();
                    caption.setOutlineWidth((float) value);
                    break;
                case PARAM_BACKGROUND_RADIUS:
                    lastValue = caption.getBackgroundRadius();
                    caption.setBackgroundRadius((float) value);
                    break;
                case PARAM_LINE_SPACING:
                    lastValue = caption.getLineSpacing();
                    caption.setLineSpacing((float) value);
                    break;
                case PARAM_TEXT_ALIGNMENT:
                    lastValue = caption.getTextAlignment();
                    caption.setTextAlignment((int) value);
                    break;
                case PARAM_RICH_WORD:
                    lastValue = caption.getRichWordUuid();
                    result = caption.setRichWordUuid((String) value);
                    break;
                case PARAM_BUBBLE:
                    lastValue = caption.getBubbleUuid();
                    result = caption.setBubbleUuid((String) value);
                    break;
                case PARAM_COMP_ANIMATION:
                    lastValue = caption.getCombinationAnimationUuid();
                    result = caption.setCombinationAnimationUuid((String) value);
                    break;
                case PARAM_COMP_ANIMATION_DURATION:
                    lastValue = caption.getCombinationAnimationDuration();
                    caption.setCombinationAnimationDuration((int) value);
                    break;
                case PARAM_IN_ANIMATION:
                    lastValue = caption.getMarchInAnimationUuid();
                    result = caption.setMarchInAnimationUuid((String) value);
                    break;
                case PARAM_IN_ANIMATION_DURATION:
                    lastValue = caption.getMarchInAnimationDuration();
                    caption.setMarchInAnimationDuration((int) value);
                    break;
                case PARAM_OUT_ANIMATION:
                    lastValue = caption.getMarchOutAnimationUuid();
                    result = caption.setMarchOutAnimationUuid((String) value);
                    break;
                case PARAM_OUT_ANIMATION_DURATION:
                    lastValue = caption.getMarchOutAnimationDuration();
                    caption.setMarchOutAnimationDuration((int) value);
                    break;
                case PARAM_OPERATION_TYPE:
                    lastValue = caption.getOperationType();
                    caption.setOperationType((int) value);
                    break;
                case PARAM_IS_UNDERLINE:
                    lastValue = caption.isUnderLine();
                    caption.setUnderLine((boolean) value);
                    break;
                // An unknown code changes nothing and leaves lastValue null, but the recording
                // step below still runs if recording is requested.
                default:
                    break;
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
        // Whether to record depends only on isRecord as judged by CommandUtil.needSaveOperate, not
        // on result and not on whether an exception was caught.
        if (CommandUtil.needSaveOperate(isRecord)) {
            String captionTag = getTag(caption);
            // The code is appended directly to the caption tag, e.g. "Caption2|1000000|abc" with
            // PARAM_SCALE_X (4) gives the key "Caption2|1000000|abc4".
            String tag = captionTag + param;
            Object[] undoArgs;
            // A caller-supplied oldValue wins over the value read from the clip. This matters when
            // the clip was already changed before this call. Example: scale went from 1.0 to 1.4
            // earlier, then setParamWidthOld(caption, PARAM_SCALE_X, 1.0f, 1.5f) records undo {4,
            // 1.0f, [false]} and redo {4, 1.5f}. With null the undo value would be 1.4f.
            if (oldValue == null) {
                // The undo array holds the code, the value to restore and a boolean[]{false}, the
                // same shape as setParam's param, value and isRecord varargs; the redo array has
                // no boolean array.
                undoArgs = new Object[]{param, lastValue, new boolean[]{false}};
            } else {
                undoArgs = new Object[]{param, oldValue, new boolean[]{false}};
            }
            LogUtils.d("needSaveOperate,oldParam=" + oldValue + ",lastParam=" + lastValue);
            CommandUtil.saveOperate("CaptionSetParamCommand", undoArgs, new Object[]{param, value}, captionTag, tag);
        }
        return result;
    }

    /**
     * 字幕平移
     *
     * @param transX
     * @param transY
     * @param isRecord
     */
    public static void translateCaption(MeicamCaptionClip caption, float transX, float transY, boolean... isRecord) {
        // The x and y offsets are packed into one PointF for the clip's translateCaption.
        caption.translateCaption(new PointF(transX, transY));
    }

    /**
     * 字幕缩放
     *
     * @param scaleFactor
     * @param focusX
     * @param focusY
     * @param isRecord
     */
    public static void scaleCaption(MeicamCaptionClip caption, float scaleFactor, float focusX, float focusY, boolean... isRecord) {
        // The focus point (focusX, focusY) is packed into a PointF and passed with scaleFactor to
        // the clip.
        caption.scaleCaption(scaleFactor, new PointF(focusX, focusY));
    }

    /**
     * 字幕旋转
     *
     * @param rotationPi
     * @param isRecord
     */
    public static void rotateCaption(MeicamCaptionClip caption, float rotationPi, boolean... isRecord) {
        caption.rotateCaption(rotationPi);
    }



    /**
     * The format is "Caption" + track index + "|" + in point + "|" + create tag; e.g. track 2, in
     * point 1000000, create tag "abc" gives "Caption2|1000000|abc". ClipCommand appends "[" and
     * the clip type to this string.
     */
    public static String getTag(MeicamCaptionClip caption) {
        return TAG + caption.getTrackIndex() + "|" + caption.getInPoint() + "|" + caption.getCreateTag();
    }

    public static MeicamCaptionClip getItByTag(String tag) {
        // Removing the prefix leaves "2|1000000|abc", and the split on the escaped pipe gives
        // track index, in point and create tag. Integer.parseInt and Long.parseLong throw
        // NumberFormatException if the first two parts are not numeric.
        String className = tag.replaceAll(TAG, "");
        String[] values = className.split("\\|");
        int trackIndex = Integer.parseInt(values[0]);
        long inPoint = Long.parseLong(values[1]);
        String createTag = values[2];
        // The track is found by index on the current timeline, and the clip is then matched by
        // create tag alone. The parsed in point appears only in log text, so a clip whose in point
        // has changed is still found.
        MeicamStickerCaptionTrack captionTrack = EditorEngine.getInstance().getCurrentTimeline().findStickCaptionTrack(trackIndex);
        if (null != captionTrack) {
            LogUtils.d("tag=" + tag + ",not find clip by inPoint=" + inPoint);
            int count = captionTrack.getClipCount();
            // Linear scan over the track's clips; the first clip whose create tag matches is cast
            // to MeicamCaptionClip, and a match of another clip class throws ClassCastException.
            for (int i = 0; i < count; i++) {
                ClipInfo clip = captionTrack.getCaptionStickerClip(i);
                if (clip.sameCreateTag(createTag)) {
                    return (MeicamCaptionClip) clip;
                }
            }
            LogUtils.e("tag=" + tag + ",not find clip by createTag");
        }
        // Null when no track exists at the index or no clip on it has the create tag.
        return null;
    }
}
