/*
 * Abstract receiver that subclasses implement to get raw byte payloads.
 */
package com.syviNo.bleapi;

public abstract class DataCallback<T> {

    public abstract void onData(byte[] data);

}
