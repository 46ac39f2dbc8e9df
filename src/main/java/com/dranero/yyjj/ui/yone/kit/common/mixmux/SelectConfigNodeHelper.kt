/*
 * Declares a node helper that adds nothing of its own and passes its node core straight to
 * INodeHelper.
 */
package com.dranero.yyjj.ui.yone.kit.common.mixmux

import com.zentazo.edit_business.base.INodeHelper

class SelectConfigNodeHelper(nodeCore: INodeHelper.INodeCore) : INodeHelper(nodeCore)
