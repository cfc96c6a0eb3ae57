/*
 * A single null-safe test: true only for a length of one or more.
 */
package com.nordeza.gkwrong.utils;

public class StringUtils {

    public static boolean isNotEmpty(String text) {
        return text != null && text.length() > 0;
    }
}
