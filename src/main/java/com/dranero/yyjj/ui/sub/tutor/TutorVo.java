/*
 * Holds the tutor response: an image URL and a WeChat id, which TutorActivity reads and shows.
 */
package com.dranero.yyjj.ui.sub.tutor;

public class TutorVo {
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
