/*
 * Plain data holder for the /app/sub response read by AdvisorActivity. It holds the current user's
 * own head URL and WeChat number, next to sub-prefixed fields that AdvisorActivity shows in its
 * tutor views.
 */
package com.dranero.yyjj.ui.sub.advisor;

public class AdvisorVo {

    /**
     * headUrl : string
     * name : string
     * subHeadUrl : string
     * subName : string
     * subWxNum : string
     * wxNum : string
     */

    private String headUrl;
    private String name;
    private String subHeadUrl;
    private String subName;
    /**
     * AdvisorActivity both displays this value and copies it when the contact button is tapped; an
     * empty value blocks the copy and the WeChat launch.
     */
    private String subWxNum;
    private String wxNum;

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubHeadUrl() {
        return subHeadUrl;
    }

    public void setSubHeadUrl(String subHeadUrl) {
        this.subHeadUrl = subHeadUrl;
    }

    public String getSubName() {
        return subName;
    }

    public void setSubName(String subName) {
        this.subName = subName;
    }

    public String getSubWxNum() {
        return subWxNum;
    }

    public void setSubWxNum(String subWxNum) {
        this.subWxNum = subWxNum;
    }

    public String getWxNum() {
        return wxNum;
    }

    public void setWxNum(String wxNum) {
        this.wxNum = wxNum;
    }
}
