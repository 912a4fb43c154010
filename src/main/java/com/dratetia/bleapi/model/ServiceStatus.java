/*
 * A result object that pairs a code, optional data and a message. Code 0 means success. The
 * factory methods set the code to 0 for success and -1 for failure.
 */
package com.dratetia.bleapi.model;

public class ServiceStatus {

    private int code;

    private Object info;

    private String message;

    public ServiceStatus() {
    }

    /**
     * This constructor leaves info null.
     */
    public ServiceStatus(int serviceCode, String message) {
        this.code = serviceCode;
        this.message = message;
    }

    public ServiceStatus(int serviceCode, Object serviceInfo, String message) {
        this.code = serviceCode;
        this.info = serviceInfo;
        this.message = message;
    }

    public static ServiceStatus success(Object data) {
        return new ServiceStatus(0, data, "成功");
    }

    public static ServiceStatus successWithMessage(Object data, String message) {
        return new ServiceStatus(0, data, message);
    }

    /**
     * The failure message goes into message and info stays null; use failureWithInfo to attach
     * data.
     */
    public static ServiceStatus failure(String message) {
        return new ServiceStatus(-1, message);
    }

    public static ServiceStatus failureWithInfo(String message, Object data) {
        return new ServiceStatus(-1, data, message);
    }

    /**
     * Any non-zero code counts as failure, not only -1.
     */
    public boolean isSuccess() {
        return this.code == 0;
    }

    public int getCode() {
        return code;
    }

    public Object getInfo() {
        return info;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "ServiceStatus{" +
                "serviceCode=" + code +
                ", serviceInfo=" + info +
                ", message='" + message + '\'' +
                '}';
    }

}
