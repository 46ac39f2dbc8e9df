package com.dranero.yyjj.config;

import com.dranero.yyjj.config.vo.AdConfigVo;

/**
 * App settings from GET /app/sys/config.
 */
public class SysConfig {

    /** 0: storage permission is asked for without an explanation first. */
    private int isOpen;
    private int isPrivacy;
    /** 0: registration has no invitation code field. */
    private int isInvitation;
    /** Invitation code the channel fills in (locked), or null. */
    private String invitation;
    private int freeVipDayNum;
    private AdConfigVo adConfig;

    public int getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(int isOpen) {
        this.isOpen = isOpen;
    }

    public int getIsPrivacy() {
        return isPrivacy;
    }

    public void setIsPrivacy(int isPrivacy) {
        this.isPrivacy = isPrivacy;
    }

    public int getIsInvitation() {
        return isInvitation;
    }

    public void setIsInvitation(int isInvitation) {
        this.isInvitation = isInvitation;
    }

    public String getInvitation() {
        return invitation;
    }

    public void setInvitation(String invitation) {
        this.invitation = invitation;
    }

    public int getFreeVipDayNum() {
        return freeVipDayNum;
    }

    public void setFreeVipDayNum(int freeVipDayNum) {
        this.freeVipDayNum = freeVipDayNum;
    }

    public AdConfigVo getAdConfig() {
        return adConfig;
    }

    public void setAdConfig(AdConfigVo adConfig) {
        this.adConfig = adConfig;
    }
}
