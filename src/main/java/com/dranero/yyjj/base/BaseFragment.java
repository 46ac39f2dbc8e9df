package com.dranero.yyjj.base;

import com.zentazo.lib_base.eventBus.EventCenter;
import com.zentazo.lib_base.YOneBaseFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of the app's fragments. YOneBaseFragment registers with EventBus; this overrides its
 * EventCenter subscriber, so each fragment receives an event once.
 */
public class BaseFragment extends YOneBaseFragment {

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventCenter event) {
    }
}
