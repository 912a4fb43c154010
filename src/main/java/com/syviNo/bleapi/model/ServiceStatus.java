/*
 * Carries a service code, a message and optional info, plus a public active flag that starts
 * false.
 */
package com.syviNo.bleapi.model;

public class ServiceStatus {

    public boolean active = false;

    private int serviceCode;

    private Object info;

    private String message;

    public ServiceStatus(int serviceCode, String message) {
        this.serviceCode = serviceCode;
        this.message = message;
    }

    /**
     * Shortcut for a status that has code -1 and only a message.
     */
    public static ServiceStatus create(String msg) {
        return new ServiceStatus(-1, msg);
    }

    @Override
    public String toString() {
        return "ServiceStatus{" +
                "serviceCode=" + serviceCode +
                ", serviceInfo=" + info +
                ", message='" + message + '\'' +
                '}';
    }
}
