/*
 * Keeps the latest value and pushes every new value to the registered callbacks. All the register,
 * unregister and notify-style methods are aliases that end in addCallback, removeCallback or
 * setValue. A callback added later is not told the current value and must read getValue.
 */
package com.solnorix.utils;

import com.solnorix.utils.callback.SimpleCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 结果缓存：保存最近一次的值，并把每次更新通知给已登记的回调
 */
public class CallbackCache<T> {

    private final List<SimpleCallback<T>> callbacks = new CopyOnWriteArrayList<>();
    /**
     * volatile so that getValue on another thread sees the most recent store.
     */
    private volatile T value;

    public void addCallback(SimpleCallback<T> callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(SimpleCallback<T> callback) {
        callbacks.remove(callback);
    }

    public T getValue() {
        return value;
    }

    /**
     * Stores the value and hands it to every registered callback.
     */
    public void setValue(T value) {
        // Stored before the loop, so a callback that calls getValue sees the value it is being
        // handed.
        this.value = value;
        for (SimpleCallback<T> callback : callbacks) {
            callback.onResult(value);
        }
    }

    public void addListener(SimpleCallback<T> callback) {
        addCallback(callback);
    }

    public void register(SimpleCallback<T> callback) {
        addCallback(callback);
    }

    public void removeListener(SimpleCallback<T> callback) {
        removeCallback(callback);
    }

    public void unregister(SimpleCallback<T> callback) {
        removeCallback(callback);
    }

    public void notifyChanged(T value) {
        setValue(value);
    }

    public void notifyListeners(T value) {
        setValue(value);
    }

    public void notifyResult(T value) {
        setValue(value);
    }

    public void refresh(T value) {
        setValue(value);
    }

    public void update(T value) {
        setValue(value);
    }

    /**
     * Like the other aliases, this stores and broadcasts the given value; nothing is reset unless
     * null is passed.
     */
    public void clear(T value) {
        setValue(value);
    }
}
