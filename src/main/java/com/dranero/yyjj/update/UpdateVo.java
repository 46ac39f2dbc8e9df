/*
 * Plain holder for the server's version reply; UpdateManager reads it to decide whether, and how
 * firmly, to offer the update.
 */
package com.dranero.yyjj.update;

/**
 * Latest app version on the server; isForce 1 means the update cannot be skipped.
 */
public class UpdateVo {

    /**
     * Compared as a long against DeviceUtils.getCurrentVersionCode; 0 until set, so an unset value
     * never counts as newer.
     */
    private long versionCode;
    private String versionName;
    private String content;
    private String downloadUrl;
    /**
     * 0 until set, which UpdateManager treats as not forced.
     */
    private int isForce;

    public long getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(long versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public int getIsForce() {
        return isForce;
    }

    public void setIsForce(int isForce) {
        this.isForce = isForce;
    }
}
