/*
 * Base class for extensions that are handed an IExtensionCallback through a final setter, which
 * subclasses then read from the protected field to report a processor step with a boolean result
 * or to query doRunProcessor.
 */
package com.dranero.yyjj.ui.yone.kit.common.sec;

import com.zentazo.edit_business.base.AbstractProcessor;

public abstract class AbsExtension {
    protected IExtensionCallback extensionCallback;

    public final void setExtensionCallback(IExtensionCallback extensionCallback) {
        this.extensionCallback = extensionCallback;
    }

    public interface IExtensionCallback {
        void doExtensionTransfer(AbstractProcessor step, boolean result);

        boolean doRunProcessor();
    }

}
