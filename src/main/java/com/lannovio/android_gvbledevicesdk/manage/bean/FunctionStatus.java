/*
 * Outcomes a function call can report: success or one of four failures.
 */
package com.lannovio.android_gvbledevicesdk.manage.bean;

/**
 * 功能调用状态
 */
public enum FunctionStatus {
    SUCCESS,
    TIMEOUT,
    PARA_INVALID,
    BLE_INVALID,
    NO_FIND_DEVICE
}
