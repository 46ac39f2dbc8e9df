/*
 * Node helper that passes only the core helper to INodeHelper; the editor context argument is not
 * stored.
 */
package com.dranero.yyjj.ui.yone.kit.common;

import com.zentazo.edit_business.base.INodeHelper;
import com.zentazo.edit_platform.YoneEditorContext;

public class ExportNodeHelper extends INodeHelper {

    public ExportNodeHelper(YoneEditorContext mEditorContext, INodeCore coreHelper) {
        super(coreHelper);
    }
}
