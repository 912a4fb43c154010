/*
 * Classifies error strings by a marker such as "err_apdu" contained in them and maps each marker
 * to a server code. All three lookups scan the constants in declaration order and act on the first
 * marker found.
 */
package com.solnorix.etc.utils;

import android.text.TextUtils;

public enum  ReportErrorEnum {
    ERR_HTTP("161", "err_http", "充值-http"),
    ERR_CONNECT("162", "err_connect", "充值-设备连接"),
    ERR_APDU("163", "err_apdu", "充值-指令错误"),
    ERR_OTHER("164", "err_other", "充值-其他类型"),
    ERR_ORDER("165", "err_order", "订单列表-错误");

    public String serverParam;
    public String prefix;
    public String desc;

    ReportErrorEnum(String serverParam, String prefix, String desc) {
        this.serverParam = serverParam;
        this.prefix = prefix;
        this.desc = desc;
    }

    /**
     * 根据incription，判断其ERR的预定值，返回对应服务端值
     */
    public static String getParamByErr(String ins) {
        // Null, empty or unmarked text all map to ERR_OTHER's code "164".
        if (ins != null) {
            for (ReportErrorEnum ere : values()) {
                if (!TextUtils.isEmpty(ins) && ins.contains(ere.prefix)) {
                    return ere.serverParam;
                }
            }
        }
        return ReportErrorEnum.ERR_OTHER.serverParam;
    }

    /**
     * 移除前缀
     */
    public static String removePrefix(String ins) {
        for (ReportErrorEnum ere : values()) {
            if (!TextUtils.isEmpty(ins) && ins.contains(ere.prefix)) {
                // replaceAll reads the prefix as a regex, but no prefix holds metacharacters, so
                // it acts as a literal. Every occurrence is removed, e.g. "err_apdu6A82" becomes
                // "6A82".
                return ins.replaceAll(ere.prefix, "");
            }
        }
        // Unmarked, empty or null input is returned unchanged.
        return ins;
    }

    /**
     * 获取tip信息
     */
    public static ErrTipInfo getTipInfo(String source) {
        ErrTipInfo errTipInfo = new ErrTipInfo();
        for (ReportErrorEnum ere : values()) {
            if (!TextUtils.isEmpty(source) && source.contains(ere.prefix)) {
                // 找到错误前缀
                errTipInfo.errType = ere.prefix;
                // 移除前缀
                errTipInfo.errErr = source.replaceAll(ere.prefix, "");
            } else {
                continue;
            }
            // Only connection and instruction errors get a device-specific tip: "err_apdu6A82"
            // read over NFC yields errErr "6A82" and ERR_TIP_5's tip.
            if (ERR_CONNECT.prefix.equals(errTipInfo.errType)
                    || ERR_APDU.prefix.equals(errTipInfo.errType)) {
                // 设备连接及指令错误，返回特殊的提示语
                if (ReadCardWayHelper.isNfcReadWay()) {
                    // 是nfc
                    errTipInfo.userOperationTip = ErrorNfcTipEnum.getTipBySource(errTipInfo.errErr);
                } else {
                    // 是蓝牙
                    errTipInfo.userOperationTip = ErrorBlueTipEnum.getTipBySource(errTipInfo.errErr);
                }
            }
            // If no tip was found, the stripped text itself becomes the tip and errErr is cleared.
            if (TextUtils.isEmpty(errTipInfo.userOperationTip)) {
                errTipInfo.userOperationTip = errTipInfo.errErr;
                errTipInfo.errErr = "";
            }
            break;
        }
        // 处理错误的传值
        if (TextUtils.isEmpty(errTipInfo.userOperationTip)) {
            // Reached when no prefix matched or the prefix was the whole text; "err_http" alone
            // ends with the raw source as the tip.
            errTipInfo.userOperationTip = source;
        }
        return errTipInfo;
    }
}
