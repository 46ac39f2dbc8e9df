package com.dranero.yyjj.ui.yone.kit.common.editor;

import android.text.TextUtils;

import com.zentazo.edit_business.base.IViewHelper;
import com.veltatix.engine.bean.MeicamCaptionClip;
import com.veltatix.engine.util.ColorUtil;
import com.zentazo.edit_platform.YOneTransferCore;
import com.zentazo.edit_platform.YoneEditorContext;

public class BottomViewHelper extends IViewHelper {
    private final YoneEditorContext mEditorContext;

    public BottomViewHelper(IViewCore viewContext, YoneEditorContext mEditorContext) {
        super(viewContext);
        this.mEditorContext = mEditorContext;
    }

    /**
     * Applies bold, italic, underline and colour from txtStyle to one caption. Each change passes
     * the clip's current value, read first, alongside the new one. The old value is null when
     * captionClip is null.
     */
    public void applyTxtSyle(MeicamCaptionClip captionClip ,YOneTransferCore.YOneTxtStyle txtStyle){
        if (txtStyle.getBold() > 0) {
            Boolean oldBold = null;
            if (captionClip != null) {
                oldBold = captionClip.isBold();
            }
            mEditorContext.getEditorEngine().changeCaptionParam(captionClip, 12, oldBold, txtStyle.getBold() > 0);
        } else {
            mEditorContext.getEditorEngine().changeCaptionParam(captionClip, 12, captionClip != null ? captionClip.isBold() : null, txtStyle.getBold() > 0);
        }
        if (txtStyle.getItalitic() > 0) {
            Boolean oldItalic = null;
            if (captionClip != null) {
                oldItalic = captionClip.isItalic();
            }
            mEditorContext.getEditorEngine().changeCaptionParam(captionClip, 13, oldItalic, txtStyle.getItalitic() > 0);
        } else {
            mEditorContext.getEditorEngine().changeCaptionParam(captionClip, 13, captionClip != null ? captionClip.isItalic() : null, txtStyle.getItalitic() > 0);
        }
        if (txtStyle.getUnderline() > 0) {
            Boolean oldUnderLine = null;
            if (captionClip != null) {
                oldUnderLine = captionClip.isUnderLine();
            }
            mEditorContext.getEditorEngine().changeCaptionParam(captionClip, 31, oldUnderLine, txtStyle.getUnderline() > 0);
        } else {
            mEditorContext.getEditorEngine().changeCaptionParam(captionClip, 31, captionClip != null ? captionClip.isUnderLine() : null, txtStyle.getUnderline() > 0);
        }
        // A colour of 0 skips the colour step, so an int colour of 0 can never be applied this
        // way.
        if (txtStyle.getColor() != 0) {
            String hexColor = ColorUtil.intColorToHexString(txtStyle.getColor());
            // Colour is only changed when the int converts to a non-empty hex string.
            if (!TextUtils.isEmpty(hexColor)) {
                float[] rgbColor = ColorUtil.stringColorToColor(hexColor);
                float[] oldColor = null;
                if (captionClip != null) {
                    oldColor = captionClip.getTextColor();
                }
                mEditorContext.getEditorEngine().changeCaptionParam(captionClip, 11, oldColor, rgbColor);
            }
        }
    }
}
