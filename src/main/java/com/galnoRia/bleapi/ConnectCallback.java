/*
 * Abstract receiver for a connect outcome: success, or failure with a message.
 */
package com.galnoRia.bleapi;

public abstract class ConnectCallback<T> {
    public abstract void onConnected();
    public abstract void onConnectFailed(String errorMessage);
}
