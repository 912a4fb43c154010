/*
 * Any link in the default chains can be overridden; overriding onError(ErrorCode) stops the chain,
 * so onFailure is then not reached.
 */
package com.solnorix.etc.http;

import com.solnorix.etc.http.task.ErrorCode;

/**
 * 请求结果回调。onSucceed/onSuccess 是同一个结果，onError 未处理时落到 onFailure。
 */
public interface HttpCallback<T> {
    default void onSucceed(T data) {
        onSuccess(data);
    }

    default void onSuccess(T data) {
    }

    default void onError(ErrorCode errorCode) {
        onError();
    }

    default void onError() {
        onFailure();
    }

    default void onFailure() {
    }
}
