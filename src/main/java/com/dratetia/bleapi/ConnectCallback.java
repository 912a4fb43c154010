/*
 * Receives success, or failure once BleManager's retries are used up.
 */
package com.dratetia.bleapi;

public  abstract class ConnectCallback<T> {

    /**
     * 连接成功
     */

    public abstract void onConnected();
    /**
     * 连接失败
     */

    public abstract void onConnectFailed(String error);
}
