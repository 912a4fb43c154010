/*
 * Carries a code, response text and message, set in the constructor. The fields are
 * package-private and non-final, so code in this package can still assign them directly.
 */
package com.garbebex.obusdkguangxi.obu;

/**
 * Result of an SDK call. ObuSdkImpl uses 0 for success and negative codes for failure. serviceInfo
 * carries the response hex.
 */
public class ServiceStatus {

    int code;
    String serviceInfo;
    String message;

    public ServiceStatus(int code, String serviceInfo, String message) {
        this.code = code;
        this.serviceInfo = serviceInfo;
        this.message = message;
    }


    public int getCode() {
        return code;
    }

    public String getServiceInfo() {
        return serviceInfo;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // serviceInfo and message are quoted in the output, while the code is not.
        return "ServicesStatus{" +
                "serviceCode=" + code +
                ", serviceInfo='" + serviceInfo + '\'' +
                ", message='" + message + '\'' +
                '}';
    }
}
