package com.syviNo.bleapi.model;

import com.syviNo.bleapi.DataCallback;
import com.syviNo.bleapi.ResultCallback;

/**
 * Plain holder for one send: data, the two callbacks, length (the resend budget) and count (extra
 * reply wait in ms). Fields left unset stay null or 0.
 */
public class Request {

    private DataCallback dataCallback;

    private ResultCallback statusCallback;

    private byte[] data;

    public DataCallback getDataCallback() {
        return dataCallback;
    }

    public void setDataCallback(DataCallback dataCallback) {
        this.dataCallback = dataCallback;
    }

    public ResultCallback getStatusCallback() {
        return statusCallback;
    }

    public void setStatusCallback(ResultCallback statusCallback) {
        this.statusCallback = statusCallback;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    private int length;

    private int count;

}
