/*
 * Holds a per-effect random-variation setting for five effects: flip, left-right move, up-down
 * move, scale and video timestamps. Each effect has its own inner class of the same shape, with an
 * origin and a comment rate plus an origin and a comment array of numbers. Every value is a boxed
 * Double, so an unset value stays null rather than 0. Unboxing a null value throws a
 * NullPointerException, so readers must check for null first.
 */
package com.dranero.yyjj.scene;

public class DifferenceConfig {
    /**
     * Each of these may be null until its setter runs; the getters do not create a default.
     */
    private Flip flip;
    private LrMove lrMove;
    private UdMove udMove;
    private Scale scale;
    private VideoPts videoPts;

    public Flip getFlip() {
        return flip;
    }

    public void setFlip(Flip flip) {
        this.flip = flip;
    }

    public LrMove getLrMove() {
        return lrMove;
    }

    public void setLrMove(LrMove lrMove) {
        this.lrMove = lrMove;
    }

    public UdMove getUdMove() {
        return udMove;
    }

    public void setUdMove(UdMove udMove) {
        this.udMove = udMove;
    }

    public Scale getScale() {
        return scale;
    }

    public void setScale(Scale scale) {
        this.scale = scale;
    }

    public VideoPts getVideoPts() {
        return videoPts;
    }

    public void setVideoPts(VideoPts videoPts) {
        this.videoPts = videoPts;
    }

    /**
     * A non-static inner class, so creating one with new needs an enclosing DifferenceConfig
     * instance. Its members have the same layout as the other four effect classes.
     */
    public class VideoPts {
        /**
         * 是否二次处理
         * 概率
         */
        private Double origin_rate;
        // 是否二次处理
        private Double comment_rate;

        /**
         * Field names keep their underscores, so anything that maps fields to keys by name uses
         * keys such as origin_randomNum.
         */
        private Double[] origin_randomNum;
        private Double[]    comment_randomNum;

        public Double getComment_rate() {
            return comment_rate;
        }

        public void setComment_rate(Double comment_rate) {
            this.comment_rate = comment_rate;
        }

        /**
         * Returns the stored array itself, not a copy, so a change made by the caller is seen here
         * too.
         */
        public Double[] getComment_randomNum() {
            return comment_randomNum;
        }

        /**
         * Stores the given array reference as is; null and arrays of any length are accepted.
         */
        public void setComment_randomNum(Double[] comment_randomNum) {
            this.comment_randomNum = comment_randomNum;
        }

        public Double getOrigin_rate() {
            return origin_rate;
        }

        public void setOrigin_rate(Double origin_rate) {
            this.origin_rate = origin_rate;
        }

        public Double[] getOrigin_randomNum() {
            return origin_randomNum;
        }

        public void setOrigin_randomNum(Double[] origin_randomNum) {
            this.origin_randomNum = origin_randomNum;
        }
    }

    /**
     * Same layout as VideoPts; the rate fields are probabilities. Passed to
     * RandomUtil.compareRate, a rate of 0.25 passes on about a quarter of calls.
     */
    public class Scale {
        /**
         * 是否二次处理
         * 概率
         */
        private Double origin_rate;
        // 是否二次处理
        private Double comment_rate;

        private Double[] origin_randomNum;
        private Double[]    comment_randomNum;

        public Double getComment_rate() {
            return comment_rate;
        }

        public void setComment_rate(Double comment_rate) {
            this.comment_rate = comment_rate;
        }

        public Double[] getComment_randomNum() {
            return comment_randomNum;
        }

        public void setComment_randomNum(Double[] comment_randomNum) {
            this.comment_randomNum = comment_randomNum;
        }

        public Double getOrigin_rate() {
            return origin_rate;
        }

        public void setOrigin_rate(Double origin_rate) {
            this.origin_rate = origin_rate;
        }

        public Double[] getOrigin_randomNum() {
            return origin_randomNum;
        }

        public void setOrigin_randomNum(Double[] origin_randomNum) {
            this.origin_randomNum = origin_randomNum;
        }
    }

    /**
     * Same layout as VideoPts; its arrays, like the others, are shared with the caller rather than
     * copied.
     */
    public class UdMove {
        /**
         * 是否二次处理
         * 概率
         */
        private Double origin_rate;
        // 是否二次处理
        private Double comment_rate;

        private Double[] origin_randomNum;
        private Double[]    comment_randomNum;

        public Double getComment_rate() {
            return comment_rate;
        }

        public void setComment_rate(Double comment_rate) {
            this.comment_rate = comment_rate;
        }

        public Double[] getComment_randomNum() {
            return comment_randomNum;
        }

        public void setComment_randomNum(Double[] comment_randomNum) {
            this.comment_randomNum = comment_randomNum;
        }

        public Double getOrigin_rate() {
            return origin_rate;
        }

        public void setOrigin_rate(Double origin_rate) {
            this.origin_rate = origin_rate;
        }

        public Double[] getOrigin_randomNum() {
            return origin_randomNum;
        }

        public void setOrigin_randomNum(Double[] origin_randomNum) {
            this.origin_randomNum = origin_randomNum;
        }
    }

    /**
     * Same layout as VideoPts; each field is null until set.
     */
    public class LrMove {
        /**
         * 是否二次处理
         * 概率
         */
        private Double origin_rate;
        // 是否二次处理
        private Double comment_rate;

        private Double[] origin_randomNum;
        private Double[]    comment_randomNum;

        public Double getComment_rate() {
            return comment_rate;
        }

        public void setComment_rate(Double comment_rate) {
            this.comment_rate = comment_rate;
        }

        public Double[] getComment_randomNum() {
            return comment_randomNum;
        }

        public void setComment_randomNum(Double[] comment_randomNum) {
            this.comment_randomNum = comment_randomNum;
        }

        public Double getOrigin_rate() {
            return origin_rate;
        }

        public void setOrigin_rate(Double origin_rate) {
            this.origin_rate = origin_rate;
        }

        public Double[] getOrigin_randomNum() {
            return origin_randomNum;
        }

        public void setOrigin_randomNum(Double[] origin_randomNum) {
            this.origin_randomNum = origin_randomNum;
        }
    }

    /**
     * Same layout as the other effect classes, except that comment_rate is public and can be read
     * or written without its accessor.
     */
    public class Flip {
        /**
         * 是否二次处理
         * 概率
         */
        private Double origin_rate;
        // 是否二次处理
        public Double comment_rate;
        // 随机翻转
        private Double[] origin_randomNum;
        /**
         * Like the other arrays here, this is not checked for length or order when set.
         */
        private Double[]    comment_randomNum;

        public Double getComment_rate() {
            return comment_rate;
        }

        public void setComment_rate(Double comment_rate) {
            this.comment_rate = comment_rate;
        }

        public Double[] getComment_randomNum() {
            return comment_randomNum;
        }

        public void setComment_randomNum(Double[] comment_randomNum) {
            this.comment_randomNum = comment_randomNum;
        }

        public Double getOrigin_rate() {
            return origin_rate;
        }

        public void setOrigin_rate(Double origin_rate) {
            this.origin_rate = origin_rate;
        }

        public Double[] getOrigin_randomNum() {
            return origin_randomNum;
        }

        public void setOrigin_randomNum(Double[] origin_randomNum) {
            this.origin_randomNum = origin_randomNum;
        }
    }
}
