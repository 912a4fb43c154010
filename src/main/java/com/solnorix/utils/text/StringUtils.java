/*
 * Null-safe string checks that build on each other: empty, then blank (empty once trimmed), then
 * hasValue, which also rejects the text "null" in any case, so " NULL " gives false.
 */
package com.solnorix.utils.text;

/**
 * 字符串判断工具
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    /**
     * Blank means null, empty or only whitespace.
     */
    public static boolean isBlank(CharSequence s) {
        // trim strips only characters up to U+0020, so a string of non-breaking spaces is not
        // blank.
        return s == null || s.toString().trim().length() == 0;
    }

    public static boolean isNotBlank(CharSequence s) {
        return !isBlank(s);
    }

    /**
     * Not blank and not the literal "null" that JSON bridges hand over for a missing value.
     */
    public static boolean hasValue(CharSequence s) {
        return isNotBlank(s) && !"null".equalsIgnoreCase(s.toString().trim());
    }

    public static boolean isTextValid(CharSequence s) {
        return hasValue(s);
    }

    public static boolean isUrl(CharSequence s) {
        if (isBlank(s)) {
            return false;
        }
        String text = s.toString().trim().toLowerCase();
        return text.startsWith("http://") || text.startsWith("https://");
    }
}
