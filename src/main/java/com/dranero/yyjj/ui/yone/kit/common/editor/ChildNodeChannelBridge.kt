package com.dranero.yyjj.ui.yone.kit.common.editor

import com.dranero.yyjj.ui.yone.kit.base.INodeHelper as OldNodeHelper
import com.zentazo.edit_business.base.INodeHelper as DoorNodeHelper

/**
 * The same child channel seen by a host of the mode-door flow: every call goes to this channel.
 */
fun OldNodeHelper.IChildNodeChannel.asHostChannel(): DoorNodeHelper.IChildNodeChannel {
    val channel = this
    return object : DoorNodeHelper.IChildNodeChannel {
        override fun registerCore(nodeCore: DoorNodeHelper.INodeCore) {
            channel.registerCore { bundle -> nodeCore.handleChildNodeExtra(bundle) }
        }

        override fun sendNodeBundle(map: MutableMap<Int, Any>, className: String?) {
            channel.sendNodeBundle(map, className)
        }

        override fun nodeChannelSwitch(): Boolean = channel.nodeChannelSwitch()

        override fun notifyNodeBundle(map: MutableMap<Int, Any>) {
            channel.notifyNodeBundle(map)
        }

        override fun initLogicChannnel() {
            channel.initLogicChannnel()
        }
    }
}
