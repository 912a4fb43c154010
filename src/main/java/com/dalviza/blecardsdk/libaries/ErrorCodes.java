/*
 * Holds the connect-failure code, -1, together with a message prefix for appended details.
 */
package com.dalviza.blecardsdk.libaries;

import android.util.Pair;

/**
 * 连接错误码（first）及描述前缀（second）
 */
public class ErrorCodes {
    public static final Pair<Integer, String> CONNECT_FAILED = new Pair<>(-1, "连接失败：");
}
