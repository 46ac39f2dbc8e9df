package com.dranero.yyjj.guide;

/**
 * The tutor shown at the end of the guide: QR image and WeChat id.
 */
public class GuideVo {

    private String imgUrl;
    private String wx;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getWx() {
        return wx;
    }

    public void setWx(String wx) {
        this.wx = wx;
    }
}
