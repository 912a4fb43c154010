/*
 * Holds one shared, mutable list of Bluetooth name prefixes and the last known connection status
 * of a Lannovio BLE device. isServicesDiscovered is true only while that status is
 * SERVICES_DISCOVERED.
 */
package com.solnorix.etcdevice.brand.jingyi

import com.lannovio.ble.sdk.manager.entity.ConnectStatus

object JingYiDeviceRegistry {
    // Bluetooth name prefixes of supported Lannovio devices
    val deviceNames = mutableListOf<String>().apply {
        add("LANNOVIO")
        add("JY")
        add("GV_Q1")
        add("GANX-100/01")
        add("GV__BT_WX")
        add("SD_BT_WX")
        add("GV_BT_BOX")
        add("GV_BT_WX")
        add("JY000001")
        add("GV_HCB_Q1")
        add("GS")
        add("LJ")
        add("NM")
        add("15")
        add("HN")
        add("HB")
        add("ZYT")
        add("ETC")
        add("GXETC-GV-OBU")
        add("ETC-GX-GV")
        add("ETC-JY-")
    }
    
    /**
     * Starts as DISCONNECTED and keeps that value until some caller assigns a new status.
     */
    var connectStatus: ConnectStatus = ConnectStatus.DISCONNECTED


    fun isServicesDiscovered(): Boolean {
        return JingYiDeviceRegistry.connectStatus == ConnectStatus.SERVICES_DISCOVERED
    }
}
