/*
 * One method that carries a request's CardResult back to its caller.
 */
package com.bluetooth.protocol;

/**
 * Result of one CardReader request. Called from Bluetooth stack and Timer threads.
 */
public interface ResultCallback {
    void onResult(CardResult cardResult);
}
