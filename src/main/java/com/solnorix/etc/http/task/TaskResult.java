/*
 * Holds one request's outcome: a status, then either parsed data or a business ErrorCode, plus a
 * message set afterwards. The public constructors never set both data and an error code. getData
 * and getContent return the same field.
 */
package com.solnorix.etc.http.task;

/**
 * 同步请求的结果
 */
public class TaskResult<T> {

    /**
     * Same order as the host's WlqqTaskResult.Status: PluginHttpTask maps one to the other by
     * ordinal.
     */
    public enum Status {
        /**
         * Adding or moving a constant shifts every later ordinal, so both enums have to change
         * together.
         */
        OK, ERROR, UNKNOWN_ERROR, IO_ERROR, JSON_ERROR, TIMEOUT_ERROR, INTERNAL_ERROR, DNS_ERROR;

        /**
         * An ordinal out of range gives UNKNOWN_ERROR.
         */
        public static Status get(int ordinal) {
            // Example: get(3) gives IO_ERROR, while get(-1) or get(8) gives UNKNOWN_ERROR, because
            // there are eight constants, 0 to 7.
            Status[] values = values();
            return ordinal >= 0 && ordinal < values.length ? values[ordinal] : UNKNOWN_ERROR;
        }
    }

    private final Status status;
    private final T data;
    private final ErrorCode errorCode;
    /**
     * The only changeable field; it stays null until setMessage is called.
     */
    private String message;

    public TaskResult(Status status) {
        // Status only: the data and the error code stay null.
        this(status, null, null);
    }

    public TaskResult(Status status, T data) {
        this(status, data, null);
    }

    public TaskResult(Status status, ErrorCode errorCode) {
        this(status, null, errorCode);
    }

    private TaskResult(Status status, T data, ErrorCode errorCode) {
        this.status = status;
        this.data = data;
        this.errorCode = errorCode;
    }

    public Status getStatus() {
        return status;
    }

    public T getData() {
        return data;
    }

    public T getContent() {
        return data;
    }

    /**
     * The business error the server answered with, or null.
     */
    public ErrorCode getException() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
