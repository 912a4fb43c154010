package com.syviNo.bleapi.model;

public class ServiceStatus2 {

    public boolean active = false;

    private int serviceCode;

    private Object info;

    private String message;

    public ServiceStatus2(int serviceCode, String message) {
        this.serviceCode = serviceCode;
        this.message = message;
    }

    /**
     * Shortcut for a status with code -1 and the given message.
     */
    public static ServiceStatus2 create(String msg) {
        return new ServiceStatus2(-1, msg);
    }

    /**
     * info has no setter in this class, so it prints as "null".
     */
    @Override
    public String toString() {
        return "ServiceStatus{" +
                "serviceCode=" + serviceCode +
                ", serviceInfo=" + info +
                ", message='" + message + '\'' +
                '}';
    }
}
