package com.zentazo.edit_business.util

import com.veltatix.engine.bean.MeicamCaptionClip
import com.zentazo.edit_business.base.IViewHelper
import com.zentazo.edit_platform.YOneTransferCore
import com.zentazo.edit_platform.YoneEditorContext

/**
 * View helper of the bottom panels: applies a text style to a caption.
 */
class BottomViewHelper(
    viewCore: IViewHelper.IViewCore,
    private val mEditorContext: YoneEditorContext?
) : IViewHelper(viewCore) {

    fun applyTxtSyle(captionClip: MeicamCaptionClip?, txtStyle: YOneTransferCore.YOneTxtStyle?) {
        mEditorContext.applyTxtStyle(captionClip, txtStyle)
    }
}
