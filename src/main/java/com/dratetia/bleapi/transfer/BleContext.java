/*
 * Lets a transfer state read and change the shared phase and status, post events, and reach the
 * session and response callbacks.
 */
package com.dratetia.bleapi.transfer;

import com.dratetia.bleapi.DataCallback;
import com.dratetia.bleapi.DisconnectCallback;

public interface BleContext {

    BleStrategy getStrategy();

    void setPhase(int phase);

    void postEvent(int message, Object obj);

    int getStatus();

    void setStatus(int status);

    DisconnectCallback getSession();

    DataCallback getResponseHandler();
}
