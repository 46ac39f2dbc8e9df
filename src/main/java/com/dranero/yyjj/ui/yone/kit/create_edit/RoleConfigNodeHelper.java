/*
 * Forwards a transfer map to the child channels of the given helper only when it holds a look key
 * or a next-loading-end key; maps with only other keys, such as preview confirm, are not
 * forwarded.
 */
package com.dranero.yyjj.ui.yone.kit.create_edit;

import androidx.annotation.NonNull;

import com.zentazo.edit_business.base.INodeHelper;
import com.zentazo.edit_platform.YoneEditorContext;

import java.util.Map;

public class RoleConfigNodeHelper extends INodeHelper {
    public RoleConfigNodeHelper(YoneEditorContext mEditorContext, INodeHelper.INodeCore nodeCore) {
        super(nodeCore);
    }

    public void dispatchChildChannel(RoleConfigNodeHelper target, @NonNull Map<Integer, Object> transferObj) {
        if (transferObj.containsKey(INodeHelper.NodeHelperEvent.helper_event_full_test_loook)
                || transferObj.containsKey(INodeHelper.NodeHelperEvent.helper_event_engine_next_loading_end)) {
            target.notifyChildChannels(transferObj);
        }
    }
}
