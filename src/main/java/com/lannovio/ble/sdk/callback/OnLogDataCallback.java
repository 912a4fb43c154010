/*
 * Callback that receives one piece of log text per call.
 */
package com.lannovio.ble.sdk.callback;

/**
 * 日志数据回调
 */
public interface OnLogDataCallback {
    void onLogData(String logData);
}
