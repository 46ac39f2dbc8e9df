package com.dranero.yyjj.ui.yone.kit.common.mixmux

import com.veltatix.base.bean.MediaData
import com.zentazo.edit_platform.YoneMultiEditorContext
import com.zentazo.edit_platform.vo.VideoPlusSplitVO

/**
 * Builds one VO per source media, in the same order. An empty sourceList gives an empty list.
 */
fun YoneMultiEditorContext.toVideoPlusSplitVOList(): List<VideoPlusSplitVO> {
    return sourceList.map { it: MediaData ->
        VideoPlusSplitVO(it.thumbPath, it.path)
    }
}
