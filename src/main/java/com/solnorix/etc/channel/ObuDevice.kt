/*
 * Maps a DeviceEnum to three labels (manufacturer name, channel key and OBU display name) and
 * persists the chosen device type in CacheStore under "ObuDeviceType" as its enum name. Each
 * mapping ends in an else branch, so null, UNKNOWN and any constant not listed get a fallback
 * label rather than a compile error. Saving stores the name, and reading parses it back by exact
 * name match.
 */
package com.solnorix.etc.channel

import com.storage.cache.CacheStore

/**
 * 获取OBU厂商名称
 */
fun getManufacturerName(deviceEnum: DeviceEnum?): String = when (deviceEnum) {
    // A new DeviceEnum constant needs an entry here, in getChannelName and in getObuDisplayName;
    // without one it silently gets the fallback label.
    DeviceEnum.JINYI_OBU, DeviceEnum.JINYI_OBU_4401, DeviceEnum.JINYI_OBU_9901 -> "金溢科技"
    DeviceEnum.ALDARIA_OBU, DeviceEnum.ALDARIA_OBU_GUANGXI, DeviceEnum.ALDARIA_OBU_4401 -> "万集科技"
    // Unlike getChannelName, the two MBETC generations get separate manufacturer names here while
    // sharing the "aldaria" channel.
    DeviceEnum.ALDARIA_OBU_MBETC -> "万集科技1代ETC"
    DeviceEnum.ALDARIA_OBU_MBETC_V2 -> "万集科技2代ETC"
    DeviceEnum.CHENGGU_OBU, DeviceEnum.CHENGGU_OBU_SHANDONG, DeviceEnum.CHENGGU_OBU_4401 -> "成谷科技"
    DeviceEnum.WOQI_OBU_GUANGXI -> "握奇科技"
    DeviceEnum.JULI_OBU -> "聚利科技"
    DeviceEnum.AITESI_OBU_GUANGXI, DeviceEnum.AITESI_OBU_4401, DeviceEnum.AITESI_OBU_QIANTONG -> "埃特斯科技"
    else -> "未知厂商"
}

/**
 * This is a case-sensitive linear match on the constant name that returns UNKNOWN instead of
 * throwing, as valueOf would. For example, "JINYI_OBU" gives JINYI_OBU but "jinyi_obu" gives
 * UNKNOWN.
 */
fun parseDeviceType(name: String): DeviceEnum {
    for (de in DeviceEnum.values()) {
        if (de.name == name) {
            return de
        }
    }
    return DeviceEnum.UNKNOWN
}

fun saveDeviceType(deviceType: DeviceEnum?) {
    // Storing the name rather than the ordinal keeps saved values valid if constants are
    // reordered, but a renamed constant will read back as UNKNOWN.
    CacheStore.put("ObuDeviceType", deviceType?.name ?: "")
}

fun getSavedDeviceType(): DeviceEnum {
    return parseDeviceType(CacheStore.get("ObuDeviceType") ?: "")
}

/**
 * 获取通道名称
 */
fun getChannelName(deviceType: DeviceEnum?): String = when (deviceType) {
    DeviceEnum.JINYI_OBU, DeviceEnum.JINYI_OBU_4401, DeviceEnum.JINYI_OBU_9901 -> "jinyi"
    DeviceEnum.ALDARIA_OBU, DeviceEnum.ALDARIA_OBU_GUANGXI, DeviceEnum.ALDARIA_OBU_MBETC, DeviceEnum.ALDARIA_OBU_MBETC_V2, DeviceEnum.ALDARIA_OBU_4401 -> "aldaria"
    DeviceEnum.CHENGGU_OBU, DeviceEnum.CHENGGU_OBU_SHANDONG, DeviceEnum.CHENGGU_OBU_4401 -> "chenggu"
    DeviceEnum.WOQI_OBU_GUANGXI -> "woqi"
    DeviceEnum.JULI_OBU -> "juli"
    DeviceEnum.AITESI_OBU_GUANGXI, DeviceEnum.AITESI_OBU_4401, DeviceEnum.AITESI_OBU_QIANTONG -> "aitesi"
    else -> "unknown"
}

/**
 * 获取 OBU 的「渠道 Obu」展示名称。
 * 与 getChannelName 基于同一套渠道分类。
 */
fun getObuDisplayName(deviceType: DeviceEnum?): String = when (deviceType) {
    DeviceEnum.JINYI_OBU, DeviceEnum.JINYI_OBU_4401, DeviceEnum.JINYI_OBU_9901 -> "金溢OBU"
    DeviceEnum.ALDARIA_OBU, DeviceEnum.ALDARIA_OBU_GUANGXI, DeviceEnum.ALDARIA_OBU_MBETC, DeviceEnum.ALDARIA_OBU_MBETC_V2, DeviceEnum.ALDARIA_OBU_4401 -> "万集OBU"
    DeviceEnum.CHENGGU_OBU, DeviceEnum.CHENGGU_OBU_SHANDONG, DeviceEnum.CHENGGU_OBU_4401 -> "成谷OBU"
    DeviceEnum.WOQI_OBU_GUANGXI -> "握奇OBU"
    DeviceEnum.JULI_OBU -> "聚利OBU"
    DeviceEnum.AITESI_OBU_GUANGXI, DeviceEnum.AITESI_OBU_4401, DeviceEnum.AITESI_OBU_QIANTONG -> "埃特斯OBU"
    else -> "未知厂商OBU"
}
