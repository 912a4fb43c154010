/*
 * Calling onResult reaches onCallback unless onResult is overridden; onCallback does nothing by
 * default.
 */
package com.solnorix.utils.callback;

/**
 * 单结果回调；onResult 与 onCallback 是同一个结果的两个名字
 */
public interface SimpleCallback<T> {
    default void onResult(T result) {
        onCallback(result);
    }

    default void onCallback(T result) {
    }
}
