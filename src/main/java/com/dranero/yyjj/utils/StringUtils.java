package com.dranero.yyjj.utils;

public class StringUtils {

    /** Null, empty or blank. */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().isEmpty();
    }
}
