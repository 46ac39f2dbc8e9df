/*
 * Copies a YOneTxtStyle onto a caption clip through the editor engine. It makes one
 * changeCaptionParam call per attribute, passing the caption, a CaptionCommand key, an old value
 * and a new value. A null receiver or a null style logs an error and returns before any change. A
 * null curCaption is passed through as is, and its old values become null.
 */
package com.zentazo.edit_business.util

import android.text.TextUtils
import com.veltatix.base.utils.YOneLogger
import com.veltatix.engine.bean.MeicamCaptionClip
import com.veltatix.engine.command.CaptionCommand
import com.veltatix.engine.util.ColorUtil
import com.zentazo.edit_platform.YOneTransferCore
import com.zentazo.edit_platform.YoneEditorContext

fun YoneEditorContext?.applyTxtStyle(curCaption: MeicamCaptionClip?, mTxtStyle: YOneTransferCore.YOneTxtStyle?) {
    if (this == null) {
        YOneLogger.e("--- applyTextStyle --- YoneEditorContext is null")

        return
    }
    if (mTxtStyle == null) {
        YOneLogger.e("--- applyTextStyle --- YOneTxtStyle is null")

        return
    }
    // Bold, italic and underline are int flags where any value above zero means on. When a flag is
    // on, the caption's current value is sent as the old value. When it is off, both old and new
    // are false, so bold=0 gives (false, false) and bold=1 gives (isBold, true).
    if (mTxtStyle.bold > 0) {
        editorEngine.changeCaptionParam(
            curCaption,
            CaptionCommand.PARAM_IS_BOLD,
            curCaption?.isBold,
            mTxtStyle.bold > 0
        )
    } else {
        editorEngine.changeCaptionParam(
            curCaption,
            CaptionCommand.PARAM_IS_BOLD,
            false,
            mTxtStyle.bold > 0
        )
    }
    if (mTxtStyle.italitic > 0) {
        editorEngine.changeCaptionParam(
            curCaption,
            CaptionCommand.PARAM_IS_ITALIC,
            curCaption?.isItalic,
            mTxtStyle.italitic > 0
        )
    } else {
        editorEngine.changeCaptionParam(
            curCaption,
            CaptionCommand.PARAM_IS_ITALIC,
            false,
            mTxtStyle.italitic > 0
        )
    }
    if (mTxtStyle.underline > 0) {
        editorEngine.changeCaptionParam(
            curCaption,
            CaptionCommand.PARAM_IS_UNDERLINE,
            curCaption?.isUnderLine,
            mTxtStyle.underline > 0
        )
    } else {
        editorEngine.changeCaptionParam(
            curCaption,
            CaptionCommand.PARAM_IS_UNDERLINE,
            false,
            mTxtStyle.underline > 0
        )
    }
    // A color of 0 skips this block entirely, so the caption keeps its current color. Otherwise
    // the int is turned into a hex string and back into a color, and nothing is sent if that
    // string comes back empty.
    if (mTxtStyle.color != 0) {
        val strColor = ColorUtil.intColorToHexString(mTxtStyle.color)
        if (!TextUtils.isEmpty(strColor)) {
            val colorToColor = ColorUtil.stringColorToColor(strColor)
            editorEngine.changeCaptionParam(
                curCaption,
                CaptionCommand.PARAM_TEXT_COLOR,
                curCaption?.textColor,
                colorToColor
            )
        }
    }
    // A non-empty path is applied. A null or empty path does not skip the change; it sends "" as
    // both the old and the new value.
    if (null != mTxtStyle.fontPath && mTxtStyle.fontPath.isNotEmpty()) {
        editorEngine.changeCaptionParam(
            curCaption,
            CaptionCommand.PARAM_FONT_PATH,
            curCaption?.fontPath,
            mTxtStyle.fontPath
        )
    } else {
        editorEngine.changeCaptionParam(
            curCaption,
            CaptionCommand.PARAM_FONT_PATH,
            "",
            ""
        )
    }
}
