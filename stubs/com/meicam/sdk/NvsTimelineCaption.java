// Plain stand-in of the Meicam SDK (com.meicam.sdk) for this build: keeps the edit state in memory, renders nothing.
package com.meicam.sdk;

import android.graphics.PointF;

import java.util.List;

/** Caption text and style as set; its box is worked out from the text length and font size. */
public class NvsTimelineCaption extends NvsTimelineSpanFx {
    /** Font size the box is worked out with; style packages are not read. */
    private static final float FONT_SIZE = 72f;

    private final boolean modular;
    private String text;
    private String styleId;
    private String fontFilePath;
    private String fontFamily;
    private NvsColor textColor = new NvsColor(1, 1, 1, 1);
    private boolean bold;
    private boolean italic;
    private boolean underline;
    private boolean drawShadow;
    private boolean drawOutline;
    private NvsColor outlineColor = new NvsColor(0, 0, 0, 1);
    private float outlineWidth;
    private NvsColor backgroundColor = new NvsColor(0, 0, 0, 0);
    private float backgroundRadius;
    private float letterSpacing;
    private float lineSpacing;
    /** Centred, as the SDK starts a caption. */
    private int textAlignment = 1;
    /** Modular caption parts (renderer, context, animations) by kind, and animation lengths in ms. */
    private final java.util.Map<String, String> modularParts = new java.util.HashMap<>();
    private int animationPeriod;
    private int inAnimationDuration;
    private int outAnimationDuration;

    NvsTimelineCaption(String text, long inPoint, long duration, boolean modular) {
        super(inPoint, duration);
        this.text = text;
        this.modular = modular;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /**
     * Any id is stored and true is returned, because the style package is never read; no font,
     * colour or size on this caption comes from it.
     */
    public boolean applyCaptionStyle(String captionStylePackageId) {
        styleId = captionStylePackageId;
        return true;
    }

    /**
     * The font family and font file are kept but play no part in the box worked out below.
     */
    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    public void setFontByFilePath(String fontFilePath) {
        this.fontFilePath = fontFilePath;
    }

    public void setTextColor(NvsColor textColor) {
        this.textColor = textColor;
    }

    public NvsColor getTextColor() {
        return textColor;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean getBold() {
        return bold;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    public boolean getUnderline() {
        return underline;
    }

    public void setDrawShadow(boolean drawShadow) {
        this.drawShadow = drawShadow;
    }

    public void setDrawOutline(boolean drawOutline) {
        this.drawOutline = drawOutline;
    }

    public void setOutlineColor(NvsColor outlineColor) {
        this.outlineColor = outlineColor;
    }

    public NvsColor getOutlineColor() {
        return outlineColor;
    }

    public void setOutlineWidth(float outlineWidth) {
        this.outlineWidth = outlineWidth;
    }

    public float getOutlineWidth() {
        return outlineWidth;
    }

    public void setBackgroundColor(NvsColor backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public NvsColor getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundRadius(float backgroundRadius) {
        this.backgroundRadius = backgroundRadius;
    }

    public float getBackgroundRadius() {
        return backgroundRadius;
    }

    public void setLetterSpacing(float letterSpacing) {
        this.letterSpacing = letterSpacing;
    }

    public float getLetterSpacing() {
        return letterSpacing;
    }

    public void setLineSpacing(float lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public float getLineSpacing() {
        return lineSpacing;
    }

    public void setTextAlignment(int textAlignment) {
        this.textAlignment = textAlignment;
    }

    public int getTextAlignment() {
        return textAlignment;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public float getScaleX() {
        return scaleX;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setRotationZ(float angle) {
        rotationZ = angle;
    }

    public void setCaptionTranslation(PointF translation) {
        this.translation.set(translation);
    }

    public void translateCaption(PointF translationOffset) {
        translation.offset(translationOffset.x, translationOffset.y);
    }

    public void scaleCaption(float scaleFactor, PointF anchor) {
        scaleAbout(scaleFactor, anchor);
    }

    public void rotateCaption(float angle) {
        rotationZ += angle;
    }

    /** Only a modular caption takes parts; an empty id removes the part. */
    private boolean applyPart(String kind, String packageId) {
        if (!modular) {
            return false;
        }
        if (packageId == null || packageId.isEmpty()) {
            modularParts.remove(kind);
        } else {
            modularParts.put(kind, packageId);
        }
        return true;
    }

    public boolean applyModularCaptionRenderer(String packageId) {
        return applyPart("renderer", packageId);
    }

    public boolean applyModularCaptionContext(String packageId) {
        return applyPart("context", packageId);
    }

    public boolean applyModularCaptionAnimation(String packageId) {
        return applyPart("animation", packageId);
    }

    public boolean applyModularCaptionInAnimation(String packageId) {
        return applyPart("inAnimation", packageId);
    }

    public boolean applyModularCaptionOutAnimation(String packageId) {
        return applyPart("outAnimation", packageId);
    }

    public void setModularCaptionAnimationPeroid(int periodMs) {
        animationPeriod = periodMs;
    }

    public void setModularCaptionInAnimationDuration(int durationMs) {
        inAnimationDuration = durationMs;
    }

    public void setModularCaptionOutAnimationDuration(int durationMs) {
        outAnimationDuration = durationMs;
    }

    public List<PointF> getBoundingRectangleVertices() {
        // The limit of -1 keeps trailing empty lines, so they count towards the height. For
        // example, "ab\nc" with zero spacing and outline gives a width of 2 × 72 = 144 and a
        // height of 2 × 72 = 144, whatever the font, bold or italic setting.
        String[] lines = (text == null ? "" : text).split("\n", -1);
        int longest = 1;
        for (String line : lines) {
            longest = Math.max(longest, line.length());
        }
        float width = longest * (FONT_SIZE + letterSpacing) + 2 * outlineWidth;
        float height = lines.length * FONT_SIZE + (lines.length - 1) * lineSpacing + 2 * outlineWidth;
        return vertices(width, height);
    }
}
