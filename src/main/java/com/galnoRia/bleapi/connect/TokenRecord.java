/*
 * Holds the stamp, signature and code strings that RecordParser cuts from each chunk; all three
 * start empty and change only through the setters.
 */
package com.galnoRia.bleapi.connect;

public class TokenRecord {
    private String code = "";
    private String signature = "";
    private String stamp = "";

    public String getStamp() {
        return stamp;
    }

    public void setStamp(String stamp) {
        this.stamp = stamp;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }


    public void setCode(String code) {
        this.code = code;
    }
}
