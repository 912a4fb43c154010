package com.solnorix.etc.module.home.callback;

/**
 * 首页数据加载回调
 *
 * @param <T> 数据类型
 */
public interface LoadCallback<T> extends com.solnorix.etc.module.home.loader.LoadCallback<T> {
}
