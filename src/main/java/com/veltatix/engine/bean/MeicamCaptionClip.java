/*
 * Mirrors one SDK timeline caption. Each setter stores its value in the bean and, when an SDK
 * caption is attached, forwards it, so the bean can be edited and read without one. Colors are
 * arrays of three or four floats, converted to SDK colors with alpha 1 when the fourth is missing.
 * The move, scale and rotate helpers build on the stored transform, and copyStyle replays another
 * caption's settings through the setters. Operation type, caption type, logic fields, cut index
 * and origin exist only in the bean and are never sent to the SDK.
 */
package com.veltatix.engine.bean;

import android.graphics.PointF;
import android.text.TextUtils;

import com.meicam.sdk.NvsColor;
import com.meicam.sdk.NvsTimelineCaption;

import java.util.List;

/**
 * A caption on a sticker/caption track. Colors are RGBA floats in 0..1.
 */
public class MeicamCaptionClip extends ClipInfo<NvsTimelineCaption> {
    private String text;
    private String styleId;
    private float letterSpacing;
    private float lineSpacing;
    /**
     * A scale of 1 means original size on each axis.
     */
    private float scaleX = 1f;
    private float scaleY = 1f;
    private float rotation;
    private float translationX;
    private float translationY;
    private String font;
    private String fontPath;
    /**
     * The default text color is opaque white.
     */
    private float[] textColor = new float[]{1f, 1f, 1f, 1f};
    private boolean bold;
    private boolean italic;
    private boolean underLine;
    private boolean shadow;
    private boolean outline;
    /**
     * The default outline color is opaque black; the outline is drawn only when the outline flag
     * is set.
     */
    private float[] outlineColor = new float[]{0f, 0f, 0f, 1f};
    private float outlineWidth;
    /**
     * The default background is fully transparent, so no background shows until a color with alpha
     * is set.
     */
    private float[] backgroundColor = new float[]{0f, 0f, 0f, 0f};
    private float backgroundRadius;
    private int textAlignment;
    private String richWordUuid;
    private String bubbleUuid;
    private String combinationAnimationUuid;
    private int combinationAnimationDuration;
    private String marchInAnimationUuid;
    private int marchInAnimationDuration;
    private String marchOutAnimationUuid;
    private int marchOutAnimationDuration;
    private int operationType;
    private String captionType;
    private String logicGroup;
    private String logicType;
    /**
     * Both start at -1, while the other integer fields start at 0.
     */
    private int logicUid = -1;
    private int cutTxtIndex = -1;
    private int origin;

    /**
     * The range is assigned to fields directly rather than through the overridden setters, so the
     * SDK caption, which may be null, is not changed here.
     */
    public MeicamCaptionClip(NvsTimelineCaption caption, String text, long inPoint, long outPoint) {
        super(caption, "caption");
        this.text = text;
        this.inPoint = inPoint;
        this.outPoint = outPoint;
    }

    private static NvsColor toNvsColor(float[] color) {
        // The first three values are read as red, green and blue; alpha comes from a fourth value
        // if present, otherwise 1. The color setters reject arrays shorter than three.
        return new NvsColor(color[0], color[1], color[2], color.length > 3 ? color[3] : 1f);
    }

    /**
     * ClipInfo.loadData calls setInPoint, setOutPoint and setZValue, so through these overrides a
     * reload pushes the range and layer to the SDK caption.
     */
    @Override
    public void setInPoint(long inPoint) {
        super.setInPoint(inPoint);
        if (getObject() != null) {
            getObject().changeInPoint(inPoint);
        }
    }

    @Override
    public void setOutPoint(long outPoint) {
        super.setOutPoint(outPoint);
        if (getObject() != null) {
            getObject().changeOutPoint(outPoint);
        }
    }

    @Override
    public void setZValue(float zValue) {
        super.setZValue(zValue);
        if (getObject() != null) {
            getObject().setZValue(zValue);
        }
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        if (getObject() != null) {
            getObject().setText(text);
        }
    }

    public String getStyleId() {
        return styleId;
    }

    public void setStyleId(String styleId) {
        this.styleId = styleId;
        if (getObject() != null) {
            // Unlike copyStyle, this setter passes a null id on to the SDK unchanged.
            getObject().applyCaptionStyle(styleId);
        }
    }

    public float getLetterSpacing() {
        return letterSpacing;
    }

    public void setLetterSpacing(float letterSpacing) {
        this.letterSpacing = letterSpacing;
        if (getObject() != null) {
            getObject().setLetterSpacing(letterSpacing);
        }
    }

    public float getLineSpacing() {
        return lineSpacing;
    }

    public void setLineSpacing(float lineSpacing) {
        this.lineSpacing = lineSpacing;
        if (getObject() != null) {
            getObject().setLineSpacing(lineSpacing);
        }
    }

    public float getScaleX() {
        return scaleX;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
        if (getObject() != null) {
            getObject().setScaleX(scaleX);
        }
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
        if (getObject() != null) {
            getObject().setScaleY(scaleY);
        }
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
        if (getObject() != null) {
            getObject().setRotationZ(rotation);
        }
    }

    public float getTranslationX() {
        return translationX;
    }

    public void setTranslationX(float translationX) {
        this.translationX = translationX;
        if (getObject() != null) {
            // The SDK takes both coordinates together, so the stored Y is sent along; setting X
            // and then Y makes two SDK calls.
            getObject().setCaptionTranslation(new PointF(translationX, translationY));
        }
    }

    public float getTranslationY() {
        return translationY;
    }

    public void setTranslationY(float translationY) {
        this.translationY = translationY;
        if (getObject() != null) {
            getObject().setCaptionTranslation(new PointF(translationX, translationY));
        }
    }

    /**
     * Moves the caption by offset (timeline coordinates).
     */
    public void translateCaption(PointF offset) {
        // Goes through the setters: an offset of (5, -3) from (10, 10) gives (15, 7).
        setTranslationX(translationX + offset.x);
        setTranslationY(translationY + offset.y);
    }

    /**
     * Scales the caption by factor around anchor (timeline coordinates).
     */
    public void scaleCaption(float factor, PointF anchor) {
        if (getObject() != null) {
            // Only the SDK caption is scaled through the SDK call; the bean is updated with the
            // same arithmetic and without its setters, so the SDK caption is not scaled a second
            // time.
            getObject().scaleCaption(factor, anchor);
        }
        scaleX *= factor;
        scaleY *= factor;
        if (anchor != null) {
            // The position moves away from the anchor by the factor: with factor 2, anchor (0, 0)
            // and translation (10, 5), the result is (20, 10) and the scale goes from 1 to 2. With
            // a null anchor, the stored translation is left unchanged.
            translationX = anchor.x + (translationX - anchor.x) * factor;
            translationY = anchor.y + (translationY - anchor.y) * factor;
        }
    }

    /**
     * Turns the caption by angle degrees around its centre.
     */
    public void rotateCaption(float angle) {
        // Rotation accumulates: turning by 30 and then by 15 stores 45.
        setRotation(rotation + angle);
    }

    public String getFont() {
        return font;
    }

    public void setFont(String font) {
        this.font = font;
        if (getObject() != null) {
            getObject().setFontFamily(font);
        }
    }

    public String getFontPath() {
        return fontPath;
    }

    public void setFontByFilePath(String fontPath) {
        this.fontPath = fontPath;
        if (getObject() != null) {
            // A null or empty path is sent to the SDK as an empty string; the bean keeps the value
            // as given.
            getObject().setFontByFilePath(TextUtils.isEmpty(fontPath) ? "" : fontPath);
        }
    }

    public float[] getTextColor() {
        return textColor;
    }

    public void setTextColor(float[] textColor) {
        // Null arrays or arrays with fewer than three values are ignored, leaving the previous
        // color. Accepted arrays are stored by reference, so a caller's later edits change the
        // bean's value but not the SDK caption.
        if (textColor == null || textColor.length < 3) {
            return;
        }
        this.textColor = textColor;
        if (getObject() != null) {
            getObject().setTextColor(toNvsColor(textColor));
        }
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
        if (getObject() != null) {
            getObject().setBold(bold);
        }
    }

    public boolean isItalic() {
        return italic;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
        if (getObject() != null) {
            getObject().setItalic(italic);
        }
    }

    public boolean isUnderLine() {
        return underLine;
    }

    public void setUnderLine(boolean underLine) {
        this.underLine = underLine;
        if (getObject() != null) {
            getObject().setUnderline(underLine);
        }
    }

    public boolean isShadow() {
        return shadow;
    }

    public void setShadow(boolean shadow) {
        this.shadow = shadow;
        if (getObject() != null) {
            getObject().setDrawShadow(shadow);
        }
    }

    public boolean isOutline() {
        return outline;
    }

    public void setOutline(boolean outline) {
        this.outline = outline;
        if (getObject() != null) {
            getObject().setDrawOutline(outline);
        }
    }

    public float[] getOutlineColor() {
        return outlineColor;
    }

    public void setOutlineColor(float[] outlineColor) {
        if (outlineColor == null || outlineColor.length < 3) {
            return;
        }
        this.outlineColor = outlineColor;
        if (getObject() != null) {
            getObject().setOutlineColor(toNvsColor(outlineColor));
        }
    }

    public float getOutlineWidth() {
        return outlineWidth;
    }

    public void setOutlineWidth(float outlineWidth) {
        this.outlineWidth = outlineWidth;
        if (getObject() != null) {
            getObject().setOutlineWidth(outlineWidth);
        }
    }

    public float[] getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(float[] backgroundColor) {
        if (backgroundColor == null || backgroundColor.length < 3) {
            return;
        }
        this.backgroundColor = backgroundColor;
        if (getObject() != null) {
            getObject().setBackgroundColor(toNvsColor(backgroundColor));
        }
    }

    public float getBackgroundRadius() {
        return backgroundRadius;
    }

    public void setBackgroundRadius(float backgroundRadius) {
        this.backgroundRadius = backgroundRadius;
        if (getObject() != null) {
            getObject().setBackgroundRadius(backgroundRadius);
        }
    }

    public int getTextAlignment() {
        return textAlignment;
    }

    public void setTextAlignment(int textAlignment) {
        this.textAlignment = textAlignment;
        if (getObject() != null) {
            getObject().setTextAlignment(textAlignment);
        }
    }

    public String getRichWordUuid() {
        return richWordUuid;
    }

    public boolean setRichWordUuid(String uuid) {
        richWordUuid = uuid;
        // Returns the SDK's apply result, or true when no caption is attached; a null uuid is sent
        // as an empty string, while the bean keeps null. The other uuid setters below follow the
        // same pattern.
        return getObject() == null || getObject().applyModularCaptionRenderer(uuid == null ? "" : uuid);
    }

    public String getBubbleUuid() {
        return bubbleUuid;
    }

    public boolean setBubbleUuid(String uuid) {
        bubbleUuid = uuid;
        return getObject() == null || getObject().applyModularCaptionContext(uuid == null ? "" : uuid);
    }

    public String getCombinationAnimationUuid() {
        return combinationAnimationUuid;
    }

    public boolean setCombinationAnimationUuid(String uuid) {
        combinationAnimationUuid = uuid;
        return getObject() == null || getObject().applyModularCaptionAnimation(uuid == null ? "" : uuid);
    }

    public int getCombinationAnimationDuration() {
        return combinationAnimationDuration;
    }

    public void setCombinationAnimationDuration(int duration) {
        combinationAnimationDuration = duration;
        if (getObject() != null) {
            // The duration goes to the SDK's period setter for the combined animation.
            getObject().setModularCaptionAnimationPeroid(duration);
        }
    }

    public String getMarchInAnimationUuid() {
        return marchInAnimationUuid;
    }

    public boolean setMarchInAnimationUuid(String uuid) {
        marchInAnimationUuid = uuid;
        return getObject() == null || getObject().applyModularCaptionInAnimation(uuid == null ? "" : uuid);
    }

    public int getMarchInAnimationDuration() {
        return marchInAnimationDuration;
    }

    public void setMarchInAnimationDuration(int duration) {
        marchInAnimationDuration = duration;
        if (getObject() != null) {
            getObject().setModularCaptionInAnimationDuration(duration);
        }
    }

    public String getMarchOutAnimationUuid() {
        return marchOutAnimationUuid;
    }

    public boolean setMarchOutAnimationUuid(String uuid) {
        marchOutAnimationUuid = uuid;
        return getObject() == null || getObject().applyModularCaptionOutAnimation(uuid == null ? "" : uuid);
    }

    public int getMarchOutAnimationDuration() {
        return marchOutAnimationDuration;
    }

    public void setMarchOutAnimationDuration(int duration) {
        marchOutAnimationDuration = duration;
        if (getObject() != null) {
            getObject().setModularCaptionOutAnimationDuration(duration);
        }
    }

    public int getOperationType() {
        return operationType;
    }

    public void setOperationType(int operationType) {
        this.operationType = operationType;
    }

    public String getCaptionType() {
        return captionType;
    }

    public void setCaptionType(String captionType) {
        this.captionType = captionType;
    }

    public String getLogicGroup() {
        return logicGroup;
    }

    public void setLogicGroup(String logicGroup) {
        this.logicGroup = logicGroup;
    }

    public String getLogicType() {
        return logicType;
    }

    public void setLogicType(String logicType) {
        this.logicType = logicType;
    }

    public int getLogicUid() {
        return logicUid;
    }

    public void setLogicUid(int logicUid) {
        this.logicUid = logicUid;
    }

    public int getCutTxtIndex() {
        return cutTxtIndex;
    }

    public void setCutTxtIndex(int cutTxtIndex) {
        this.cutTxtIndex = cutTxtIndex;
    }

    public int getOrigin() {
        return origin;
    }

    public void setOrigin(int origin) {
        this.origin = origin;
    }

    /**
     * Corners of the caption box in timeline coordinates; null without an SDK caption.
     */
    public List<PointF> getBoundingRectangleVertices() {
        // The corners come from the SDK, so they reflect the caption as currently rendered.
        return getObject() == null ? null : getObject().getBoundingRectangleVertices();
    }

    /**
     * Copies the look of another caption (text, style, transform, colors, animations).
     */
    public void copyStyle(MeicamCaptionClip other) {
        // Fields without an SDK counterpart are copied directly.
        setType(other.getType());
        captionType = other.captionType;
        logicGroup = other.logicGroup;
        logicType = other.logicType;
        logicUid = other.logicUid;
        cutTxtIndex = other.cutTxtIndex;
        origin = other.origin;
        operationType = other.operationType;
        // A null style, font, font path or uuid on the other caption is skipped, so this caption
        // keeps its own value instead of having it cleared.
        if (other.styleId != null) {
            setStyleId(other.styleId);
        }
        setText(other.text);
        setLetterSpacing(other.letterSpacing);
        setLineSpacing(other.lineSpacing);
        setScaleX(other.scaleX);
        setScaleY(other.scaleY);
        setRotation(other.rotation);
        setTranslationX(other.translationX);
        setTranslationY(other.translationY);
        if (other.font != null) {
            setFont(other.font);
        }
        if (other.fontPath != null) {
            setFontByFilePath(other.fontPath);
        }
        // The color arrays are cloned so the two captions never share one array; a shared array
        // would let an edit to one caption's color change the other's.
        setTextColor(other.textColor.clone());
        setBold(other.bold);
        setItalic(other.italic);
        setUnderLine(other.underLine);
        setShadow(other.shadow);
        setOutline(other.outline);
        setOutlineColor(other.outlineColor.clone());
        setOutlineWidth(other.outlineWidth);
        setBackgroundColor(other.backgroundColor.clone());
        setBackgroundRadius(other.backgroundRadius);
        setTextAlignment(other.textAlignment);
        if (other.richWordUuid != null) {
            setRichWordUuid(other.richWordUuid);
        }
        if (other.bubbleUuid != null) {
            setBubbleUuid(other.bubbleUuid);
        }
        // Each animation duration is copied only together with its uuid; with no uuid, this
        // caption keeps its own duration.
        if (other.combinationAnimationUuid != null) {
            setCombinationAnimationUuid(other.combinationAnimationUuid);
            setCombinationAnimationDuration(other.combinationAnimationDuration);
        }
        if (other.marchInAnimationUuid != null) {
            setMarchInAnimationUuid(other.marchInAnimationUuid);
            setMarchInAnimationDuration(other.marchInAnimationDuration);
        }
        if (other.marchOutAnimationUuid != null) {
            setMarchOutAnimationUuid(other.marchOutAnimationUuid);
            setMarchOutAnimationDuration(other.marchOutAnimationDuration);
        }
    }
}
