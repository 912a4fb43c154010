/*
 * Lenient parsing: surrounding whitespace is trimmed, and anything Integer or Long parsing rejects
 * yields the default instead of an exception.
 */
package com.solnorix.utils.convert.number;

/**
 * 数字解析：空串或格式错误时返回默认值（未给默认值时为 0）
 */
public final class NumberParser {

    private NumberParser() {
    }

    public static int parseInt(String text, int defValue) {
        // Null text throws inside the try and is caught too. " 42 " gives 42, while "2147483648"
        // overflows int and gives defValue.
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return defValue;
        }
    }

    public static int parseInt(String text) {
        return parseInt(text, 0);
    }

    public static int parseIntOrDefault(String text, int defValue) {
        return parseInt(text, defValue);
    }

    public static long parseLong(String text, long defValue) {
        try {
            return Long.parseLong(text.trim());
        } catch (Exception e) {
            return defValue;
        }
    }

    public static long toLong(String text) {
        return parseLong(text, 0L);
    }
}
