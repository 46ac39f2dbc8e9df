/*
 * Copies a text style onto one caption clip through the editor engine taken from the context given
 * at construction. Bold, italic and underline each become true when the style's value is above
 * zero. The colour is applied only when it is non-zero. Each change goes through
 * changeCaptionParam with the clip's current value, or null when no clip is given, beside the new
 * value.
 */
package com.dranero.yyjj.ui.yone.kit.common.editor;

import android.text.TextUtils;

import com.veltatix.engine.command.CaptionCommand;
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
     * The clip may be null; then only the old values are null, and the engine still gets each call
     * with the new values.
     */
    public void applyTxtSyle(MeicamCaptionClip captionClip ,YOneTransferCore.YOneTxtStyle txtStyle){
        // A style value of 2 gives true and 0 or -1 gives false; the old value is read from the
        // clip only when one is present.
        if (txtStyle.getBold() > 0) {
            Boolean oldBold = null;
            if (captionClip != null) {
                oldBold = captionClip.isBold();
            }
            mEditorContext.getEditorEngine().changeCaptionParam(captionClip, CaptionCommand.PARAM_IS_BOLD, oldBold, txtStyle.getBold() > 0);
        } else {
            mEditorContext.getEditorEngine().changeCaptionParam(captionClip, CaptionCommand.PARAM_IS_BOLD, captionClip != null ? captionClip.isBold() : null, txtStyle.getBold() > 0);
        }
        if (txtStyle.getItalitic() > 0) {
            Boolean oldItalic = null;
            if (captionClip != null) {
                oldItalic = captionClip.isItalic();
            }
            mEditorContext.getEditorEngine().changeCaptionParam(captionClip, CaptionCommand.PARAM_IS_ITALIC, oldItalic, txtStyle.getItalitic() > 0);
        } else {
            mEditorContext.getEditorEngine().changeCaptionParam(captionClip, CaptionCommand.PARAM_IS_ITALIC, captionClip != null ? captionClip.isItalic() : null, txtStyle.getItalitic() > 0);
        }
        if (txtStyle.getUnderline() > 0) {
            Boolean oldUnderLine = null;
            if (captionClip != null) {
                oldUnderLine = captionClip.isUnderLine();
            }
            mEditorContext.getEditorEngine().changeCaptionParam(captionClip, CaptionCommand.PARAM_IS_UNDERLINE, oldUnderLine, txtStyle.getUnderline() > 0);
        } else {
            mEditorContext.getEditorEngine().changeCaptionParam(captionClip, CaptionCommand.PARAM_IS_UNDERLINE, captionClip != null ? captionClip.isUnderLine() : null, txtStyle.getUnderline() > 0);
        }
        // A colour of 0 counts as unset and leaves the clip's current text colour. Any other int
        // becomes a hex string and then the float array passed as PARAM_TEXT_COLOR. An empty hex
        // string skips the change.
        if (txtStyle.getColor() != 0) {
            String hexColor = ColorUtil.intColorToHexString(txtStyle.getColor());
            if (!TextUtils.isEmpty(hexColor)) {
                float[] rgbColor = ColorUtil.stringColorToColor(hexColor);
                float[] oldColor = null;
                if (captionClip != null) {
                    oldColor = captionClip.getTextColor();
                }
                mEditorContext.getEditorEngine().changeCaptionParam(captionClip, CaptionCommand.PARAM_TEXT_COLOR, oldColor, rgbColor);
            }
        }
    }
}
