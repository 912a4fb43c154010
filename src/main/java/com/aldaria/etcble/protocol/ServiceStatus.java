/*
 * A mutable result code and text with setters; toString labels them ServiceCode and ServiceInfo.
 */
package com.aldaria.etcble.protocol;

public class ServiceStatus {
    /**
     * Stays 0 until setCode is called.
     */
    public int code;
    public String info;

    public void setCode(int code) {
        this.code = code;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    /**
     * Prints the fields as ServiceCode and ServiceInfo; a null info prints as the text "null".
     */
    @Override
    public String toString() {
        return "ServiceStatus [" +
                "ServiceCode=" + code +
                ", ServiceInfo=" + info + ']';
    }
}
