/*
 * Gives the editor's track package a local name for the shared linear layout manager, adding no
 * behaviour of its own.
 */
package com.dranero.yyjj.ui.yone.kit.edit.track.other;

import android.content.Context;

/**
 * The editor's name for {@link com.veltatix.base.manager.LinearLayoutManagerWrapper}.
 */
public class LinearLayoutManagerWrapper extends com.veltatix.base.manager.LinearLayoutManagerWrapper {

    /**
     * Orientation and the reverse flag go straight to the parent constructor.
     */
    public LinearLayoutManagerWrapper(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
