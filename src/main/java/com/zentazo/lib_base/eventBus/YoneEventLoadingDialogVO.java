/*
 * Holds the loading dialog's title, set by dialogTitle and read by getDialogTitle.
 */
package com.zentazo.lib_base.eventBus;

public class YoneEventLoadingDialogVO {
    private String title;

    public void dialogTitle(String msg) {
        title = msg;
    }

    public String getDialogTitle() {
        return title;
    }

}
