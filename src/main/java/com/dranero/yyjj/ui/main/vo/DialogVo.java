/*
 * Holds the server's choice of home pop-up: a status that picks the dialog, two texts, an image
 * address, a link and a countdown. Fields the data leaves out stay at zero or null.
 */
package com.dranero.yyjj.ui.main.vo;

/**
 * Home pop-up decision: status (1-9) picks the dialog; countDown in seconds.
 */
public class DialogVo {

    /**
     * Stays 0 when the data leaves it out, which is outside the 1 to 9 range.
     */
    private int status;
    private String content;
    private String content2;
    /**
     * In seconds; 0 when the data leaves it out.
     */
    private int countDown;
    private String popupsImgUrl;
    private String jumpLink;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent2() {
        return content2;
    }

    public void setContent2(String content2) {
        this.content2 = content2;
    }

    public int getCountDown() {
        return countDown;
    }

    public void setCountDown(int countDown) {
        this.countDown = countDown;
    }

    public String getPopupsImgUrl() {
        return popupsImgUrl;
    }

    public void setPopupsImgUrl(String popupsImgUrl) {
        this.popupsImgUrl = popupsImgUrl;
    }

    public String getJumpLink() {
        return jumpLink;
    }

    public void setJumpLink(String jumpLink) {
        this.jumpLink = jumpLink;
    }
}
