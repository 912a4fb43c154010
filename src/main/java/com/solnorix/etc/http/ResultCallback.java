/*
 * Overriding a middle link such as onFailure cuts the chain, so onFailed no longer runs; every end
 * of the chain does nothing by default.
 */
package com.solnorix.etc.http;

import com.solnorix.etc.http.task.ErrorCode;

/**
 * 请求结果回调。onSucceed/onSuccess 是同一个结果；onError/onFailure/onFailed 是同一个错误。
 */
public interface ResultCallback<T> {
    default void onSucceed(T data) {
        onSuccess(data);
    }

    default void onSuccess(T data) {
    }

    default void onError(ErrorCode errorCode) {
        onFailure(errorCode);
    }

    default void onFailure(ErrorCode errorCode) {
        onFailed(errorCode);
    }

    default void onFailed(ErrorCode errorCode) {
    }
}
