/*
 * Describes one text-to-speech voice: name, short name, a locale string, a gender flag and its
 * emotions with one selected. The name-only constructor sets flag to -1, and the full constructor
 * sets flag to 0 with an empty emotion list. The first emotion added becomes the selection,
 * setSelectEmotion can change it by index, and getSelectEmotion falls back to a cached default.
 */
package com.zentazo.edit_platform.tts;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TtsActor {
    private String shortName;
    private String name;
    private boolean gender;
    private String locale;
    private Locale tempLocate;
    private List<ActorEmotion> emotions;
    private int flag;
    private ActorEmotion selectEmotion;

    //默认
    public TtsActor(String name) {
        // emotions stays null here, so only actors built by the other constructor can take
        // addActorEmotion or setSelectEmotion.
        flag = -1;
        this.name = name;
    }
    //自定义
    public TtsActor(String name, String shortName, String locale, boolean gender) {
        this.name = name;
        this.shortName = shortName;
        this.locale = locale;
        this.gender = gender;
        this.flag = 0;
        this.emotions = new ArrayList<>();
    }

    public int getFlag() {
        return flag;
    }

    public void addActorEmotion(ActorEmotion emotionParam) {
        // Only the first emotion added becomes the selection, and later additions leave it
        // unchanged.
        if (selectEmotion == null) {
            selectEmotion = emotionParam;
        }
        this.emotions.add(emotionParam);
    }

    public List<ActorEmotion> getEmotions() {
        return emotions;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public boolean getGender() {
        return gender;
    }

    public void setGender(boolean gender) {
        this.gender = gender;
    }

    public Locale getLocale() {
        if (tempLocate != null) {
            return tempLocate;
        }
        // The separator is "-" unless the string has "_" and no "-". So "en-US" with gender true
        // gives en, US and the variant Female, and "zh_CN" gives zh and CN. The string must split
        // into at least two parts.
        String split = locale.contains("-") || !locale.contains("_") ? "-" : "_";
        String[] localStr = locale.split(split);
        return new Locale(localStr[0], localStr[1], gender ? "Female" : "Male");
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setSelectEmotion(int selectEmotionIndex) {
        // An index at or beyond the list size is ignored. The index must not be negative.
        if (selectEmotionIndex < getEmotions().size()) {
            this.selectEmotion = getEmotions().get(selectEmotionIndex);
        }
    }

    public ActorEmotion getSelectEmotion() {
        if (selectEmotion == null) {
            // The default has an empty param and is created once and cached, until a later
            // setSelectEmotion replaces it.
            selectEmotion = new ActorEmotion("", "默认");
        }
        return selectEmotion;
    }

    public static class ActorEmotion {
        private String emotionParam;
        private String emotionName;

        public String getEmotionParam() {
            return emotionParam;
        }

        public String getEmotionName() {
            return emotionName;
        }

        public ActorEmotion(String param, String name) {
            this.emotionParam = param;
            this.emotionName = name;
        }
    }

    @Override
    public String toString() {
        return "TtsActor{" +
                "name='" + name + '\'' +
                ", shortName='" + shortName + '\'' +
                ", gender=" + gender +
                ", locale='" + locale + '\'' +
                ", tempLocate=" + tempLocate +
                ", emotions=" + emotions +
                ", flag=" + flag +
                ", selectEmotion=" + selectEmotion +
                '}';
    }
}
