/*
 * Produces color palettes kept in one shared static list: either a fixed set of 21 colors or
 * randomly generated bright colors, plus darker companions. Random colors are drawn in HSL, spaced
 * apart by hue, checked for WCAG contrast against black, then converted to packed ARGB ints.
 * getGenerateColorPalette and getDarkenColor look up entries by index modulo list size, and they
 * return null until one of the generateColorPalette methods has filled the shared list.
 * clearColorList empties both lists so the next fill starts over.
 */
package com.veltatix.myvideo.util;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

public class ColorUtils {

    // 标准对比度阈值
    private static final double MIN_CONTRAST_RATIO = 7.0;

    // 最小hue差值，单位为度
    private static final double MIN_HUE_DIFFERENCE = 30.0;

    // 满足hue差值的最大尝试次数，超过后只检查对比度
    private static final int MAX_HUE_ATTEMPTS = 1000;

    /**
     * Shared by all callers; both generateColorPalette overloads add to it and return this same
     * list object.
     */
    private final static List<Integer> _colorList = new ArrayList<>();

    /**
     * Filled lazily on the first getDarkenColor call with 21 fixed colors, ordered to match the
     * fixed palette by position.
     */
    private final static List<Integer> _darkenColorList = new ArrayList<Integer>();

    /**
     * 获取生成的随机颜色，使用HSL生成完全随机的颜色
     *
     * @param existingHues 已经生成颜色HUE
     * @return 一个Android Integer Color
     */
    public static int getRandomBrightColor(Set<float[]> existingHues) {
        // Loops until a candidate hue is at least 30 degrees from every hue in existingHues and
        // also passes the black-contrast check. After MAX_HUE_ATTEMPTS tries the hue spacing is no
        // longer required. The accepted HSL triple is added to existingHues.
        int attempts = 0;
        while (true) {
            ThreadLocalRandom r = ThreadLocalRandom.current();
            // 使用HSL颜色模型生成随机颜色
            float hue = r.nextFloat() * 360;  // Angle in the color wheel
            float saturation = 0.7f + r.nextFloat() * 0.3f;  // 0.7-1.0 for bright colors
            float lightness = 0.5f + r.nextFloat() * 0.2f;   // 0.5-0.7 for bright colors

            // 检查新颜色的hue同现有颜色是否差异足够
            boolean tooSimilar = false;
            // attempts counts every pass, including passes that fail only the contrast check. Once
            // it exceeds MAX_HUE_ATTEMPTS, the short-circuit && skips areHuesTooSimilar, so only
            // contrast decides.
            attempts++;
            for (float[] existingColor : existingHues) {
                if (attempts <= MAX_HUE_ATTEMPTS && areHuesTooSimilar(existingColor[0], hue)) {
                    tooSimilar = true;
                    break;
                }
            }

            if (!tooSimilar) {
                // Example: hue 240, saturation 1.0 and lightness 0.5 convert to pure blue, with
                // luminance 0.0722. Its contrast against black is (0.0722 + 0.05) / 0.05 ≈ 2.44,
                // under 7.0, so the loop draws again.
                int color = hslToRgb(new float[]{hue, saturation, lightness});
                // 确保新颜色与黑色有足够的对比度
                if (hasSufficientContrast(color)) {
                    // HashSet compares arrays by identity, so each accepted triple is stored as a
                    // new entry even if its values repeat.
                    existingHues.add(new float[]{hue, saturation, lightness});
                    return hslToRgb(new float[]{hue, saturation, lightness});
                }
            }
        }
    }

    /**
     * 比较两个hue是否不在最小差值范围内
     * @return 相似返回true，否则不相似
     */
    private static boolean areHuesTooSimilar(float hue1, float hue2) {
        // The difference is taken directly, without wrapping at 360: hues 10 and 35 give 25, under
        // 30, so they count as similar; hues 350 and 5 give 345, so they do not.
        double hueDiff = Math.abs(hue1 - hue2);
        return hueDiff < MIN_HUE_DIFFERENCE;
    }

    /**
     * 确保颜色和黑色有足够的对比度
     */
    private static boolean hasSufficientContrast(int color) {
        // Black has luminance 0, so the ratio becomes (L + 0.05) / 0.05, and reaching 7.0 needs a
        // luminance L of at least 0.30.
        int blackColor = 0; // RGB值为0, 0, 0的黑色
        double contrast = getContrastRatio(blackColor, color);
        return contrast >= MIN_CONTRAST_RATIO;
    }

    /**
     * 根据WCAG标准计算逻辑
     */
    private static double getContrastRatio(int color1, int color2) {
        double l1 = getLuminance(color1);
        double l2 = getLuminance(color2);
        // Swapping puts the lighter luminance on top, so the ratio is at least 1.
        if (l1 < l2) {
            double temp = l1;
            l1 = l2;
            l2 = temp;
        }
        return (l1 + 0.05) / (l2 + 0.05);
    }

    /**
     * 计算颜色的亮度
     */
    private static double getLuminance(int color) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        double R = red / 255.0;
        double G = green / 255.0;
        double B = blue / 255.0;
        // Each channel is linearized from sRGB: small values are divided by 12.92 and others
        // raised to the 2.4 power. For example 255 gives 1.0, so white has luminance 1.0 and black
        // has 0.
        R = R <= 0.03928 ? R / 12.92 : Math.pow((R + 0.055) / 1.055, 2.4);
        G = G <= 0.03928 ? G / 12.92 : Math.pow((G + 0.055) / 1.055, 2.4);
        B = B <= 0.03928 ? B / 12.92 : Math.pow((B + 0.055) / 1.055, 2.4);
        return 0.2126 * R + 0.7152 * G + 0.0722 * B;
    }

    /**
     * HSL颜色模型到RGB颜色模型转换
     * @param hsl [0]:hue [1]:saturation [2]:lightness
     * @return Android Integer Color
     */
    private static int hslToRgb(float[] hsl) {
        float h = hsl[0];
        float s = hsl[1];
        float l = hsl[2];
        // c is the chroma, x the middle component and m the amount added to every channel to reach
        // the lightness. Example: hue 0, saturation 1 and lightness 0.5 give c = 1, x = 0 and m =
        // 0, so red is 1 and the result is opaque pure red.
        float c = (1 - Math.abs(2 * l - 1)) * s;
        float x = c * (1 - Math.abs((h / 60) % 2 - 1));
        float m = l - c / 2;
        float r = 0, g = 0, b = 0;
        // A hue below 0, or at 360 and above, leaves r, g and b at 0, so the result is the gray
        // level m.
        if (h < 0) {
            r = g = b = 0;
        } else if (h < 60) {
            r = c;
            g = x;
        } else if (h < 120) {
            r = x;
            g = c;
        } else if (h < 180) {
            g = c;
            b = x;
        } else if (h < 240) {
            g = x;
            b = c;
        } else if (h < 300) {
            r = x;
            b = c;
        } else if (h < 360) {
            r = c;
            b = x;
        }
        // Each channel is scaled to 0..255, rounded and packed as RGB, with alpha forced to 0xFF
        // in Android's ARGB int layout.
        return (Math.round(255 * (r + m)) << 16) | (Math.round(255 * (g + m)) << 8) | Math.round(255 * (b + m)) | 0xFF000000;
    }

    /**
     * 生成指定数量的颜色，不重复
     * @param count
     */
    public static List<Integer> generateColorPalette(int count) {
        // existingHues starts empty on each call, so hue spacing applies only among colors added
        // in this call, not to entries already in _colorList.
        Set<float[]> existingHues = new HashSet<>();
        // Only tops up the shared list: if it already holds count or more colors, nothing is
        // generated and the list is returned at its current length.
        while(_colorList.size() < count) {
            _colorList.add(getRandomBrightColor(existingHues));
        }

        return _colorList;
    }

    public static List<Integer> generateColorPalette() {
        // The fixed colors are added only when the list is empty; if random colors were generated
        // first, those are returned instead.
        if (_colorList.isEmpty()) {
            _colorList.add(Color.parseColor("#6B6882"));
            _colorList.add(Color.parseColor("#506FD9"));
            _colorList.add(Color.parseColor("#879D59"));
            _colorList.add(Color.parseColor("#7661CA"));
            _colorList.add(Color.parseColor("#E0D365"));
            _colorList.add(Color.parseColor("#3F9884"));
            _colorList.add(Color.parseColor("#C16883"));
            _colorList.add(Color.parseColor("#5655D6"));
            _colorList.add(Color.parseColor("#249050"));
            _colorList.add(Color.parseColor("#3EA1FF"));
            _colorList.add(Color.parseColor("#E763DC"));
            _colorList.add(Color.parseColor("#A57CFF"));
            _colorList.add(Color.parseColor("#CE9263"));
            _colorList.add(Color.parseColor("#88ADA6"));
            _colorList.add(Color.parseColor("#19B182"));
            _colorList.add(Color.parseColor("#C94964"));
            _colorList.add(Color.parseColor("#DFA347"));
            _colorList.add(Color.parseColor("#38BBB6"));
            _colorList.add(Color.parseColor("#A88462"));
            _colorList.add(Color.parseColor("#56004F"));
            _colorList.add(Color.parseColor("#14A639"));
        }
        return _colorList;
    }

    public static Integer getGenerateColorPalette(int index){
        if (_colorList.isEmpty()) {
            return null;
        }else {
           // index must be non-negative, since % keeps the sign of index. With 21 colors, index 23
           // reads entry 2.
           return _colorList.get(index % _colorList.size());
        }
    }
    /**
     * 获取同_colorList对应的暗色
     */
    public static Integer getDarkenColor(int index) {
        // Returns null whenever _colorList is empty, even though the dark list is filled
        // separately.
        if (_colorList.isEmpty()) {
            return null;
        }
        if (_darkenColorList.isEmpty()) {
            _darkenColorList.add(Color.parseColor("#292733"));
            _darkenColorList.add(Color.parseColor("#1E294D"));
            _darkenColorList.add(Color.parseColor("#222717"));
            _darkenColorList.add(Color.parseColor("#2C254A"));
            _darkenColorList.add(Color.parseColor("#6A6432"));
            _darkenColorList.add(Color.parseColor("#122B25"));
            _darkenColorList.add(Color.parseColor("#4C2A34"));
            _darkenColorList.add(Color.parseColor("#1F1E54"));
            _darkenColorList.add(Color.parseColor("#143823"));
            _darkenColorList.add(Color.parseColor("#0E3342"));
            _darkenColorList.add(Color.parseColor("#5B2957"));
            _darkenColorList.add(Color.parseColor("#533F80"));
            _darkenColorList.add(Color.parseColor("#443121"));
            _darkenColorList.add(Color.parseColor("#2D3937"));
            _darkenColorList.add(Color.parseColor("#0D4C38"));
            _darkenColorList.add(Color.parseColor("#4D1622"));
            _darkenColorList.add(Color.parseColor("#62471E"));
            _darkenColorList.add(Color.parseColor("#115B58"));
            _darkenColorList.add(Color.parseColor("#35291F"));
            _darkenColorList.add(Color.parseColor("#2C0028"));
            _darkenColorList.add(Color.parseColor("#043617"));
        }
        // Dark entries pair by position with the fixed palette, so index 23 reads dark entry 2,
        // which pairs with fixed color 2.
        return _darkenColorList.get(index % _darkenColorList.size());
    }

    public static int darkenColor(int color) {
        float[] hsl = rgbToHsl(color);
        // 调整亮度（降低 50%）
        hsl[2] = Math.max(hsl[2] * 0.5f, 0.0f);
        // 转换回 RGB
        return hslToRgb(hsl);
    }

    private static float[] rgbToHsl(int color) {
        // Alpha bits are dropped here, and hslToRgb sets full opacity, so the darkened color is
        // always opaque.
        int red = (color >> 16) & 0xFF;
        int green = (color >> 8) & 0xFF;
        int blue = color & 0xFF;

        float r = red / 255f;
        float g = green / 255f;
        float b = blue / 255f;

        float maxVal = Math.max(r, Math.max(g, b));
        float minVal = Math.min(r, Math.min(g, b));
        float diff = maxVal - minVal;

        float h = 0, s, l = (maxVal + minVal) / 2f;

        // diff == 0 means gray, where hue and saturation are set to 0; this branch also keeps the
        // divisions below from dividing by zero.
        if (diff == 0) {
            h = s = 0; // achromatic
        } else {
            s = diff / (1 - Math.abs(2 * l - 1));
            if (maxVal == r) {
                // Adding 6 when g < b moves negative results into range: magenta (1, 0, 1) gives
                // (-1 + 6) * 60 = 300 rather than -60.
                h = ((g - b) / diff + (g < b ? 6 : 0)) * 60;
            } else if (maxVal == g) {
                h = ((b - r) / diff + 2) * 60;
            } else {
                h = ((r - g) / diff + 4) * 60;
            }
        }

        return new float[]{h, s, l};
    }

    public static void clearColorList() {
        // Clearing both lists lets the next generateColorPalette call refill from scratch, and the
        // index lookups return null until then.
        _colorList.clear();
        _darkenColorList.clear();
    }
}
