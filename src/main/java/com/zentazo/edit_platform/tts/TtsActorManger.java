/*
 * Keeps a process-wide catalog of text-to-speech voices, split into a male list and a female list,
 * each paired with a list of display names in the same order. The constructor seeds both catalogs
 * with built-in voices and their emotion options. buildActor later replaces a gender's lists with
 * entries from response data. getActors and getActorStr return the live lists by sex code, so a
 * caller holding a reference sees any later replacement. The voice list and name list of one
 * gender are always filled and cleared together, so index i of one matches index i of the other.
 */
package com.zentazo.edit_platform.tts;

import java.util.ArrayList;
import java.util.List;

public class TtsActorManger {

    private static final String TAG = "TtsActorManger";

    /**
     * Voice objects per gender. The fourth TtsActor constructor argument is false for every entry
     * in this list and true for every entry in woMenActors.
     */
    private final List<TtsActor> menActors;//男主播
    private final List<TtsActor> woMenActors;//女主播
    /**
     * Display names of the voices, held at the same index as their TtsActor. Code that adds to or
     * clears one list must do the same to the matching list, or names and voices drift out of
     * position.
     */
    private final List<String> menActorsStr;//男主播
    private final List<String> woMenActorsStr;//女主播

    /**
     * Gender value from response data that selects the female lists in buildActor. Calling equals
     * on this constant means a null gender does not throw.
     */
    private final String women = "woman";
    private final String men = "man";

    /**
     * Volatile, so the unlocked read in getInstance sees a fully built manager and not one whose
     * lists another thread is still filling.
     */
    private static volatile TtsActorManger instance;

    /**
     * Sex codes for getActors and getActorStr. Only SEX_MEN is tested there, so SEX_WOMEN and any
     * other int select the female lists.
     */
    public static final int SEX_MEN = 0;
    public static final int SEX_WOMEN = 1;


    private TtsActorManger() {
        // These capacities are only sizing hints. The male list gets 11 defaults and simply grows
        // past 10.
        menActors = new ArrayList<>(10);
        woMenActors = new ArrayList<>(10);
        menActorsStr = new ArrayList<>(15);
        woMenActorsStr = new ArrayList<>(15);
        //先添加所有的女主播
        TtsActor actor = new TtsActor("通用女声", "BV001_streaming", "zh-CN", true);
        // Each emotion is a pair of an English key and a Chinese label, added in this order.
        actor.addActorEmotion(new TtsActor.ActorEmotion("", "通用"));
        actor.addActorEmotion(new TtsActor.ActorEmotion("customer_service", "客服"));
        actor.addActorEmotion(new TtsActor.ActorEmotion("happy", "开心"));
        actor.addActorEmotion(new TtsActor.ActorEmotion("sad", "悲伤"));
        actor.addActorEmotion(new TtsActor.ActorEmotion("angry", "生气"));
        actor.addActorEmotion(new TtsActor.ActorEmotion("scare", "害怕"));
        actor.addActorEmotion(new TtsActor.ActorEmotion("hate", "厌恶"));
        actor.addActorEmotion(new TtsActor.ActorEmotion("surprise", "惊讶"));
        actor.addActorEmotion(new TtsActor.ActorEmotion("assistant", "助手"));
        actor.addActorEmotion(new TtsActor.ActorEmotion("comfort", "安慰鼓励"));
        actor.addActorEmotion(new TtsActor.ActorEmotion("advertising", "广告"));
        actor.addActorEmotion(new TtsActor.ActorEmotion("storytelling", "讲故事"));
        // The order of adds here is the order in which callers of getActors receive the voices.
        woMenActors.add(actor);
        woMenActors.add(new TtsActor("活泼女声", "BV005_streaming", "zh-CN", true));
        woMenActors.add(new TtsActor("亲切女声", "BV007_streaming", "zh-CN", true));
        TtsActor ttsActor = new TtsActor("甜宠少御", "BV113_streaming", "zh-CN", true);
        ttsActor.addActorEmotion(new TtsActor.ActorEmotion("happy", "开心"));
        ttsActor.addActorEmotion(new TtsActor.ActorEmotion("sad", "悲伤"));
        ttsActor.addActorEmotion(new TtsActor.ActorEmotion("angry", "生气"));
        ttsActor.addActorEmotion(new TtsActor.ActorEmotion("scare", "害怕"));
        ttsActor.addActorEmotion(new TtsActor.ActorEmotion("hate", "厌恶"));
        ttsActor.addActorEmotion(new TtsActor.ActorEmotion("surprise", "惊讶"));
        ttsActor.addActorEmotion(new TtsActor.ActorEmotion("narrator", "旁白"));
        ttsActor.addActorEmotion(new TtsActor.ActorEmotion("novel_dialog", "平和"));
        woMenActors.add(ttsActor);

        ttsActor = new TtsActor("古风少御", "BV115_streaming", "zh-CN", true);
        ttsActor.addActorEmotion(new TtsActor.ActorEmotion("happy", "开心"));
        ttsActor.addActorEmotion(new TtsActor.ActorEmotion("sad", "悲伤"));
        ttsActor.addActorEmotion(new TtsActor.ActorEmotion("angry", "生气"));
        ttsActor.addActorEmotion(new TtsActor.ActorEmotion("scare", "害怕"));
        ttsActor.addActorEmotion(new TtsActor.ActorEmotion("hate", "厌恶"));
        ttsActor.addActorEmotion(new TtsActor.ActorEmotion("surprise", "惊讶"));
        ttsActor.addActorEmotion(new TtsActor.ActorEmotion("narrator", "旁白"));
        ttsActor.addActorEmotion(new TtsActor.ActorEmotion("novel_dialog", "平和"));
        woMenActors.add(ttsActor);

        ttsActor = new TtsActor("灿灿", "BV700_streaming", "zh-CN", true);
        ttsActor.addActorEmotion(new TtsActor.ActorEmotion("", "通用"));
        ttsActor.addActorEmotion(new TtsActor.ActorEmotion("sorry", "抱歉"));
        ttsActor.addActorEmotion(new TtsActor.ActorEmotion("pleased", "愉悦"));
        ttsActor.addActorEmotion(new TtsActor.ActorEmotion("happy", "开心"));
        ttsActor.addActorEmotion(new TtsActor.ActorEmotion("sad", "悲伤"));
        ttsActor.addActorEmotion(new TtsActor.ActorEmotion("angry", "愤怒"));
        ttsActor.addActorEmotion(new TtsActor.ActorEmotion("scare", "害怕"));
        ttsActor.addActorEmotion(new TtsActor.ActorEmotion("hate", "厌恶"));
        ttsActor.addActorEmotion(new TtsActor.ActorEmotion("surprise", "惊讶"));
        ttsActor.addActorEmotion(new TtsActor.ActorEmotion("comfort", "安慰鼓励"));
        ttsActor.addActorEmotion(new TtsActor.ActorEmotion("yoga", "瑜伽"));
        ttsActor.addActorEmotion(new TtsActor.ActorEmotion("storytelling", "讲故事"));
        ttsActor.addActorEmotion(new TtsActor.ActorEmotion("professional", "专业"));
        ttsActor.addActorEmotion(new TtsActor.ActorEmotion("tear", "哭腔"));
        ttsActor.addActorEmotion(new TtsActor.ActorEmotion("radio", "情感电台"));
        ttsActor.addActorEmotion(new TtsActor.ActorEmotion("serious", "严肃"));
        ttsActor.addActorEmotion(new TtsActor.ActorEmotion("annoyed", "嗔怪"));
        ttsActor.addActorEmotion(new TtsActor.ActorEmotion("customer_service", "客服"));
        ttsActor.addActorEmotion(new TtsActor.ActorEmotion("lovey-dovey", "撒娇"));
        ttsActor.addActorEmotion(new TtsActor.ActorEmotion("tsundere", "傲娇"));
        ttsActor.addActorEmotion(new TtsActor.ActorEmotion("conniving", "绿茶"));
        ttsActor.addActorEmotion(new TtsActor.ActorEmotion("charming", "娇媚"));
        woMenActors.add(ttsActor);
        woMenActors.add(new TtsActor("奶气萌娃", "BV051_streaming", "zh-CN", true));
        //添加所有的男主播
        menActors.add(new TtsActor("易青磁", "BV437_streaming", "zh-CN", false));
        menActors.add(new TtsActor("通用男声", "BV002_streaming", "zh-CN", false));
        ttsActor = new TtsActor("擎苍", "BV701_streaming", "zh-CN", false);
        ttsActor.addActorEmotion(new TtsActor.ActorEmotion("narrator_immersive", "旁白-沉浸"));
        ttsActor.addActorEmotion(new TtsActor.ActorEmotion("narrator", "旁白-舒缓"));
        ttsActor.addActorEmotion(new TtsActor.ActorEmotion("happy", "开心"));
        ttsActor.addActorEmotion(new TtsActor.ActorEmotion("sad", "悲伤"));
        ttsActor.addActorEmotion(new TtsActor.ActorEmotion("novel_dialog", "平和"));
        ttsActor.addActorEmotion(new TtsActor.ActorEmotion("angry", "生气"));
        ttsActor.addActorEmotion(new TtsActor.ActorEmotion("scare", "害怕"));
        ttsActor.addActorEmotion(new TtsActor.ActorEmotion("hate", "厌恶"));
        ttsActor.addActorEmotion(new TtsActor.ActorEmotion("surprise", "惊讶"));
        ttsActor.addActorEmotion(new TtsActor.ActorEmotion("tear", "哭腔"));
        menActors.add(ttsActor);
        ttsActor = new TtsActor("通用赘婿", "BV119_streaming", "zh-CN", false);
        ttsActor.addActorEmotion(new TtsActor.ActorEmotion("angry", "生气"));
        ttsActor.addActorEmotion(new TtsActor.ActorEmotion("scare", "害怕"));
        ttsActor.addActorEmotion(new TtsActor.ActorEmotion("hate", "厌恶"));
        ttsActor.addActorEmotion(new TtsActor.ActorEmotion("surprise", "惊讶"));
        ttsActor.addActorEmotion(new TtsActor.ActorEmotion("novel_dialog", "平和"));
        ttsActor.addActorEmotion(new TtsActor.ActorEmotion("narrator", "旁白"));
        ttsActor.addActorEmotion(new TtsActor.ActorEmotion("sad", "悲伤"));
        menActors.add(ttsActor);
        ttsActor = new TtsActor("阳光男声", "BV056_streaming", "zh-CN", false);
        ttsActor.addActorEmotion(new TtsActor.ActorEmotion("", "通用"));
        ttsActor.addActorEmotion(new TtsActor.ActorEmotion("sorry", "抱歉"));
        ttsActor.addActorEmotion(new TtsActor.ActorEmotion("pleased", "愉悦"));
        ttsActor.addActorEmotion(new TtsActor.ActorEmotion("chat", "自然对话"));
        ttsActor.addActorEmotion(new TtsActor.ActorEmotion("annoyed", "嗔怪"));
        ttsActor.addActorEmotion(new TtsActor.ActorEmotion("comfort", "安慰鼓励"));
        ttsActor.addActorEmotion(new TtsActor.ActorEmotion("storytelling", "讲故事"));
        menActors.add(ttsActor);
        ttsActor = new TtsActor("炀炀", "BV705_streaming", "zh-CN", false);
        ttsActor.addActorEmotion(new TtsActor.ActorEmotion("", "通用"));
        ttsActor.addActorEmotion(new TtsActor.ActorEmotion("sorry", "抱歉"));
        ttsActor.addActorEmotion(new TtsActor.ActorEmotion("pleased", "愉悦"));
        ttsActor.addActorEmotion(new TtsActor.ActorEmotion("chat", "自然对话"));
        ttsActor.addActorEmotion(new TtsActor.ActorEmotion("annoyed", "嗔怪"));
        ttsActor.addActorEmotion(new TtsActor.ActorEmotion("comfort", "安慰鼓励"));
        ttsActor.addActorEmotion(new TtsActor.ActorEmotion("storytelling", "讲故事"));
        menActors.add(ttsActor);
        menActors.add(new TtsActor("广西表哥", "BV213_streaming", "zh-CN", false));
        ttsActor = new TtsActor("儒雅青年", "BV102_streaming", "zh-CN", false);
        ttsActor.addActorEmotion(new TtsActor.ActorEmotion("happy", "开心"));
        ttsActor.addActorEmotion(new TtsActor.ActorEmotion("sad", "悲伤"));
        ttsActor.addActorEmotion(new TtsActor.ActorEmotion("angry", "生气"));
        ttsActor.addActorEmotion(new TtsActor.ActorEmotion("scare", "害怕"));
        ttsActor.addActorEmotion(new TtsActor.ActorEmotion("hate", "厌恶"));
        ttsActor.addActorEmotion(new TtsActor.ActorEmotion("surprise", "惊讶"));
        ttsActor.addActorEmotion(new TtsActor.ActorEmotion("narrator", "旁白"));
        ttsActor.addActorEmotion(new TtsActor.ActorEmotion("novel_dialog", "平和"));
        menActors.add(ttsActor);
        menActors.add(new TtsActor("重庆小伙", "BV019_streaming", "zh-CN", false));
        menActors.add(new TtsActor("温柔小哥", "BV033_streaming", "zh-CN", false));
        menActors.add(new TtsActor("东北老铁", "BV021_streaming", "zh-CN", false));

        //以下添加可用的女主播字符串
        woMenActorsStr.add("通用女声");
        woMenActorsStr.add("活泼女声");
        woMenActorsStr.add("亲切女声");
        woMenActorsStr.add("甜宠少御");
        woMenActorsStr.add("古风少御");
        woMenActorsStr.add("灿灿");
        woMenActorsStr.add("奶气萌娃");

        //以下添加可用的男主播字符串
        menActorsStr.add("易青磁");
        menActorsStr.add("通用男声");
        menActorsStr.add("擎苍");
        menActorsStr.add("通用赘婿");
        menActorsStr.add("阳光男声");
        menActorsStr.add("炀炀");
        menActorsStr.add("广西表哥");
        menActorsStr.add("儒雅青年");
        menActorsStr.add("重庆小伙");
        menActorsStr.add("温柔小哥");
        menActorsStr.add("东北老铁");
    }

    /**
     * Lazy singleton with double-checked locking. The unlocked check skips the lock once the
     * instance exists. The second check inside the lock stops two threads that both saw null from
     * building two managers.
     */
    public static TtsActorManger getInstance() {
        if (instance == null) {
            synchronized (TtsActorManger.class) {
                if (instance == null) {
                    instance = new TtsActorManger();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the internal list itself, so later changes by buildActor show up for every holder.
     * Example: getActors(SEX_MEN) gives the 11 built-in male voices until a buildActor call
     * replaces them.
     */
    public synchronized List<TtsActor> getActors(int sex) {
        if (sex == SEX_MEN) {
            return menActors;
        } else {
            return woMenActors;
        }
    }

    /**
     * Same selection as getActors, but for display names. The result lines up index by index with
     * getActors for the same code. For example, index 2 of the male names is 擎苍, and index 2 of
     * the male actors is the 擎苍 voice.
     */
    public synchronized List<String> getActorStr(int sex) {
        if (sex == SEX_MEN) {
            return menActorsStr;
        } else {
            return woMenActorsStr;
        }
    }

    /**
     * Replaces voices with those listed in data, one gender per entry; data is iterated directly,
     * so it must not be null. Entries are handled in order, and each replacement clears the whole
     * gender first. If two entries carry the same gender, only the later one's voices survive: a
     * "woman" entry with 3 voices followed by a "woman" entry with 2 leaves 2 female voices. A
     * gender with no matching entry keeps its current voices.
     */
    public void buildActor(List<ResActor> data) {
        for (ResActor resActor : data) {
            // Entries without a voice list are skipped and clear nothing. An entry with an empty
            // list still clears its gender, leaving it with no voices.
            if (resActor.actor != null) {
                // Only the exact value "woman" selects the female lists. "man", any other string
                // and a null gender all go to the male branch.
                if (women.equals(resActor.gender)) {
                    // Both lists of the gender are cleared together before refilling, which keeps
                    // names and voices aligned.
                    woMenActors.clear();
                    woMenActorsStr.clear();
                    for (ResActor.Actor actor : resActor.actor) {
                        // The voice name serves both as the TtsActor name and as the display
                        // string added below, so the two lists stay aligned entry by entry.
                        TtsActor ttsActor = new TtsActor(actor.voice, actor.streaming, actor.language, true);
                        // Emotions are copied in the order the response lists them.
                        for (ResActor.Actor.Emotion emotion : actor.emotion) {
                            ttsActor.addActorEmotion(new TtsActor.ActorEmotion(emotion.english, emotion.chinese));
                        }
                        woMenActors.add(ttsActor);
                        woMenActorsStr.add(actor.voice);
                    }
                } else {
                    // Mirrors the female branch, with the female flag passed as false.
                    menActors.clear();
                    menActorsStr.clear();
                    for (ResActor.Actor actor : resActor.actor) {
                        TtsActor ttsActor = new TtsActor(actor.voice, actor.streaming, actor.language, false);
                        for (ResActor.Actor.Emotion emotion : actor.emotion) {
                            ttsActor.addActorEmotion(new TtsActor.ActorEmotion(emotion.english, emotion.chinese));
                        }
                        menActors.add(ttsActor);
                        menActorsStr.add(actor.voice);
                    }
                }
            }
        }

    }
}
