/*
 * Names itself by its fully qualified class name; its process step does nothing and returns null.
 */
package com.dranero.yyjj.ui.yone.kit;

import com.zentazo.edit_business.base.AbstractProcessor;

public class FlowLineProcessor extends AbstractProcessor {
    @Override
    public String processorName() {
        return FlowLineProcessor.class.getName();
    }

    @Override
    public String process() {
        return null;
    }
}
