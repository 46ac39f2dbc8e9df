/*
 * Models a recognition result as nested holders. The outer bean wraps one TaskQueryDesc, which
 * carries the full text and a list of AIUtterances. Each utterance has its own text, start and
 * end, role number, speaker additions and split fields. UploadConvertBean embeds this type as its
 * result.
 */
package com.dranero.yyjj.ui.yone.kit.vo;

import java.util.List;

/**
 * Speech recognition result: the whole text and its utterances (times in ms).
 */
public class ResQueryConvertBean {
    /**
     * Stays null until set, so code that reads getResp().getText() must check for null first.
     */
    private TaskQueryDesc resp;

    public TaskQueryDesc getResp() {
        return resp;
    }

    public void setResp(TaskQueryDesc resp) {
        this.resp = resp;
    }

    public static class TaskQueryDesc {
        private String text;
        /**
         * Defaults to null rather than an empty list, so loops over it need a null check.
         */
        private List<AIUtterances> utterances;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public List<AIUtterances> getUtterances() {
            return utterances;
        }

        public void setUtterances(List<AIUtterances> utterances) {
            this.utterances = utterances;
        }

        public static class AIUtterances {
            private String text;
            /**
             * Unlike the camelCase fields around them, these two and their accessors
             * (getStart_time, getEnd_time) use snake_case, and callers must use those exact names.
             */
            private long start_time;
            private long end_time;
            /**
             * An uninterpreted int that reads 0 when the value is missing.
             */
            private int roleType;
            /**
             * Null when the utterance carries no additions, so reading the speaker needs a null
             * check on this field first.
             */
            private Additions additions;
            private String event;
            private int splitType;
            private String splitMark;

            public String getText() {
                return text;
            }

            public void setText(String text) {
                this.text = text;
            }

            public long getStart_time() {
                return start_time;
            }

            public void setStart_time(long start_time) {
                this.start_time = start_time;
            }

            public long getEnd_time() {
                return end_time;
            }

            public void setEnd_time(long end_time) {
                this.end_time = end_time;
            }

            public int getRoleType() {
                return roleType;
            }

            public void setRoleType(int roleType) {
                this.roleType = roleType;
            }

            public Additions getAdditions() {
                return additions;
            }

            public void setAdditions(Additions additions) {
                this.additions = additions;
            }

            public String getEvent() {
                return event;
            }

            public void setEvent(String event) {
                this.event = event;
            }

            public int getSplitType() {
                return splitType;
            }

            public void setSplitType(int splitType) {
                this.splitType = splitType;
            }

            public String getSplitMark() {
                return splitMark;
            }

            public void setSplitMark(String splitMark) {
                this.splitMark = splitMark;
            }
        }

        /**
         * Declared inside TaskQueryDesc, not inside AIUtterances, so it is written as
         * ResQueryConvertBean.TaskQueryDesc.Additions.
         */
        public static class Additions {
            private String speaker;

            public String getSpeaker() {
                return speaker;
            }

            public void setSpeaker(String speaker) {
                this.speaker = speaker;
            }
        }
    }
}
