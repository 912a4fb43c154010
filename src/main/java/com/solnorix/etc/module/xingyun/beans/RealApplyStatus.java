/*
 * Maps server status codes to statuses, each with a display text.
 */
package com.solnorix.etc.module.xingyun.beans;

/**
 * 发票申请的开票状态，code 为服务端返回的 realApplyStatus。
 */
public enum RealApplyStatus {
    NOT_PAID("0", "待支付"),
    ISSUING("1", "开票中"),
    ISSUE_DONE("2", "已开票"),
    ISSUE_FAILED("3", "开票失败");

    private final String code;
    private final String desc;

    RealApplyStatus(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    /** The status of a code, or null for a code this client does not know. */
    public static RealApplyStatus fromCode(String code) {
        // Compares each constant's non-null code against the argument, so a null argument matches
        // nothing and returns null. Callers must check the result before calling getDesc.
        for (RealApplyStatus status : values()) {
            if (status.code.equals(code)) {
                return status;
            }
        }
        return null;
    }
}
