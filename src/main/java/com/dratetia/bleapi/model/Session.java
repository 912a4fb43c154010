/*
 * Holds the state of one outgoing command: the payload bytes, the CommandCallback told about the
 * send, and the DataCallback that receives the reply. WriteState.start2 reads the payload and both
 * callbacks through these getters when a send begins.
 */
package com.dratetia.bleapi.model;

import com.dratetia.bleapi.CommandCallback;
import com.dratetia.bleapi.DataCallback;

public class Session {
    private int index;
    private int length;
    private byte[] payload;
    /**
     * Receives the reply; WriteState passes it each message completed by its ChunkAssembler.
     */
    private DataCallback frame;
    private CommandCallback callback;

    public DataCallback getFrame() {
        return frame;
    }

    public void setFrame(DataCallback frame) {
        this.frame = frame;
    }

    public CommandCallback getCallback() {
        return callback;
    }

    public void setCallback(CommandCallback callback) {
        this.callback = callback;
    }

    public byte[] getPayload() {
        return payload;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
