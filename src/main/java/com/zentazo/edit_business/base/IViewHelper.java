/*
 * Keeps an IViewCore fixed at construction, through which subclasses hand integer-keyed maps to
 * handleViewExtra.
 */
package com.zentazo.edit_business.base;

import java.util.Map;

public class IViewHelper {

    protected final IViewCore viewCore;

    public IViewHelper(IViewCore viewCore) {
        this.viewCore = viewCore;
    }

    public interface IViewCore {
        void handleViewExtra(Map<Integer, Object> map);
    }
}
