/*
 * Shows a loading dialog when created, then counts one step per progress callback and forwards the
 * percent done of totalSize.
 */
package com.dranero.yyjj.ui.yone.util;

import com.veltatix.myvideo.ui.trackview.TrackViewLayout;
import com.zentazo.lib_base.view.DialogPoolHelper;

public class CaptionProgressHandle implements TrackViewLayout.ITrackProgressCallBack {
    private int curProgress = 0;
    public CaptionProgressHandle(){
        DialogPoolHelper.showLoadingDialog();
    }
    @Override
    public void onProgress(int totalSize) {
        curProgress = curProgress + 1;
        // Example: the third call with totalSize 12 sends 3/12*100 = 25.
        int per = (int) ((float)curProgress/(float)(totalSize)*100);
        DialogPoolHelper.sendProgress( per ,totalSize);
    }
}
