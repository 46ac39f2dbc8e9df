package com.veltatix.engine.util;

/**
 * Color conversions between Android ints, "#AARRGGBB" strings and engine RGBA floats (0..1).
 */
public class ColorUtil {

    public static String intColorToHexString(int color) {
        return String.format("#%08X", color);
    }

    /**
     * "#RRGGBB" or "#AARRGGBB" to {r, g, b, a}; null when the text is no color.
     */
    public static float[] stringColorToColor(String color) {
        if (color == null) {
            return null;
        }
        String hex = color.startsWith("#") ? color.substring(1) : color;
        long value;
        try {
            value = Long.parseLong(hex, 16);
        } catch (NumberFormatException e) {
            return null;
        }
        int a;
        if (hex.length() == 6) {
            a = 0xFF;
        } else if (hex.length() == 8) {
            a = (int) ((value >> 24) & 0xFF);
        } else {
            return null;
        }
        int r = (int) ((value >> 16) & 0xFF);
        int g = (int) ((value >> 8) & 0xFF);
        int b = (int) (value & 0xFF);
        return new float[]{r / 255f, g / 255f, b / 255f, a / 255f};
    }
}
