/*
 * Checks for null or zero length; a string of spaces counts as not empty.
 */
package com.torvovio.mixin.util;

public class TextUtil {
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
