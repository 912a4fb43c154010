/*
 * Adds a timeout signal to NotifyCallback for a single command's reply.
 */
package com.galnoRia.bleapi;

public abstract class ResponseCallback<T> extends NotifyCallback {
    public abstract void onTimeout();
}
