/*
 * Holds the profile from GET /info. UserConfig caches it in memory and as JSON in the user store,
 * so the value read at startup is whatever the last successful load returned, and posts
 * TYPE_USER_INFO after each load. UserConfig.clear drops it on sign-out.
 */
package com.dranero.yyjj.config.vo;

/**
 * The logged-in user.
 */
public class UserVo {

    /**
     * A long, so a numeric id above the int range still parses intact.
     */
    private long id;
    /**
     * A string kept alongside the numeric id; nothing here ties the two together.
     */
    private String virtuallyId;
    private String nickname;
    private String headUrl;
    /**
     * These int fields read 0 when missing from the reply, so a missing value looks the same as a
     * 0 sent by the server.
     */
    private int ifBindingWx;
    private int isShowShare;
    private int roleType;
    private int levelNum;
    private int isMember;
    private String jumpUrl;
    private String useInvitation;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getVirtuallyId() {
        return virtuallyId;
    }

    public void setVirtuallyId(String virtuallyId) {
        this.virtuallyId = virtuallyId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public int getIfBindingWx() {
        return ifBindingWx;
    }

    public void setIfBindingWx(int ifBindingWx) {
        this.ifBindingWx = ifBindingWx;
    }

    public int getIsShowShare() {
        return isShowShare;
    }

    public void setIsShowShare(int isShowShare) {
        this.isShowShare = isShowShare;
    }

    public int getRoleType() {
        return roleType;
    }

    public void setRoleType(int roleType) {
        this.roleType = roleType;
    }

    public int getLevelNum() {
        return levelNum;
    }

    public void setLevelNum(int levelNum) {
        this.levelNum = levelNum;
    }

    public int getIsMember() {
        return isMember;
    }

    public void setIsMember(int isMember) {
        this.isMember = isMember;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public String getUseInvitation() {
        return useInvitation;
    }

    public void setUseInvitation(String useInvitation) {
        this.useInvitation = useInvitation;
    }
}
