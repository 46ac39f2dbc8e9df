package com.dranero.yyjj.ui.yone.view;

/**
 * Told when a {@link SwipeDrawer} has opened or closed.
 */
public interface OnDrawerSwitch {
    void onOpen(SwipeDrawer drawer);

    void onClose(SwipeDrawer drawer);
}
