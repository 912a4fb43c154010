/*
 * Translates raw NFC card error text into a tip for the user. Each constant pairs a user tip with
 * a substring to look for and a longer reason text. getTipBySource walks the constants in
 * declaration order and returns the tip of the first constant whose substring appears in the
 * input, or an empty string when none does.
 */
package com.solnorix.etc.utils;

import android.text.TextUtils;

/**
 * NFC读写卡错误与用户提示语的对应关系
 */
public enum ErrorNfcTipEnum {
    /**
     * Constants are checked top to bottom, so order decides overlaps: a text holding both "Attempt
     * to get length" and "接收数据超时" gets ERR_TIP_12's tip, because ERR_TIP_12 is declared first.
     */
    ERR_TIP_0("请将卡拿离手机，然后再次靠近手机NFC模块进行读卡",
            "数据长度错误", "0xFF, 数据长度错误"),
    ERR_TIP_1("请将卡拿离手机，然后再次靠近手机NFC模块进行读卡",
            "指令接收超时", "指令接收超时"),
    ERR_TIP_2("请将卡拿离手机，然后再次靠近手机NFC模块进行读卡",
            "Attempt to invoke",
            "Attempt to invoke virtual method 'int java.lang.String.length()' on a null object reference"),
    ERR_TIP_3("请将卡拿离手机，然后再次靠近手机NFC模块进行读卡",
            "Tag was lost", "Tag was lost"),
    ERR_TIP_4("读卡失败，请重新读卡(如多次不成功，请重启手机后重试)",
            "6901", "6901命令不接受(无效状态)"),
    ERR_TIP_5("读卡失败，请重新读卡(如多次不成功，请重启手机后重试)",
            "6A82", "6A82未找到文件"),
    ERR_TIP_6("卡片可能被锁定，请联系客服处理",
            "6983", "6983认证方法锁定或个人密码锁定"),
    ERR_TIP_9("读卡失败，请重新读卡(如多次不成功，请重启手机后重试)",
            "6A86", "6A86参数P1/P2 不正确"),
    ERR_TIP_10("写卡失败，请重试写卡",
            "nullnullfail4", "nullnullfail4"),
    ERR_TIP_11("读卡失败，请重新读卡(如多次不成功，请重启手机后重试)",
            "6982", "6982不满足安全状态"),
    ERR_TIP_12("读卡失败，请重新读卡(如多次不成功，请重启手机后重试)",
            "Attempt to get length", "Attempt to get length of null array"),
    ERR_TIP_14("请将卡拿离手机，然后再次靠近手机NFC模块进行读卡",
            "接收数据超时",
                "Attempt to get length of null array:接收数据超时data:nullfail4"),
    ERR_TIP_15("卡片可能被死锁，请联系客服处理",
            "9303", "9303卡片可能被死锁"),
    ERR_TIP_16("读卡失败，请重新读卡(如多次不成功，请重启手机后重试)",
            "6985", "6985使用条件不满足"),
    ERR_TIP_17("读卡失败，请重新读卡(如多次不成功，请重启手机后重试)",
            "6986", "6986不满足命令执行的条件（非当前EF）"),
    ERR_TIP_18("读卡失败，请重新读卡(如多次不成功，请重启手机后重试)",
            "6A88", "6A88找到引用数据"),

    ERR_TIP_100("请将卡拿离手机，然后再次靠近手机NFC模块进行读卡",
            "F90", "F90");



    public String userTip;
    public String sourceErr;
    public String reason;

    ErrorNfcTipEnum(String userTip, String sourceErr, String reason) {
        this.userTip = userTip;
        this.sourceErr = sourceErr;
        this.reason = reason;
    }

    /**
     * 解析特殊的错误日志
     */
    public static String getTipBySource(String oriTip) {
        if (oriTip != null && !TextUtils.isEmpty(oriTip)) {
            for (ErrorNfcTipEnum ente: values()) {
                // The length test never changes the outcome; contains alone decides the match.
                if (oriTip.length() >= ente.sourceErr.length()
                        && oriTip.contains(ente.sourceErr)) {
                    return ente.userTip;
                }
            }
        }
        // An empty result means no match; ReportErrorEnum.getTipInfo tests for it and falls back
        // to the raw error text.
        return "";
    }
}
