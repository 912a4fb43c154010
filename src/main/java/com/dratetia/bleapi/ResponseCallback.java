/*
 * Adds a timeout hook to DataCallback; BleClient treats either call as the end of a command.
 */
package com.dratetia.bleapi;

public abstract class ResponseCallback<T> extends DataCallback {

    public abstract void onTimeout();


}
