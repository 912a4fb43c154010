/*
 * A checked exception whose toString returns only the message, without the class name.
 */
package com.dalviza.blecardsdk.libaries.ble.exception;

/**
 * 蓝牙连接/通讯异常
 */
public class BleException extends Exception {
    public BleException(String description) {
        super(description);
    }

    @Override
    public String toString() {
        return getMessage();
    }
}
