/*
 * Single-method callback that receives one configuration value of type T.
 */
package com.solnorix.etc.http;

/**
 * 配置值回调
 */
public interface ConfigCallback<T> {
    void onConfig(T value);
}
