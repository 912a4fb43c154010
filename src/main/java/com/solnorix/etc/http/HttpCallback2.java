package com.solnorix.etc.http;

/**
 * 只关心成功数据与失败的回调
 */
public interface HttpCallback2<T> {
    void onSuccess(T data);

    default void onError() {
    }
}
