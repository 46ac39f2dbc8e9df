/*
 * Loads and plays rewarded video ads for a given ad ID through the ad SDK. The ads are hosted on
 * MainActivity.mainActivity, and the caller's activity is used only for its loading indicator.
 * loadRewardAd shows a toast and the loading state, then requests the ad. Once the video is cached
 * it hands off to showRewardAd, which attaches an interaction listener and starts playback. The
 * caller's RewardAdListener receives onReward(rewardValid, closed), possibly twice: once when the
 * reward arrives and once when the ad closes.
 */
package com.dranero.yyjj.ad;

import android.os.Bundle;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.dranero.yyjj.ad.impl.LoadAdListener;
import com.dranero.yyjj.ad.impl.RewardAdListener;
import com.dranero.yyjj.config.UserConfig;
import com.dranero.yyjj.ui.main.MainActivity;
import com.dranero.yyjj.utils.ToastUtils;
import com.veltatix.base.utils.YOneLogger;
import com.zentazo.lib_base.YOneBaseActivity;

import javax.validation.constraints.NotNull;

public class RewardAdManager {

    private static RewardAdManager manager;

    /**
     * Created on first call, and every later call returns that same instance.
     */
    public static RewardAdManager getInstance() {
        if (manager == null) {
            manager = new RewardAdManager();
        }
        return manager;
    }

    private AdSlot buildRewardAdlost(String adId) {
        // Uses the same orientation and user-ID extra as AdConfig's preload slot, so getUserInfo()
        // must be non-null here too.
        AdSlot adSlot = new AdSlot.Builder().setCodeId(adId).setOrientation(1).setMediationAdSlot(new MediationAdSlot.Builder().setMuted(false).setExtraObject("gromoreExtra", UserConfig.getInstance().getUserInfo().getId()).build()).build();
        return adSlot;
    }

    public void loadRewardAd(@NotNull YOneBaseActivity topActivity, @NotNull String adId, RewardAdListener rewardAdListener) {
        // Returns before any toast or loading state, so the listener is never called.
        if (MainActivity.mainActivity == null) {
            return;
        }
        ToastUtils.show("视频加载中～");
        topActivity.showLoading();
        //创建TTAdNative对象
        TTAdSdk.getAdManager().createAdNative(MainActivity.mainActivity).loadRewardVideoAd(buildRewardAdlost(adId), new LoadAdListener() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                // On a load error the loading state is cleared, but rewardAdListener receives no
                // callback.
                topActivity.hideLoading();
                ToastUtils.show("广告加载失败～");
                YOneLogger.e("RewardAdManager --> errorCode:" + errorCode + "   errorMsg:" + errorMsg);
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ttRewardVideoAd) {
                // Playback starts only once the video is cached, not when the ad merely loads.
                RewardAdManager.this.showRewardAd(topActivity, ttRewardVideoAd, rewardAdListener);
            }
        });
    }


    private void showRewardAd(@NotNull YOneBaseActivity topActivity, TTRewardVideoAd ttRewardVideoAd, RewardAdListener rewardAdListener) {
        if (MainActivity.mainActivity == null || ttRewardVideoAd == null) {
            return;
        }
        // One-element arrays let the anonymous listener change values captured as final. They
        // carry state between onRewardArrived and onAdClose.
        final boolean[] isRewardValid = {false};
        final boolean[] isClosed = {false};
        ttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

            //广告展示回调
            @Override
            public void onAdShow() {
                topActivity.hideLoading();
            }

            //广告点击回调
            @Override
            public void onAdVideoBarClick() {
            }

            //广告关闭回调
            @Override
            public void onAdClose() {
                isClosed[0] = true;
                // Example: a valid reward followed by closing calls the listener with (true,
                // false) and then (true, true), while closing without a reward calls it only with
                // (false, true).
                rewardAdListener.onReward(isRewardValid[0],true);
            }

            // 视频播放完成回调
            @Override
            public void onVideoComplete() {
            }

            //播放图形控件出错
            @Override
            public void onVideoError() {
                topActivity.hideLoading();
            }

            // 奖励发放回调
            @Override
            public void onRewardArrived(boolean rewardValid, int rewardType, Bundle bundle) {
                isRewardValid[0] = rewardValid;
                // isClosed is read at the moment the reward arrives, so it is normally false here.
                rewardAdListener.onReward(rewardValid, isClosed[0]);
            }

            // 奖励验证回调
            @Override
            public void onRewardVerify(boolean rewardValid, int rewardAmount, String rewardName, int errorCode, String errorMsg) {

            }

            // 用户跳过回调
            @Override
            public void onSkippedVideo() {
            }

        });
        // Playback is hosted on MainActivity.mainActivity rather than topActivity.
        ttRewardVideoAd.showRewardVideoAd(MainActivity.mainActivity);
    }
}
