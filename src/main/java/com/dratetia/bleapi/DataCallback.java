/*
 * Base for callbacks that receive raw response bytes from the device.
 */
package com.dratetia.bleapi;

public abstract class DataCallback<T> {

    /**
     * 收到数据
     */
    public abstract void onData(byte[] data);
}
