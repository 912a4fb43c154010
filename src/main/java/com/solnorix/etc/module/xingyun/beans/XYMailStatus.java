/*
 * Maps server mail codes to statuses, each with a display text.
 */
package com.solnorix.etc.module.xingyun.beans;

/**
 * 纸质发票的邮寄状态，code 为服务端返回的 postageApplyStatus。
 */
public enum XYMailStatus {
    NOT_APPLY("0", "未申请邮寄"),
    WAIT_MAIL("1", "待邮寄"),
    MAIL_FINISH("2", "已邮寄");

    private final String code;
    private final String desc;

    XYMailStatus(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    /** The status of a code; a missing or unknown code means no mail was asked for. */
    public static XYMailStatus fromCode(String code) {
        // Unlike RealApplyStatus.fromCode this never returns null, so getDesc can be called on the
        // result without a check.
        for (XYMailStatus status : values()) {
            if (status.code.equals(code)) {
                return status;
            }
        }
        return NOT_APPLY;
    }
}
