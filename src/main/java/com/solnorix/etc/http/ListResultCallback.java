/*
 * Callback for list requests whose defaults do nothing. onSucceed, onStatus and onComplete forward
 * to onSuccess, onStatusError and onFinish, so those are the ones to override. onEmpty, onError
 * and onFailure stand alone and stay silent unless overridden.
 */
package com.solnorix.etc.http;

import com.solnorix.etc.http.task.ErrorCode;
import com.solnorix.etc.http.task.TaskResult;

/**
 * 列表请求回调：数据、空数据、业务错误、网络状态错误与结束。同一事件的两个名字互相转交。
 */
public interface ListResultCallback<T> {
    default void onSucceed(T data) {
        onSuccess(data);
    }

    default void onSuccess(T data) {
    }

    default void onEmpty() {
    }

    default void onError(ErrorCode errorCode) {
    }

    default void onStatus(TaskResult.Status status) {
        onStatusError(status);
    }

    default void onStatusError(TaskResult.Status status) {
    }

    default void onFailure() {
    }

    default void onComplete() {
        onFinish();
    }

    default void onFinish() {
    }
}
