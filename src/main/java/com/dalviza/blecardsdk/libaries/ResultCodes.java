/*
 * Fixed code and message pairs returned to callers. Every entry uses -1, so only the message or
 * the Pair instance tells them apart.
 */
package com.dalviza.blecardsdk.libaries;

import android.util.Pair;

/**
 * 接口结果码（first）及描述（second）
 */
public class ResultCodes {
    public static final Pair<Integer, String> tipWait = new Pair<>(-1, "请等待当前正在执行的业务完成");
    public static final Pair<Integer, String> NOT_INITIALIZED = new Pair<>(-1, "卡片服务未初始化");
    public static final Pair<Integer, String> NO_CARD_SERVICE = new Pair<>(-1, "卡片服务不存在");
    public static final Pair<Integer, String> SERVICE_UNAVAILABLE = new Pair<>(-1, "卡片服务不可用");
    public static final Pair<Integer, String> SEND_FAILED = new Pair<>(-1, "指令发送失败");
    public static final Pair<Integer, String> RESPONSE_ERROR = new Pair<>(-1, "指令返回错误");
    public static final Pair<Integer, String> CARD_ERROR = new Pair<>(-1, "卡片操作失败");
    public static final Pair<Integer, String> COMMAND_FAILED = new Pair<>(-1, "指令执行失败");
    public static final Pair<Integer, String> DATA_ERROR = new Pair<>(-1, "返回数据错误");
    public static final Pair<Integer, String> ENCRYPT_FAILED = new Pair<>(-1, "加密计算失败");
    /**
     * Ends with a colon, like ErrorCodes.CONNECT_FAILED, so a detail string is meant to follow.
     */
    public static final Pair<Integer, String> PARSE_FAILED = new Pair<>(-1, "数据解析失败：");
}
