/*
 * Business error value made of a code and a changeable message. fromCode builds instances from
 * server replies and reuses the default text of the fixed codes. The private KNOWN array serves
 * only that lookup.
 */
package com.solnorix.etc.http.task;

import android.text.TextUtils;

/**
 * 服务端业务错误码。几个全局错误码有固定实例，其余按服务端返回的 code 构造。
 */
public class ErrorCode {

    public static final ErrorCode SESSION_EXPIRED = new ErrorCode("SESSION_EXPIRED", "登录已过期，请重新登录");
    public static final ErrorCode NOT_AUTHENTICATED = new ErrorCode("NOT_AUTHENTICATED", "请先登录");
    public static final ErrorCode AP_PERMISSION_SESSION_EXPIRED = new ErrorCode("AP_PERMISSION_SESSION_EXPIRED", "登录已过期，请重新登录");
    public static final ErrorCode INVALIDATE_SESSION = new ErrorCode("INVALIDATE_SESSION", "登录已失效，请重新登录");
    public static final ErrorCode SERVER_TOKEN_DECRYPT_FAILURE = new ErrorCode("SERVER_TOKEN_DECRYPT_FAILURE", "登录已失效，请重新登录");
    public static final ErrorCode NOT_AUTH = new ErrorCode("NOT_AUTH", "请先完成实名认证");
    public static final ErrorCode UNKNOWN_ERROR = new ErrorCode("UNKNOWN_ERROR", "未知错误");

    /**
     * A constant added without being listed here gets no default text from fromCode.
     */
    private static final ErrorCode[] KNOWN = {SESSION_EXPIRED, NOT_AUTHENTICATED, AP_PERMISSION_SESSION_EXPIRED,
            INVALIDATE_SESSION, SERVER_TOKEN_DECRYPT_FAILURE, NOT_AUTH, UNKNOWN_ERROR};

    private final String code;
    /**
     * Not final: calling setMessage on one of the static constants changes its text for every
     * caller that shares it.
     */
    private String message;

    public ErrorCode(String code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Always a new instance, so setting its message leaves the shared constants unchanged. A known
     * code keeps its own text when msg is empty.
     */
    public static ErrorCode fromCode(String code, String msg) {
        for (ErrorCode known : KNOWN) {
            // Example: fromCode("NOT_AUTH", "") gets NOT_AUTH's own default text, while
            // fromCode("NOT_AUTH", "x") keeps "x"; a null code matches nothing because every
            // constant has a non-null code.
            if (TextUtils.equals(known.code, code)) {
                return new ErrorCode(code, TextUtils.isEmpty(msg) ? known.message : msg);
            }
        }
        // An unknown code keeps msg exactly as given, even when it is null or empty.
        return new ErrorCode(code, msg);
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        // Example: SESSION_EXPIRED prints as its code, a colon, then its text; null parts print as
        // "null".
        return code + ":" + message;
    }
}
