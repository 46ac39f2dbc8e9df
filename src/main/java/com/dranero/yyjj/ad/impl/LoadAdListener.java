/*
 * Adapts the ad SDK's reward-video load callback so a subclass supplies only the error handler and
 * the cached callback that receives the ad object. The load-finished and no-argument cached
 * callbacks do nothing here.
 */
package com.dranero.yyjj.ad.impl;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

public abstract class LoadAdListener implements TTAdNative.RewardVideoAdListener {

    @Override
    public abstract void onError(int code, String message);

    @Override
    public void onRewardVideoAdLoad(TTRewardVideoAd ad)
    {
        //已加载完成，实际需要展示rewardVideoAd 可参考下方的onRewardVideoCached
    }

    @Override
    public void onRewardVideoCached()
    {
        //已加载完成，实际需要展示rewardVideoAd 可结合onRewardVideoCached(ad)，在需要展示时通过ad.showRewardVideoAd(activity)来进行展示
    }

    @Override
    public abstract void onRewardVideoCached(TTRewardVideoAd ad);
}
