/*
 * Receives one loaded value; BaseLoader may call it twice per load.
 */
package com.solnorix.etc.module.home.loader;

/**
 * 加载结果回调
 *
 * @param <T> 数据类型
 */
public interface LoadCallback<T> {

    void onLoaded(T data);
}
