package com.dratetia.bleapi.transfer;

import com.dratetia.bleapi.DataCallback;
import com.dratetia.bleapi.TicketStore;

/**
 * Shared by all states; they post events and read handlers through it.
 */
public interface BleContext {

    BleStrategy getStrategy();

    void setPhase(int phase);

    void postEvent(int message, Object obj);

    int getStatus();

    void setStatus(int status);

    TicketStore getSession();

    DataCallback getResponseHandler();
}
