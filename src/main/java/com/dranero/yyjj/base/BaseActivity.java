package com.dranero.yyjj.base;

import com.zentazo.lib_base.eventBus.EventCenter;
import com.zentazo.lib_base.YOneBaseActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of the app's screens. YOneBaseActivity registers with EventBus and holds the loading
 * dialog; this overrides its EventCenter subscriber, so EventBus keeps only this one (sticky).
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
