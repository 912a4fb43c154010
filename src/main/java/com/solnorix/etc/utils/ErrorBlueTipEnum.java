/*
 * Turns raw error messages from the card-reader and Bluetooth layer into user-facing tips. Each
 * constant holds the tip, a substring to look for in the raw message, and a reason text.
 * getTipBySource returns the tip of the first constant, in declaration order, whose substring
 * occurs in the message, and an empty string when none does. Because of this, order decides the
 * result whenever several substrings match.
 */
package com.solnorix.etc.utils;

import android.text.TextUtils;

public enum ErrorBlueTipEnum {

    /**
     * Arguments are the user tip, the substring to match, and the reason text; the lookup reads
     * only the first two.
     */
    ERR_TIP_0("请打开充值宝，指示灯点亮状态，重新连接充值宝(如多次不成功，请给充值宝充电，并重启手机后重试)", "搜索不到任何充值宝设备", "设备未开启，电量低，手机兼容性等"),
    ERR_TIP_1("充值宝电量低，请连接数据线充电后再充值","充值宝电量低，请连接数据线充电后再充值","金溢充值宝电量不足"),
    ERR_TIP_2("读卡失败，请检查ETC卡片芯片一端是否插入卡槽内，然后重试(如多次不成功，请给充值宝充电，并重启手机后重试)", "response:=apdu", "response:=apdu:00A40000021001=code:241=msg:未定义=data:新国密圈存设备"),
    ERR_TIP_3("卡片读取异常，请关闭充值宝重新打开，连接成功后读卡(如多次不成功，请给充值宝充电，并重启手机后重试)", "数据长度错误", "0xFF, 数据长度错误"),
    ERR_TIP_4("请打开充值宝，指示灯点亮状态，重新连接充值宝(如多次不成功，请给充值宝充电，并重启手机后重试)", "连接充值宝失败", "-1:连接失败"),
    ERR_TIP_5("卡片读取异常，请关闭充值宝重新打开，连接成功后读卡(如多次不成功，请给充值宝充电，并重启手机后重试)", "COS回应包状态错误，错误码为", "COS回应包状态错误，错误码为：0xFEFE65278"),
    ERR_TIP_6("读卡失败，请检查ETC卡片是否紧贴充值宝，然后重试(如多次不成功，请给充值宝充电，并重启手机后重试)", "指令接收超时", "指令接收超时"),
    ERR_TIP_7("卡片读取异常，请关闭充值宝重新打开，连接成功后读卡(如多次不成功，请给充值宝充电，并重启手机后重试)", "指令返回:null(adpu=", "指令返回:null(adpu=00A40000021001)，请重新写卡"),
    ERR_TIP_8("读卡失败，请检查ETC卡片是否紧贴充值宝，然后重试(如多次不成功，请给充值宝充电，并重启手机后重试)", "PROG_APDU_B10", "(PROG_APDU_B10_BLE_STATUS ERROR)80008PROG_APDU_B10_BLE_STATUS ERROR80008null万集充值宝"),
    ERR_TIP_9("读卡失败，请重新读卡(如多次不成功，请重启手机后重试)", "Attempt to invoke virtual method", "Attempt to invoke virtual method 'int java.lang.String.length()' on a null object reference"),
    ERR_TIP_10("请打开充值宝，指示灯点亮状态，重新连接充值宝(如多次不成功，请给充值宝充电，并重启手机后重试)", "蓝牙未连接", "蓝牙未连接65542"),
    ERR_TIP_11("卡片可能被死锁，请联系客服处理", "9303", "9303卡片可能被死锁"),
    ERR_TIP_12("读卡失败，请重新读卡(如多次不成功，请重启手机后重试)", "6901", "6901命令不接受(无效状态)"),
    ERR_TIP_13("读卡失败，请检查ETC卡片是否紧贴充值宝，然后重试(如多次不成功，请给充值宝充电，并重启手机后重试)", "JULI-cardReset code", "JULI-cardReset code:1002卡复位失败,status =01,content = 01"),
    ERR_TIP_14("卡片读取异常，请关闭充值宝重新打开，连接成功后读卡(如多次不成功，请给充值宝充电，并重启手机后重试)", "1.1卡片指令失败", "1.1卡片指令失败,指令【1.1卡片指令】3次请求均无响应！！！"),
    ERR_TIP_15("读卡失败，请重新读卡(如多次不成功，请重启手机后重试)", "6A82", "6A82未找到文件"),

    ERR_TIP_16("卡片可能被锁定，请联系客服处理", "6983", "6983认证方法锁定或个人密码锁定"),

    ERR_TIP_17("读卡失败，请重新读卡(如多次不成功，请重启手机后重试)", "设备忙", "设备忙"),
    ERR_TIP_18("读卡失败，请重新读卡(如多次不成功，请重启手机后重试)", "6A86", "6A86参数P1/P2 不正确"),

    ERR_TIP_20("写卡失败，请重新读卡", "nullnullfail4", "nullnullfail4"),

    ERR_TIP_21("读卡失败，请重新读卡(如多次不成功，请重启手机后重试)", "6982", "6982不满足安全状态"),
    /**
     * Declared before ERR_TIP_24, so a message like ERR_TIP_24's reason, which contains "Attempt
     * to get length", resolves to this tip instead of ERR_TIP_24's.
     */
    ERR_TIP_22("读卡失败，请重新读卡(如多次不成功，请重启手机后重试)", "Attempt to get length", "Attempt to get length of null array"),

    ERR_TIP_23("读卡失败，请检查ETC卡片是否紧贴充值宝，然后重试(如多次不成功，请给充值宝充电，并重启手机后重试)", "接口请求超时，请检查设备连接状态", "接口请求超时，请检查设备连接状态..."),
    /**
     * This entry is reached only for messages containing "接收数据超时" that matched no earlier
     * substring.
     */
    ERR_TIP_24("读卡失败，请检查ETC卡片是否紧贴充值宝，然后重试(如多次不成功，请给充值宝充电，并重启手机后重试)", "接收数据超时", "Attempt to get length of null array新国密认证码获取失败:接收数据超时data:nullfail4"),
    ERR_TIP_25("读卡失败，请将ETC卡片芯片一端插入充值宝卡槽内，然后重试(如多次不成功，请给充值宝充电，并重启手机后重试)", "无法读取卡片,请检查ETC卡片是否插入充值宝插槽", "无法读取卡片,请检查ETC卡片是否插入充值宝插槽"),
    ERR_TIP_26("读卡失败，请重新读卡(如多次不成功，请重启手机后重试)", "6985", "6985使用条件不满足"),
    ERR_TIP_27("读卡失败，请重新读卡(如多次不成功，请重启手机后重试)", "6986", "6986不满足命令执行的条件（非当前EF）"),

    /**
     * Because it comes last, a message containing "258" maps here only when no earlier constant's
     * substring matched.
     */
    ERR_TIP_100("读卡失败，请重新读卡(如多次不成功，请重启手机后重试)", "258", "258"),
    ;
    /**
     * 对用户提示文字
     * */
    public String userTip;

    /**
     * 返回的错误内容
     * */
    public String sourceErr;

    /**
     * 错误原因
     * */
    public String reason;


    ErrorBlueTipEnum(String userTip, String sourceErr, String reason) {
        this.userTip = userTip;
        this.sourceErr = sourceErr;
        this.reason = reason;
    }

    /**
     * 原始异常信息中包含某项的sourceErr时，返回该项对用户的提示文字，无匹配时返回空串
     * @param source，下层返回的原始异常msg
     * */
    public static String getTipBySource(String source){
        // Null or empty input skips the scan and falls through to the empty string.
        if (source != null && !TextUtils.isEmpty(source)){
            for (ErrorBlueTipEnum errorEnum :ErrorBlueTipEnum.values()){
                // Matching is a plain case-sensitive substring test, and the first hit ends the
                // loop.
                if ((source.length() >= errorEnum.sourceErr.length()) && source.contains(errorEnum.sourceErr)){
                    return errorEnum.userTip;
                }
            }
        }
        // Callers must treat "" as "no known tip", not as a tip to display.
        return "";
    }
}
