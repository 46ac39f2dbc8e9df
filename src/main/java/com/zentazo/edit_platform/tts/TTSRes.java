package com.zentazo.edit_platform.tts;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.veltatix.base.utils.StringUtils;
import com.veltatix.base.utils.YOneLogger;
import com.zentazo.edit_platform.YOneTransferCore;

import java.util.List;

/**
 * Extra data that the speech service returns with a synthesis: the front-end analysis with the
 * time of each spoken word.
 */
public class TTSRes {

    /**
     * The extra JSON of one request; its "frontend" is itself a JSON text.
     */
    public static class InnerTTSExtra {
        @SerializedName("frontend")
        public String frontend;

        /**
         * The parsed front end, null when there is none or it cannot be read.
         */
        public InnerTTSFrontEnd getRealFrontend() {
            if (TextUtils.isEmpty(frontend)) {
                return null;
            }
            try {
                return new Gson().fromJson(frontend, InnerTTSFrontEnd.class);
            } catch (JsonSyntaxException e) {
                YOneLogger.e("TTSRes", "frontend: " + e);
                return null;
            }
        }
    }

    public static class InnerTTSFrontEnd {
        @SerializedName("words")
        public List<InnerTTSWord> words;

        /**
         * Joins the words into phrases that end at punctuation and adds each phrase to the text
         * with its start and end (ms).
         */
        public void combineLogicWords(YOneTransferCore.YOneSliceSign.YOneAIText aiText) {
            if (aiText == null || words == null || words.isEmpty()) {
                return;
            }
            StringBuilder phrase = new StringBuilder();
            double start = -1;
            double end = 0;
            for (InnerTTSWord word : words) {
                if (word == null || word.word == null) {
                    continue;
                }
                if (start < 0) {
                    start = word.startTime;
                }
                phrase.append(word.word);
                end = Math.max(end, word.endTime);
                boolean endsPhrase = StringUtils.formatOnlyTxt(word.word).length() < word.word.length();
                if (endsPhrase) {
                    aiText.addSpeakText(phrase.toString(), Math.round(start * 1000), Math.round(end * 1000));
                    phrase.setLength(0);
                    start = -1;
                }
            }
            if (phrase.length() > 0) {
                aiText.addSpeakText(phrase.toString(), Math.round(start * 1000), Math.round(end * 1000));
            }
        }
    }

    /** One word with its time in seconds. */
    public static class InnerTTSWord {
        @SerializedName("word")
        public String word;
        @SerializedName("start_time")
        public double startTime;
        @SerializedName("end_time")
        public double endTime;
    }
}
