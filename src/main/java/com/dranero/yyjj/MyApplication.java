package com.dranero.yyjj;

import android.app.Application;

import com.dranero.yyjj.ad.AdConfig;
import com.dranero.yyjj.state.LifeCycle;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.tencent.mmkv.MMKV;
import com.veltatix.base.utils.Utils;

/**
 * Application entry: keeps the static instance that Subscriber and the screens use as Context.
 * Umeng and WeChat start in SplashActivity once the user has agreed to the privacy policy.
 */
public class MyApplication extends Application {

    public static MyApplication application;

    static {
        // The pull-to-refresh and load-more lists show the classic header and footer.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, layout) -> new ClassicsHeader(context));
        SmartRefreshLayout.setDefaultRefreshFooterCreator((context, layout) -> new ClassicsFooter(context));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        Utils.init(this);
        MMKV.initialize(this);
        registerActivityLifecycleCallbacks(LifeCycle.getInstance());
        AdConfig.getInstance().initMediationAdSdk(this);
    }
}
