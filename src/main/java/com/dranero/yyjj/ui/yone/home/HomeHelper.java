/*
 * Lazily creates one shared HomeHelper on the first getInstance call; it holds no state.
 */
package com.dranero.yyjj.ui.yone.home;

public class HomeHelper {
    private static HomeHelper homeHelper;

    public static HomeHelper getInstance() {
        if (homeHelper == null) {
            homeHelper = new HomeHelper();
        }
        return homeHelper;
    }
}
