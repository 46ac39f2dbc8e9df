package com.veltatix.base.utils;

/**
 * Text helpers for caption word counts.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * Keeps only letters and digits: drops punctuation, symbols and white space, so the length is
     * the count of words that are read out. "" for null.
     */
    public static String formatOnlyTxt(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            int cp = text.codePointAt(i);
            if (Character.isLetterOrDigit(cp)) {
                sb.appendCodePoint(cp);
            }
            i += Character.charCount(cp);
        }
        return sb.toString();
    }
}
