/*
 * Nests narration in two levels: a list of ResNarrate spans, each with its own start and end and a
 * list of ResSentence entries holding text and timing. Every level is a plain mutable holder whose
 * lists start null.
 */
package com.dranero.yyjj.ui.yone.kit.vo;

import java.util.List;

/**
 * Narration made from the role config: narrate spans and their sentences (times in ms).
 */
public class ResRoleCaption {
    /**
     * Null until set, so iterate only after a null check.
     */
    private List<ResNarrate> narrateList;

    public List<ResNarrate> getNarrateList() {
        return narrateList;
    }

    public void setNarrateList(List<ResNarrate> narrateList) {
        this.narrateList = narrateList;
    }

    public static class ResNarrate {
        private long startTime;
        private long endTime;
        /**
         * Nothing in this class checks that the sentence times fall inside the span's start and
         * end.
         */
        private List<ResSentence> sentenceInfoList;

        public long getStartTime() {
            return startTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public List<ResSentence> getSentenceInfoList() {
            return sentenceInfoList;
        }

        public void setSentenceInfoList(List<ResSentence> sentenceInfoList) {
            this.sentenceInfoList = sentenceInfoList;
        }

        /**
         * Nested in ResNarrate, so it is written as ResRoleCaption.ResNarrate.ResSentence.
         */
        public static class ResSentence {
            private String sentence;
            private long startTime;
            private long endTime;

            public String getSentence() {
                return sentence;
            }

            public void setSentence(String sentence) {
                this.sentence = sentence;
            }

            public long getStartTime() {
                return startTime;
            }

            public void setStartTime(long startTime) {
                this.startTime = startTime;
            }

            public long getEndTime() {
                return endTime;
            }

            public void setEndTime(long endTime) {
                this.endTime = endTime;
            }
        }
    }
}
