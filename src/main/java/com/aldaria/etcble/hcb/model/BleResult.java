/*
 * Holds a numeric result code and a text message, each set through a plain setter.
 */
package com.aldaria.etcble.hcb.model;

public class BleResult {
    public int code;
    public String message;

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
