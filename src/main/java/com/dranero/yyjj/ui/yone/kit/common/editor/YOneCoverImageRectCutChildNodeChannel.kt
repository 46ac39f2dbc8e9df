/*
 * Child channel for the cover crop node; it ignores every bundle it is sent.
 */
package com.dranero.yyjj.ui.yone.kit.common.editor

import com.zentazo.edit_business.base.INodeHelper

internal class YOneCoverImageRectCutChildNodeChannel : INodeHelper.AbsChildNodeChannel() {
    override fun notifyNodeBundle(extras: MutableMap<Int, Any>) {

    }

}
