/*
 * Round-trips text through UTF-8 and single-line Base64 (NO_WRAP, no line breaks); for example
 * "ab" encodes to "YWI=", and decode turns that back into "ab".
 */
package com.solnorix.utils;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * 设备ID文件内容的编码：UTF-8 文本与 Base64 互转，decode 还原 encode 写入的内容
 */
public final class TicketIdHelper {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private TicketIdHelper() {
    }

    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(UTF_8), Base64.NO_WRAP);
    }

    public static String decode(String text) {
        return new String(Base64.decode(text, Base64.NO_WRAP), UTF_8);
    }
}
