/*
 * Stores the editor context passed in for export work and defines no further behaviour of its own.
 */
package com.dranero.yyjj.ui.yone.kit.common.editor;

import com.zentazo.edit_business.base.IViewHelper;
import com.zentazo.edit_platform.YoneEditorContext;

public class ExportViewHelper extends IViewHelper {
    private final YoneEditorContext mEditorContext;

    public ExportViewHelper(IViewCore viewContext, YoneEditorContext mEditorContext) {
        super(viewContext);
        this.mEditorContext = mEditorContext;
    }
}
