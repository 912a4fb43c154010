package com.syviNo.bleapi.model;

import com.syviNo.bleapi.DataCallback;
import com.syviNo.bleapi.ResultCallback;

/**
 * Only getters exist and this class assigns nothing, so callbacks and data stay null and length
 * and count stay 0.
 */
public class Request {

    private DataCallback dataCallback;

    private ResultCallback statusCallback;

    private byte[] data;

    public DataCallback getDataCallback() {
        return dataCallback;
    }

    public ResultCallback getStatusCallback() {
        return statusCallback;
    }

    public byte[] getData() {
        return data;
    }

    public int getLength() {
        return length;
    }

    public int getCount() {
        return count;
    }

    private int length;

    private int count;

}
