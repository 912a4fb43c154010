package com.aldaria.etcble.hcb.protocol;

/**
 * Same fields as protocol.ServiceStatus but with no toString override, so printing it gives
 * Object's default form.
 */
public class ServiceRecord {
    public int code;
    public String info;

    public void setCode(int code) {
        this.code = code;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
