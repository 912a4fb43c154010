/*
 * Plain mutable holder for a transfer's progress: a byte buffer and its chunked form, position and
 * count fields, retry and timeout values, and the data and status listeners to notify. It neither
 * validates nor copies anything. Setters keep the references they are given, so the buffer and
 * chunk list are shared with whoever supplied them.
 */
package com.dratetia.bluetoothstatusapi.transfer;

import com.dratetia.bluetoothstatusapi.callback.DataListener;
import com.dratetia.bluetoothstatusapi.callback.StatusListener;

import java.util.List;

public class TransferState {
    /**
     * All int fields start at 0 and all references at null until their setters run. Nothing in
     * this class ties offset, index or received to the buffer length or chunk count.
     */
    private byte[] buffer;
    private int offset;
    private int length;
    private int retries;
    private int timeout;
    private int index;
    private List<byte[]> chunks;
    private DataListener sink;
    private StatusListener listener;
    private int total;
    private int size;
    private int received;

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getRetries() {
        return retries;
    }

    public void setRetries(int retries) {
        this.retries = retries;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Returns the stored list itself, not a copy, so any change the caller makes is seen by every
     * holder of this state.
     */
    public List<byte[]> getChunks() {
        return chunks;
    }

    public void setChunks(List<byte[]> chunks) {
        this.chunks = chunks;
    }


    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getReceived() {
        return received;
    }

    public void setReceived(int received) {
        this.received = received;
    }

    public DataListener getSink() {
        return sink;
    }

    public void setSink(DataListener sink) {
        this.sink = sink;
    }

    public StatusListener getListener() {
        return listener;
    }

    public void setListener(StatusListener listener) {
        this.listener = listener;
    }

    /**
     * Hands out the same array that was set, so writes into it change the transfer data in place.
     */
    public byte[] getBuffer() {
        return buffer;
    }

    public void setBuffer(byte[] buffer) {
        this.buffer = buffer;
    }
}
