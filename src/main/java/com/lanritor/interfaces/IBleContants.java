/*
 * Shared constant holding one Bluetooth device name string.
 */
package com.lanritor.interfaces;

/**
 * 蓝牙常量
 */
public interface IBleContants {
    String BLE_NAME_ARTC_WECHAT = "Artc_Wechat";
}
