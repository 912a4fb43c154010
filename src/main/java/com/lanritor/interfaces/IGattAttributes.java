/*
 * Fixed GATT UUIDs built on the standard Bluetooth base UUID and shared as interface constants.
 */
package com.lanritor.interfaces;

import java.util.UUID;

/**
 * 微信 AirSync 蓝牙服务与特征值
 */
public interface IGattAttributes {
    UUID UUID_SERVICE = UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb");
    UUID UUID_WRITE_CHARACTERISTICS = UUID.fromString("0000fec7-0000-1000-8000-00805f9b34fb");
    UUID UUID_INDICATE_CHARACTERISTICS = UUID.fromString("0000fec8-0000-1000-8000-00805f9b34fb");
    UUID UUID_READ_CHARACTERISTICS = UUID.fromString("0000fec9-0000-1000-8000-00805f9b34fb");
    /**
     * 0x2902 is the standard Client Characteristic Configuration descriptor, which is written to
     * turn notifications or indications on.
     */
    UUID UUID_CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
}
