/*
 * Callback in which success must be implemented and business errors are ignored by default.
 */
package com.solnorix.etc.http;

import com.solnorix.etc.http.task.ErrorCode;

/**
 * 请求结果回调
 */
public interface ResponseCallback<T> {
    void onSucceed(T data);

    default void onError(ErrorCode errorCode) {
    }
}
