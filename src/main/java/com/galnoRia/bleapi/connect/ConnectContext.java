/*
 * Lets a connection state reach its owner: post numbered events with a parameter, read the state,
 * retry count, transport and response handler, and set a mode.
 */
package com.galnoRia.bleapi.connect;

import com.galnoRia.bleapi.DisconnectCallback;
import com.galnoRia.bleapi.NotifyCallback;

public interface ConnectContext {
    void sendEvent(int event, Object param);

    ConnectState getState();
    int getRetryCount();
    void setRetryCount(int retryCount);

    DisconnectCallback getTransport();
    NotifyCallback getResponseHandler();
    void setMode(int mode);
}
