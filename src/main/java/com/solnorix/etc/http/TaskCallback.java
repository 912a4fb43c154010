/*
 * Single-method callback that receives only a successful task result.
 */
package com.solnorix.etc.http;

/**
 * 任务成功回调
 */
public interface TaskCallback<T> {
    void onSucceed(T result);
}
