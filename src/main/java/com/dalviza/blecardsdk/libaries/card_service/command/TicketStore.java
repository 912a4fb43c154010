/*
 * Exposes the currently connected device: the scan result it was found by and the device info kept
 * for it.
 */
package com.dalviza.blecardsdk.libaries.card_service.command;

import com.dalviza.blecardsdk.libaries.ble.data.ScanResult;
import com.dalviza.blecardsdk.libaries.command_mode.base.entitys.BleDeviceInfo;

/**
 * 当前连接的设备
 */
public interface TicketStore {
    ScanResult getScanResult();

    BleDeviceInfo getDeviceInfo();
}
