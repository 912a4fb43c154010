/*
 * Mutable holder for one command: its bytes, timeout and flags, plus a reply callback and a
 * send-status callback.
 */
package com.galnoRia.bleapi.model;

import com.galnoRia.bleapi.NotifyCallback;
import com.galnoRia.bleapi.ResultCallback;

public class CommandRequest {
    /**
     * Typed as NotifyCallback, so a ResponseCallback can be stored here too.
     */
    private NotifyCallback callback;
    private ResultCallback sendCallback;
    private byte[] data;
    private int timeout;
    private int flags;

    // Getters and setters
    public NotifyCallback getCallback() {
        return callback;
    }

    public void setCallback(NotifyCallback callback) {
        this.callback = callback;
    }

    public ResultCallback getSendCallback() {
        return sendCallback;
    }

    public void setSendCallback(ResultCallback sendCallback) {
        this.sendCallback = sendCallback;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * The array reference is kept as given, and getData returns that same array, so later changes
     * made by the caller show through.
     */
    public void setData(byte[] data) {
        this.data = data;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }
}
