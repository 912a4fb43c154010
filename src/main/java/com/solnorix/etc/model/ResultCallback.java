/*
 * Callback pair used by the model-layer requests: one success call with typed data, or one failure
 * call with an ErrorCode.
 */
package com.solnorix.etc.model;

import com.solnorix.etc.http.task.ErrorCode;

/**
 * 模型层请求的结果回调
 *
 * @param <T> 成功时的数据类型
 */
public interface ResultCallback<T> {

    void onSuccess(T result);

    void onFailure(ErrorCode errorCode);
}
