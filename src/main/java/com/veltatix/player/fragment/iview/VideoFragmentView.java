/*
 * Declares the callbacks a video fragment view receives: operation box updates from a
 * PipTransformInfo, an OperationBoxInfo or a boolean, and an int alignment direction.
 */
package com.veltatix.player.fragment.iview;

import com.veltatix.base.model.IBaseView;
import com.veltatix.player.view.bean.OperationBoxInfo;
import com.veltatix.player.view.bean.PipTransformInfo;

public interface VideoFragmentView extends IBaseView {
    void onPipOperationBoxUpdate(PipTransformInfo pipInfo);

    void onOperationBoxUpdate(OperationBoxInfo boxInfo);

    void onOperationBoxUpdate(boolean visit);

    void onOperationBoxAlign(int alignDirection);
}
