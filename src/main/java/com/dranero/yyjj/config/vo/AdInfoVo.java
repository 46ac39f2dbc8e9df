package com.dranero.yyjj.config.vo;

/**
 * One ad slot: type (1 ZZQC, 2 SPPJ, 3 SDQC, 4 AC_POINT, 5 AC_VOICE) and its ad id.
 */
public class AdInfoVo {

    private int type;
    private String adId;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }
}
