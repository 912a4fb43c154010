/*
 * Result object with an integer code, an optional info payload and a message. It is built mostly
 * through static factories that fill in the fixed codes, so callers pass only info and message.
 * There are no setters, so a status cannot change after it is built.
 */
package com.galnoRia.bleapi.model;

// 服务状态数据类
public class ServiceStatus {
    /**
     * 0 means success and -1 means failure; isSuccess checks only for 0.
     */
    private int code; // 服务状态码
    private Object info; // 服务信息
    private String message; // 错误消息或成功消息

    // 默认构造函数
    public ServiceStatus() {

    }

    // 带参数构造函数
    public ServiceStatus(int serviceCode, String message) {
        // Leaves info null.
        this.code = serviceCode;
        this.message = message;
    }

    public ServiceStatus(int serviceCode, Object serviceInfo, String message) {
        this.code = serviceCode;
        this.info = serviceInfo;
        this.message = message;
    }

    // 静态工厂方法：创建成功状态
    public static ServiceStatus success(Object serviceInfo) {
        // Always carries the message "成功".
        return new ServiceStatus(0, serviceInfo, "成功");
    }

    // 静态工厂方法：创建成功状态，带消息
    public static ServiceStatus successWithMessage(Object serviceInfo, String message) {
        return new ServiceStatus(0, serviceInfo, message);
    }

    // 静态工厂方法：创建失败状态
    public static ServiceStatus failure(String errorMessage) {
        // No info is set, so getInfo returns null for this kind of failure.
        return new ServiceStatus(-1, errorMessage);
    }

    // 静态工厂方法：创建失败状态，带信息
    public static ServiceStatus failureWithInfo(String message, Object serviceInfo) {
        // The arguments are message then info, the reverse of the constructor's order.
        return new ServiceStatus(-1, serviceInfo, message);
    }

    // 检查状态是否成功
    public boolean isSuccess() {
        return this.code == 0;
    }

    // Getter方法
    public int getCode() {
        return code;
    }

    public Object getInfo() {
        return info;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // The output labels code and info as serviceCode and serviceInfo rather than by their
        // field names.
        return "ServiceStatus{" +
                "serviceCode=" + code +
                ", serviceInfo=" + info +
                ", message='" + message + '\'' +
                '}';
    }
}
