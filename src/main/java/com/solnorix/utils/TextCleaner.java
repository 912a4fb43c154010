/*
 * Strips all whitespace from text, then three fixed two-character sequences, and returns "" for
 * null input.
 */
package com.solnorix.utils;

public final class TextCleaner {
    /**
     * 清洗文本
     * 1、去除空白字符
     * 2、去除部分特殊字符
     */
    public static String normalize(String src) {
        return src != null ? src.replaceAll("\\s*", "").replaceAll("\u0787\u0787", "").replaceAll("\u0793\u0787", "")
                .replaceAll("\u0633\u06cc", "") : "";
    }
}
