/*
 * Holds one dialog title string, set by dialogTitle and read by getDialogTitle.
 */
package com.dranero.yyjj.ui.yone.tip;

public class YoneEventLoadingDialogVO {
    private String title ;

    public void dialogTitle( String title ){
        this.title = title;
    }

    public String getDialogTitle() {
        return title;
    }

}
