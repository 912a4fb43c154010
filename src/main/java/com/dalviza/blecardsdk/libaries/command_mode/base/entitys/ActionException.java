/*
 * A checked exception that carries a numeric code and a description, used for failures such as
 * timeouts. copyProperty writes both values into a ServiceStatus.
 */
package com.dalviza.blecardsdk.libaries.command_mode.base.entitys;

import etc.obu.service.ServiceStatus;

/**
 * 任务执行异常（如等待超时）：错误码 + 描述
 */
public class ActionException extends Exception {
    /**
     * SyncLatch uses this code both for an expired wait and for an interrupted one.
     */
    public static final int TIMEOUT = -1;
    private final int code;
    private final String description;

    public ActionException(int code, String description) {
        super(description);
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    /** 将错误码和描述写入status */
    public void copyProperty(ServiceStatus status) {
        status.setServiceCode(code);
        status.setServiceInfo(description);
    }
}
