/*
 * Keeps one process-wide ad configuration: a list of AdInfoVo entries supplied from outside,
 * lookups of an entry by enum type through fixed numeric type codes, SDK initialisation with a
 * fixed app config and privacy controller, and a one-time preload of every configured ad ID.
 * setAdInfo must run first, since getAdInfo, getAdId and preloadAds all return early or give null
 * while the list is null. preloadAds also needs the SDK to report ready, which depends on
 * initMediationAdSdk having been called. The static isLoadInit flag ensures that a successful
 * preload is issued once per process.
 */
package com.dranero.yyjj.ad;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.mediation.IMediationPreloadRequestInfo;
import com.bytedance.sdk.openadsdk.mediation.MediationPreloadRequestInfo;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.bytedance.sdk.openadsdk.mediation.init.MediationPrivacyConfig;
import com.dranero.yyjj.config.UserConfig;
import com.dranero.yyjj.config.vo.AdInfoVo;
import com.dranero.yyjj.ui.main.MainActivity;
import com.zentazo.edit_platform.env.BaseConstants;

import java.util.ArrayList;
import java.util.List;

public class AdConfig {
    private static AdConfig adConfig;
    /**
     * Created on first call, and every later call returns that same instance.
     */
    public static AdConfig getInstance(){
        if (adConfig == null){
            adConfig = new AdConfig();
        }
        return adConfig;
    }
    /**
     * Stays null until setAdInfo. The list is stored by reference.
     */
    private List<AdInfoVo> mAdList;

    /**
     * Static, so it persists for the whole process and is shared no matter which instance is used.
     */
    private static boolean isLoadInit;

    public void setAdInfo(List<AdInfoVo> list){
        this.mAdList = list;
    }

    public AdInfoVo getAdInfo(AdConfigType adConfigType){
        if (mAdList == null) {
            return null;
        }
        // Enum to type code: ZZQC is 1, SPPJ 2, SDQC 3, AC_POINT 4 and AC_VOICE 5. A null argument
        // falls back to 1, the same as ZZQC. The first entry with a matching type wins, so any
        // later duplicates are ignored; for example, AC_POINT returns the first entry whose type
        // is 4.
        int type = 1;
        if (adConfigType == AdConfigType.SDQC) {
            type = 3;
        } else if (adConfigType == AdConfigType.ZZQC) {
            type = 1;
        } else if (adConfigType == AdConfigType.SPPJ) {
            type = 2;
        } else if (adConfigType == AdConfigType.AC_POINT) {
            type = 4;
        } else if (adConfigType == AdConfigType.AC_VOICE) {
            type = 5;
        }
        for (AdInfoVo info : mAdList) {
            if (info.getType() == type) {
                return info;
            }
        }
        return null;
    }

    /**
     * Returns null when the list is unset, no entry matches, or the matching entry has no ID.
     */
    public String getAdId(AdConfigType adConfigType){
        AdInfoVo adInfoVo = getAdInfo(adConfigType);
        if (adInfoVo != null){
            return adInfoVo.getAdId();
        }
        return null;
    }


    public void preloadAds() {
        if (mAdList == null) {
            return;
        }
        // The flag is set before the readiness check and cleared in the else branch. A call made
        // before the SDK is ready is therefore dropped but can succeed when called again later.
        if (isLoadInit) {
            return;
        }
        isLoadInit = true;
        if (TTAdSdk.isSdkReady()) {
            // Attaches the current user's ID as an extra, so getUserInfo() must return non-null at
            // this point.
            AdSlot adSlot = new AdSlot.Builder().setOrientation(1).setMediationAdSlot(new MediationAdSlot.Builder().setMuted(false).setExtraObject("gromoreExtra", UserConfig.getInstance().getUserInfo().getId()).build()).build();
            MediationPreloadRequestInfo adLoadInfo = new MediationPreloadRequestInfo(7, adSlot, getAdIdList());
            List<IMediationPreloadRequestInfo> adLoadList = new ArrayList<>();
            adLoadList.add(adLoadInfo);
            //调用聚合广告SDK的预加载方法预加载广告
            TTAdSdk.getMediationManager().preload(MainActivity.mainActivity, adLoadList, 2, 2);
        } else {
            isLoadInit = false;
        }
    }

    /**
     * Collects IDs in list order and skips null or empty ones, so the preload request never
     * carries blank IDs.
     */
    private List<String> getAdIdList(){
        List<String> list = new ArrayList<>();
        for (AdInfoVo info : mAdList) {
            if (!TextUtils.isEmpty(info.getAdId())) {
                list.add(info.getAdId());
            }
        }
        return list;
    }

    /**
     * 穿山甲初始化
     */
    public void initMediationAdSdk(Context context) {
        // init applies the config and start begins the SDK. Both callbacks are empty, so
        // preloadAds relies on TTAdSdk.isSdkReady() rather than on this result.
        TTAdSdk.init(context, buildConfig(context));
        TTAdSdk.start(new TTAdSdk.Callback() {
            @Override
            public void success() {
            }

            @Override
            public void fail(int code, String msg) {
                //加载失败的错误码和错误信息
            }
        });
    }

    /**
     * 建造pangle的广告参数配置
     */
    private TTAdConfig buildConfig(Context context) {
        // Debug logging follows BaseConstants.isDebug, and multi-process support is turned off.
        return new TTAdConfig.Builder()
                .appId("YOUR_APP_ID")
                .appName("易元剪辑")
                .useMediation(true)
                .debug(BaseConstants.isDebug) // 测试阶段打开，可以通过日志排查问题
                .themeStatus(0) //设置隐私弹窗主题 0表示默认主题,1表示深色主题
                .supportMultiProcess(false) //是否支持多进程，true支持
                .customController(getTTCustomController())
                .build();
    }

    /**
     * Grants Wi-Fi state, phone state, external write, location and Android ID access, and returns
     * false for alist. The privacy config leaves personalised ads unlimited and allows
     * programmatic recommendation.
     */
    private TTCustomController getTTCustomController() {
        return new TTCustomController() {
            @Override
            public boolean isCanUseWifiState() {
                return true;
            }

            @Override
            public boolean alist() {
                return false;
            }

            @Override
            public boolean isCanUsePhoneState() {
                return true;
            }

            @Override
            public boolean isCanUseWriteExternal() {
                return true;
            }

            @Override
            public boolean isCanUseLocation() {
                return true;
            }

            @Override
            public boolean isCanUseAndroidId() {
                return true;
            }
            @Override
            public MediationPrivacyConfig getMediationPrivacyConfig() {
                return new MediationPrivacyConfig() {

                    @Override
                    public boolean isLimitPersonalAds() {
                        return false;
                    }

                    @Override
                    public boolean isProgrammaticRecommend() {
                        return true; //是否允许程序化广告推荐
                    }
                };
            }
        };
    }


    /**
     * The declaration order has no effect on the numeric codes, because getAdInfo maps each
     * constant explicitly.
     */
    public enum AdConfigType {
        SDQC,ZZQC,SPPJ,AC_POINT,AC_VOICE
    }
}
