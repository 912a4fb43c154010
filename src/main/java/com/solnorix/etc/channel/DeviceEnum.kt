/*
 * Lists OBU device variants by vendor, region code or generation, each with a description. Several
 * constants share the same description, so desc alone cannot identify a constant.
 */
package com.solnorix.etc.channel

enum class DeviceEnum(val desc: String) {
    JINYI_OBU("金溢科技OBU设备"),
    ALDARIA_OBU("万集科技OBU设备"),
    ALDARIA_OBU_GUANGXI("万集科技OBU设备"),
    CHENGGU_OBU("成谷科技OBU设备"),
    CHENGGU_OBU_SHANDONG("成谷科技OBU设备"),
    WOQI_OBU_GUANGXI("握奇科技OBU设备"),
    JULI_OBU("聚利科技OBU设备"),
    AITESI_OBU_GUANGXI("埃特斯科技OBU设备"),
    AITESI_OBU_QIANTONG("埃特斯科技OBU设备"),

    /**
     * The 4401 suffix matches the GDETC and Yuetong codes in the channel enums.
     */
    JINYI_OBU_4401("金溢科技OBU设备"),
    ALDARIA_OBU_4401("万集科技OBU设备"),
    AITESI_OBU_4401("埃特斯科技OBU设备"),
    CHENGGU_OBU_4401("成谷科技OBU设备"),

    ALDARIA_OBU_MBETC("万集科技1代ETC"),
    ALDARIA_OBU_MBETC_V2("万集科技2代ETC"),
    JINYI_OBU_9901("金溢科技OBU设备"),

    // 未知
    UNKNOWN("未知设备")
}
