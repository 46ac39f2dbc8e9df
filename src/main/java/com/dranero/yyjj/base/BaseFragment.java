package com.dranero.yyjj.base;

import com.dranero.yyjj.utils.event.EventCenter;
import com.zentazo.lib_base.YOneBaseFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of the app's fragments. YOneBaseFragment registers with EventBus; this adds the app's own
 * EventCenter.
 */
public class BaseFragment extends YOneBaseFragment {

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventCenter event) {
    }
}
