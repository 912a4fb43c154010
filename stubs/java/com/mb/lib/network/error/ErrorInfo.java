// Stand-in for the MB network library's ErrorInfo. Its error codes are the ordinals of the host's
// WlqqTaskResult.Status (the plug-in maps them with TaskResult.Status.get): a bad HTTP reply is
// INTERNAL_ERROR, a transport failure IO/TIMEOUT/DNS_ERROR, anything else UNKNOWN_ERROR.
package com.mb.lib.network.error;

import com.solnorix.host.client.http.wlqq.WlqqTaskResult;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class ErrorInfo {
    private final int errorCode;
    private final int errorType;
    private final String message;

    private ErrorInfo(WlqqTaskResult.Status status, int errorType, String message) {
        this.errorCode = status.ordinal();
        this.errorType = errorType;
        this.message = message;
    }

    public static ErrorInfo create(String rawResponse, int errorType) {
        return new ErrorInfo(WlqqTaskResult.Status.INTERNAL_ERROR, errorType, "服务器响应异常");
    }

    public static ErrorInfo create(int errorType) {
        return new ErrorInfo(WlqqTaskResult.Status.UNKNOWN_ERROR, errorType, "");
    }

    public static ErrorInfo create(Object request, Throwable t, int errorType) {
        WlqqTaskResult.Status status = t instanceof SocketTimeoutException ? WlqqTaskResult.Status.TIMEOUT_ERROR
                : t instanceof UnknownHostException ? WlqqTaskResult.Status.DNS_ERROR : WlqqTaskResult.Status.IO_ERROR;
        return new ErrorInfo(status, errorType, t == null ? "" : t.getMessage());
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getErrorType() {
        return errorType;
    }

    public String getMessage() {
        return message;
    }
}
