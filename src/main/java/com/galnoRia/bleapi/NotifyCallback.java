/*
 * Receives raw bytes from the device; ResponseCallback builds on it.
 */
package com.galnoRia.bleapi;

public abstract class NotifyCallback<T> {

    public abstract void onData(byte[] data);
}
