package com.dranero.yyjj.config;

import android.text.TextUtils;

import com.alibaba.fastjson2.JSON;
import com.dranero.yyjj.ad.AdConfig;
import com.dranero.yyjj.config.vo.AdConfigVo;
import com.dranero.yyjj.config.vo.ConfigVo;
import com.dranero.yyjj.config.vo.RechargeVo;
import com.dranero.yyjj.config.vo.UserVo;
import com.dranero.yyjj.net.RetrofitRequest;
import com.dranero.yyjj.net.config.Subscriber;
import com.zentazo.lib_base.eventBus.EventCenter;
import com.tencent.mmkv.MMKV;
import com.zentazo.edit_platform.util.MMKVS;

import org.greenrobot.eventbus.EventBus;

/**
 * The signed-in user's data: token, profile, balances and editor settings, kept in the user
 * store so they survive a restart. The system config lives for the process only.
 */
public class UserConfig {

    private static final String KEY_TOKEN = "user_token";
    private static final String KEY_USER_INFO = "user_info";
    private static final String KEY_RECHARGE = "user_recharge";
    private static final String KEY_CONFIG = "user_config";

    private static UserConfig instance;

    private String token;
    private UserVo userInfo;
    private RechargeVo recharge;
    private ConfigVo config;
    private SysConfig sysConfig;

    public static synchronized UserConfig getInstance() {
        if (instance == null) {
            instance = new UserConfig();
        }
        return instance;
    }

    private UserConfig() {
        MMKV mmkv = MMKVS.getUserMmkv();
        token = mmkv.decodeString(KEY_TOKEN, null);
        userInfo = read(mmkv.decodeString(KEY_USER_INFO, null), UserVo.class);
        recharge = read(mmkv.decodeString(KEY_RECHARGE, null), RechargeVo.class);
        config = read(mmkv.decodeString(KEY_CONFIG, null), ConfigVo.class);
    }

    private static <V> V read(String json, Class<V> type) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return JSON.parseObject(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    private static void write(String key, Object value) {
        if (value == null) {
            MMKVS.getUserMmkv().remove(key);
        } else {
            MMKVS.getUserMmkv().encode(key, JSON.toJSONString(value));
        }
    }

    public static boolean isLogin() {
        return !TextUtils.isEmpty(getInstance().getToken());
    }

    public String getToken() {
        return token;
    }

    public void saveToken(String token) {
        this.token = token;
        if (token == null) {
            MMKVS.getUserMmkv().remove(KEY_TOKEN);
        } else {
            MMKVS.getUserMmkv().encode(KEY_TOKEN, token);
        }
    }

    public UserVo getUserInfo() {
        return userInfo;
    }

    public RechargeVo getRecharge() {
        return recharge;
    }

    public ConfigVo getConfig() {
        return config;
    }

    public SysConfig getSysConfig() {
        return sysConfig;
    }

    public void setSysConfig(SysConfig sysConfig) {
        this.sysConfig = sysConfig;
        // Its ad slots are the ones AdConfig hands out (the reward ad before a free function).
        AdConfig.getInstance().setAdInfo(sysConfig != null && sysConfig.getAdConfig() != null ? sysConfig.getAdConfig().getAdList() : null);
    }

    /**
     * True when the reward ad before a free function is to be skipped: no ad settings, or ads
     * switched off on the server.
     */
    public boolean isCheckAdOpen() {
        AdConfigVo adConfig = sysConfig != null ? sysConfig.getAdConfig() : null;
        return adConfig == null || !adConfig.isAdActiveSwitch();
    }

    /** Signs out: forgets the token and all user data. */
    public void clear() {
        saveToken(null);
        userInfo = null;
        recharge = null;
        config = null;
        write(KEY_USER_INFO, null);
        write(KEY_RECHARGE, null);
        write(KEY_CONFIG, null);
    }

    /** Loads the profile; on success posts EventCenter(TYPE_USER_INFO). */
    public void refreshUserInfo() {
        RetrofitRequest.sendGetRequest("/info", null, new Subscriber<UserVo>() {
            @Override
            public void onResult(UserVo o) {
                userInfo = o;
                write(KEY_USER_INFO, o);
                EventBus.getDefault().post(new EventCenter(EventCenter.TYPE_USER_INFO));
            }
        });
    }

    /** Loads VIP state and points; on success posts EventCenter(TYPE_RECHARGE_VIP). */
    public void refreshRecharge() {
        RetrofitRequest.sendGetRequest("/recharge/info", null, new Subscriber<RechargeVo>() {
            @Override
            public void onResult(RechargeVo o) {
                recharge = o;
                write(KEY_RECHARGE, o);
                EventBus.getDefault().post(new EventCenter(EventCenter.TYPE_RECHARGE_VIP));
            }
        });
    }

    /** Loads the editor settings of this user. */
    public void getConfigInfo() {
        RetrofitRequest.sendGetRequest("/app/config", null, new Subscriber<ConfigVo>() {
            @Override
            public void onResult(ConfigVo o) {
                if (o != null) {
                    config = o;
                    write(KEY_CONFIG, o);
                }
            }
        });
    }
}
