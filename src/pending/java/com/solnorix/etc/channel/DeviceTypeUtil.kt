/*
 * Saves the chosen OBU device type under the "ObuDeviceType" key as its enum name, reads it back,
 * and maps types to brand labels and short vendor codes. Saving null stores an empty string, which
 * loads back as UNKNOWN.
 */
package com.solnorix.etc.channel

import com.common.storage.KeyValueStore

/**
 * A missing key becomes "", which parses to UNKNOWN.
 */
fun loadDeviceType(): DeviceEnum {
    val typeName = KeyValueStore.getString("ObuDeviceType") ?: ""
    return parseDeviceType(typeName)
}

fun saveDeviceType(deviceType: DeviceEnum?) {
    KeyValueStore.putString("ObuDeviceType", deviceType?.name ?: "")
}

/**
 * null and UNKNOWN both give the unknown-vendor label, and several types share one brand.
 */
fun getBrandName(deviceType: DeviceEnum?): String {
    val name = when (deviceType) {
        DeviceEnum.JINYI_OBU -> "金溢科技"
        DeviceEnum.JULI_OBU -> "聚利科技"
        DeviceEnum.ALDARIA_OBU  -> "万集科技"
        DeviceEnum.ALDARIA_OBU_GUANGXI -> "万集科技"
        DeviceEnum.WOQI_OBU_GUANGXI -> "握奇科技"
        DeviceEnum.CHENGGU_OBU, DeviceEnum.CHENGGU_OBU_SHANDONG -> "成谷科技"
        DeviceEnum.AITESI_OBU_GUANGXI -> "埃特斯科技"
        DeviceEnum.AITESI_OBU_QIANTONG -> "埃特斯科技"
        DeviceEnum.UNKNOWN, null -> "未知厂商"
    }
    return name
}

/**
 * The match is exact and case-sensitive, so renaming an enum constant makes values stored under
 * the old name load as UNKNOWN instead of throwing.
 */
fun parseDeviceType(typeName: String): DeviceEnum {
    for (deviceType in DeviceEnum.values()) {
        if (deviceType.name == typeName) {
            return deviceType
        }
    }
    return DeviceEnum.UNKNOWN
}

/**
 * The codes are per vendor, not per device, so both Aldaria types give "aldaria".
 */
fun getDeviceCode(device: DeviceEnum?): String {
    return when (device) {
        DeviceEnum.JINYI_OBU -> "jinyi"
        DeviceEnum.JULI_OBU -> "juli"
        DeviceEnum.ALDARIA_OBU  -> "aldaria"
        DeviceEnum.ALDARIA_OBU_GUANGXI -> "aldaria"
        DeviceEnum.CHENGGU_OBU, DeviceEnum.CHENGGU_OBU_SHANDONG -> "chenggu"
        DeviceEnum.WOQI_OBU_GUANGXI -> "woqi"
        DeviceEnum.AITESI_OBU_GUANGXI -> "aitesi"
        DeviceEnum.AITESI_OBU_QIANTONG -> "aitesi"
        null -> "unknown"
        DeviceEnum.UNKNOWN -> "unknown"
    }
}
