/*
 * Holds an effect configuration returned by an external API: a list of per-scene timing and
 * placement values plus one global block of frame trimming, transition and random-range settings.
 * Every nested type is a non-static inner class, so creating one needs an instance of its
 * enclosing class. Each toString nests its children's toString output.
 */
package com.zentazo.edit_platform.vo;

import java.util.List;

/**
 * 外部api调用是返回web特效配置集合
 */
public class ResYoneEffectCofig {

    /**
     * One entry per scene; it stays null until assigned, and toString then prints "null".
     */
    public List<EffectScene> scene;

    /**
     * One object holding the trimming, transition and random-range settings.
     */
    public EffectGlobalConfig  globleConfig;

    /**
     * Timing is kept in three forms: frame numbers, durations in seconds as long, and time
     * strings. Nothing in this class ties them together.
     */
    public class EffectScene {
        /**
         * 插图位置信息左右偏移
         */
        public float lrMove;

        /**
         * 字幕开始时长s
         */
        public long startDuration;

        /**
         * 字幕开始帧号
         */
        public int startFrame;

        /**
         * 字幕开始m时间
         */
        public String startTime;

        /**
         * 视频pts s
         */
        public float videoPts;

        /**
         * 视频序号
         */
        public int scnenNum;

        /**
         * 插图位置信息百分比
         */
        public float scale;

        /**
         * 视频结束帧号
         */
        public int  endFrame ;

        /**
         * 视频结束时间
         */
        public String  endTime ;

        /**
         * 插图位置信息上下偏移
         */
        public float udMove  ;
        /**
         * 视频结束m时间
         */
        public long  endDuration ;

        /**
         * 插图位置信息翻转
         */
        public float  flip  ;
        /**
         * Prints all twelve fields, but not in declaration order: startTime and endTime come after
         * endFrame.
         */
        @Override
        public String toString() {
            return "EffectScene{" +
                    "lrMove=" + lrMove +
                    ", startDuration=" + startDuration +
                    ", startFrame=" + startFrame +
                    ", videoPts=" + videoPts +
                    ", scnenNum=" + scnenNum +
                    ", scale=" + scale +
                    ", endFrame=" + endFrame +
                    ", startTime='" + startTime + '\'' +
                    ", endTime='" + endTime + '\'' +
                    ", endDuration=" + endDuration +
                    ", udMove=" + udMove +
                    ", flip=" + flip +
                    '}';
        }

    }


    /**
     * Groups minimum scene length, trimming, transition and random-range settings; only
     * videoMinDuration has package access.
     */
    public class EffectGlobalConfig {
        /**
         * 场景要求时长大于x秒
         */
        int videoMinDuration;

        /**
         * 场景头尾去帧s秒y帧
         */
        public  EffectRemoveFrame removeFrame;

        /**
         * 转场效果
         */
        public  EffectTransiion transition;

        /**
         * 随机数据设置
         */
        public  EffectRandomSet randomSet;

        /**
         * Trim amount given as whole seconds plus extra frames, both int.
         */
        public class EffectRemoveFrame {
            /**
             * 去帧秒
             */
            public int sceond;
            /**
             * 去帧数
             */
            public int frames;

            @Override
            public String toString() {
                return "EffectRemoveFrame{" +
                        "sceond=" + sceond +
                        ", frames=" + frames +
                        '}';
            }
        }

        /**
         * Transition split point as a fraction and overlap length in seconds, both float.
         */
        public class EffectTransiion {
            /**
             * z转场分割点比x
             */
            public float framePercent;
            /**
             * 转场占两端y 单位秒
             */
            public float coverDuration;

            @Override
            public String toString() {
                return "EffectTransiion{" +
                        "framePercent=" + framePercent +
                        ", coverDuration=" + coverDuration +
                        '}';
            }
        }

        /**
         * Every Min field is an int and every Max field a float, so a range such as -1 to 1 can
         * only start at a whole value like -1, 0 or 1.
         */
        public class EffectRandomSet {
            /**
             * 色调范围-1到1
             */
            public int colorToneMin;

            /**
             * 对比度范围 0--2
             */
            public int contrastMin;
            /**
             * 灯光范围-1到1
             */
            public float lightMax;
            /**
             * 对比度范围 0--2
             */
            public float contrastMax;

            /**
             * 色调范围-1到1
             */
            public float colorToneMax;
            /**
             * Light minimum, paired with lightMax, whose comment gives the -1 to 1 range.
             */
            public int lightMin;

            /**
             * 饱和度范围0--2
             */
            public float saturationMax;
            /**
             * 锐度范围0--4
             */
            public float sharpMax;

            /**
             * 饱和度范围0--2
             */
            public int saturationMin;
            /**
             * 锐度范围0--4
             */
            public int sharpMin;
            /**
             * 色温范围0--4000
             */
            public int colorTempMin;
            /**
             * 色温范围0--4000
             */
            public float colorTempMax;

            @Override
            public String toString() {
                return "EffectRandomSet{" +
                        "colorToneMin=" + colorToneMin +
                        ", contrastMin=" + contrastMin +
                        ", lightMax=" + lightMax +
                        ", contrastMax=" + contrastMax +
                        ", colorToneMax=" + colorToneMax +
                        ", lightMin=" + lightMin +
                        ", saturationMax=" + saturationMax +
                        ", sharpMax=" + sharpMax +
                        ", saturationMin=" + saturationMin +
                        ", sharpMin=" + sharpMin +
                        ", colorTempMin=" + colorTempMin +
                        ", colorTempMax=" + colorTempMax +
                        '}';
            }
        }

        /**
         * Includes the package-private videoMinDuration; nested objects print through their own
         * toString, or as "null" when unset.
         */
        @Override
        public String toString() {
            return "EffectGlobalConfig{" +
                    "videoMinDuration=" + videoMinDuration +
                    ", removeFrame=" + removeFrame +
                    ", transition=" + transition +
                    ", randomSet=" + randomSet +
                    '}';
        }
    }

    /**
     * The scene list prints through List.toString, which calls EffectScene.toString for each
     * element.
     */
    @Override
    public String toString() {
        return "ResYoneEffectCofig{" +
                "scene=" + scene +
                ", globleConfig=" + globleConfig +
                '}';
    }
}
