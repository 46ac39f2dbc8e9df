/*
 * Holds ad configuration as plain getters and setters: switches for an activity and an activity
 * lab, the addresses of the lab, activity image and activity page, and a list of AdInfoVo entries.
 */
package com.dranero.yyjj.config.vo;

import java.util.List;

public class AdConfigVo {

    /**
     * Booleans stay false and strings stay null for any field that is never set.
     */
    private boolean adActiveSwitch; // 是否有活动
    private boolean adLabSwitch; // 是否有活动实验室
    private String  adLabUrl;    // 活动实验室网址
    private String  adActivityImgUrl; // 活动图片
    private String  adActivityUrl; // 活动网址

    /**
     * Returned exactly as stored, so it is null until setAdList is called.
     */
    private List<AdInfoVo> adList;

    public boolean isAdActiveSwitch() {
        return adActiveSwitch;
    }

    public void setAdActiveSwitch(boolean adActiveSwitch) {
        this.adActiveSwitch = adActiveSwitch;
    }

    public boolean isAdLabSwitch() {
        return adLabSwitch;
    }

    public void setAdLabSwitch(boolean adLabSwitch) {
        this.adLabSwitch = adLabSwitch;
    }

    public String getAdLabUrl() {
        return adLabUrl;
    }

    public void setAdLabUrl(String adLabUrl) {
        this.adLabUrl = adLabUrl;
    }

    public String getAdActivityImgUrl() {
        return adActivityImgUrl;
    }

    public void setAdActivityImgUrl(String adActivityImgUrl) {
        this.adActivityImgUrl = adActivityImgUrl;
    }

    public String getAdActivityUrl() {
        return adActivityUrl;
    }

    public void setAdActivityUrl(String adActivityUrl) {
        this.adActivityUrl = adActivityUrl;
    }

    public List<AdInfoVo> getAdList() {
        return adList;
    }

    public void setAdList(List<AdInfoVo> adList) {
        this.adList = adList;
    }
}
