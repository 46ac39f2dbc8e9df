/*
 * Callback for the outcome of a reward ad, passing whether the reward was verified and an isBack
 * flag.
 */
package com.dranero.yyjj.ad.impl;

public interface RewardAdListener {
    void onReward(boolean rewardVerify, boolean isBack);
}
