/*
 * Holds a single IViewCore, fixed at construction, for subclasses to pass view event maps to.
 */
package com.dranero.yyjj.ui.yone.kit.base;

import java.util.Map;

public class IViewHelper {
    public interface IViewCore{
        void handleViewExtra(Map<Integer, Object> bundle);
    }

    protected final IViewCore viewCore;

    public IViewHelper(IViewCore iViewCore){
        this.viewCore = iViewCore;
    }
}
