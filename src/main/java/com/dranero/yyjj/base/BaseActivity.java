package com.dranero.yyjj.base;

import com.dranero.yyjj.utils.event.EventCenter;
import com.zentazo.lib_base.YOneBaseActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of the app's screens. YOneBaseActivity registers with EventBus and holds the loading
 * dialog; this adds the app's own EventCenter.
 */
public class BaseActivity extends YOneBaseActivity {

    /**
     * Sticky so that an event posted with postSticky (the system notice, type 13) still reaches a
     * screen that registers later.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(EventCenter event) {
    }
}
