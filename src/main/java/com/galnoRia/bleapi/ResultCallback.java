/*
 * Concrete send-status callback; every method is an empty default.
 */
package com.galnoRia.bleapi;

public class ResultCallback<T> {
    public void onError(int errorCode, String message) {}
    public void onTimeout() {}

    public void onProgress(int current, int total) {

    }
}
