/*
 * Holds the per-user editor settings. UserConfig fills it by parsing the JSON of GET /app/config,
 * stores it as JSON in the user store and reads it back at startup. The private fields are bound
 * by name through their getter and setter pairs, so a field without both is neither read from the
 * reply nor kept in the stored copy. Settings missing from the reply keep Java defaults: 0 for
 * numbers, and null for strings, lists and nested objects. SpeedConfig is a static nested class,
 * so the parser can create it without a ConfigVo instance.
 */
package com.dranero.yyjj.config.vo;

import java.util.List;

/**
 * Per-user editor settings from the server (points, limits, random ranges).
 */
public class ConfigVo {

    private String inviteJumpUrl;
    private String inviteImgUrl;
    /**
     * Null when the reply has no list, so callers must check it before iterating.
     */
    private List<FunctionDesc> descList;
    private int consumePoint;
    private int pointConsumeSecond;
    private int montagePointConsumeSecond;
    /**
     * Null when the reply has no speedConfig object, so callers must check it before reading its
     * ranges.
     */
    private SpeedConfig speedConfig;
    private int automaticSwitch;
    private int ifFirstAutomaticUser;
    private DialogRule dialogRule;
    private float videoScanLightRatio;
    private int hotNewsRepeatNum;
    private int hotNewsPoint;
    /**
     * These three are kept as raw strings; nothing here parses their content.
     */
    private String fullCaptionConfig;
    private String fragmentCaptionConfig;
    private String sceneGlobleConfig;
    /**
     * Integer rather than int, so a reply without it leaves null instead of 0 and the two cases
     * stay apart; unboxing it without a check throws.
     */
    private Integer flipMaxContinueNum;

    /**
     * Serialization also reads these getters when UserConfig writes the stored copy, so renaming
     * one changes the stored key, and an older copy then loses that value on read.
     */
    public String getInviteJumpUrl() {
        return inviteJumpUrl;
    }

    public void setInviteJumpUrl(String inviteJumpUrl) {
        this.inviteJumpUrl = inviteJumpUrl;
    }

    public String getInviteImgUrl() {
        return inviteImgUrl;
    }

    public void setInviteImgUrl(String inviteImgUrl) {
        this.inviteImgUrl = inviteImgUrl;
    }

    public List<FunctionDesc> getDescList() {
        return descList;
    }

    public void setDescList(List<FunctionDesc> descList) {
        this.descList = descList;
    }

    public int getConsumePoint() {
        return consumePoint;
    }

    public void setConsumePoint(int consumePoint) {
        this.consumePoint = consumePoint;
    }

    public int getPointConsumeSecond() {
        return pointConsumeSecond;
    }

    public void setPointConsumeSecond(int pointConsumeSecond) {
        this.pointConsumeSecond = pointConsumeSecond;
    }

    public int getMontagePointConsumeSecond() {
        return montagePointConsumeSecond;
    }

    public void setMontagePointConsumeSecond(int montagePointConsumeSecond) {
        this.montagePointConsumeSecond = montagePointConsumeSecond;
    }

    public SpeedConfig getSpeedConfig() {
        return speedConfig;
    }

    public void setSpeedConfig(SpeedConfig speedConfig) {
        this.speedConfig = speedConfig;
    }

    public int getAutomaticSwitch() {
        return automaticSwitch;
    }

    public void setAutomaticSwitch(int automaticSwitch) {
        this.automaticSwitch = automaticSwitch;
    }

    public int getIfFirstAutomaticUser() {
        return ifFirstAutomaticUser;
    }

    public void setIfFirstAutomaticUser(int ifFirstAutomaticUser) {
        this.ifFirstAutomaticUser = ifFirstAutomaticUser;
    }

    public DialogRule getDialogRule() {
        return dialogRule;
    }

    public void setDialogRule(DialogRule dialogRule) {
        this.dialogRule = dialogRule;
    }

    public float getVideoScanLightRatio() {
        return videoScanLightRatio;
    }

    public void setVideoScanLightRatio(float videoScanLightRatio) {
        this.videoScanLightRatio = videoScanLightRatio;
    }

    public int getHotNewsRepeatNum() {
        return hotNewsRepeatNum;
    }

    public void setHotNewsRepeatNum(int hotNewsRepeatNum) {
        this.hotNewsRepeatNum = hotNewsRepeatNum;
    }

    public int getHotNewsPoint() {
        return hotNewsPoint;
    }

    public void setHotNewsPoint(int hotNewsPoint) {
        this.hotNewsPoint = hotNewsPoint;
    }

    public String getFullCaptionConfig() {
        return fullCaptionConfig;
    }

    public void setFullCaptionConfig(String fullCaptionConfig) {
        this.fullCaptionConfig = fullCaptionConfig;
    }

    public String getFragmentCaptionConfig() {
        return fragmentCaptionConfig;
    }

    public void setFragmentCaptionConfig(String fragmentCaptionConfig) {
        this.fragmentCaptionConfig = fragmentCaptionConfig;
    }

    public String getSceneGlobleConfig() {
        return sceneGlobleConfig;
    }

    public void setSceneGlobleConfig(String sceneGlobleConfig) {
        this.sceneGlobleConfig = sceneGlobleConfig;
    }

    /**
     * May return null, unlike the int getters; check it before unboxing.
     */
    public Integer getFlipMaxContinueNum() {
        return flipMaxContinueNum;
    }

    public void setFlipMaxContinueNum(Integer flipMaxContinueNum) {
        this.flipMaxContinueNum = flipMaxContinueNum;
    }

    /** Random speed change: one change per timeInterval seconds, between minSpeed and maxSpeed. */
    public static class SpeedConfig {

        /**
         * Each key missing from the reply reads 0, and nothing here keeps minSpeed at or below
         * maxSpeed.
         */
        private int timeInterval;
        private float minSpeed;
        private float maxSpeed;

        public int getTimeInterval() {
            return timeInterval;
        }

        public void setTimeInterval(int timeInterval) {
            this.timeInterval = timeInterval;
        }

        public float getMinSpeed() {
            return minSpeed;
        }

        public void setMinSpeed(float minSpeed) {
            this.minSpeed = minSpeed;
        }

        public float getMaxSpeed() {
            return maxSpeed;
        }

        public void setMaxSpeed(float maxSpeed) {
            this.maxSpeed = maxSpeed;
        }
    }
}
