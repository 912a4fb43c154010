package com.dratetia.bleapi.model;

public class ServiceStatus2 {

    private int code;

    private Object info;

    private String message;

    public ServiceStatus2() {
    }

    public ServiceStatus2(int serviceCode, String message) {
        this.code = serviceCode;
        this.message = message;
    }

    public ServiceStatus2(int serviceCode, Object serviceInfo, String message) {
        this.code = serviceCode;
        this.info = serviceInfo;
        this.message = message;
    }

    public static ServiceStatus2 success(Object data) {
        return new ServiceStatus2(0, data, "成功");
    }

    public static ServiceStatus2 successWithMessage(Object data, String message) {
        return new ServiceStatus2(0, data, message);
    }

    public static ServiceStatus2 failure(String message) {
        return new ServiceStatus2(-1, message);
    }

    public static ServiceStatus2 failureWithInfo(String message, Object data) {
        return new ServiceStatus2(-1, data, message);
    }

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
