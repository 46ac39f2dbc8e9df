package com.veltatix.base.view.decoration;

/**
 * The same equal item offsets (px) as the app's decoration, under the library's name.
 */
public class ItemDecoration extends com.dranero.yyjj.ui.yone.util.ItemDecoration {

    public ItemDecoration() {
    }

    public ItemDecoration(int left, int right) {
        super(left, right);
    }

    public ItemDecoration(int left, int top, int right, int bottom) {
        super(left, top, right, bottom);
    }
}
