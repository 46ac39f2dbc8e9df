package com.zentazo.edit_platform.tts;

import java.util.List;

/**
 * One gender's voices from GET /voice/actor/config: gender "woman" or another value (male).
 */
public class ResActor {

    public String gender;
    public List<Actor> actor;

    public static class Actor {
        /** Name shown to the user. */
        public String voice;
        /** Voice id of the speech service, e.g. "BV001_streaming". */
        public String streaming;
        /** Language tag, e.g. "zh-CN". */
        public String language;
        public List<Emotion> emotion;

        public static class Emotion {
            /** Emotion parameter sent to the speech service. */
            public String english;
            /** Label shown to the user. */
            public String chinese;
        }
    }
}
