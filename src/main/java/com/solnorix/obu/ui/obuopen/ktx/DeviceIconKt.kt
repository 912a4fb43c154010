package com.solnorix.obu.ui.obuopen.ktx

import com.solnorix.etc.channel.DeviceEnum
import com.solnorix.obu.ui.AppResources

/**
 * No else branch, so a new DeviceEnum value breaks the build until it gets an icon here. UNKNOWN
 * maps to obu_default rather than a brand image, and only ALDARIA_OBU_MBETC_V2 uses obu_wan_ji_9901.
 */
fun DeviceEnum.deviceIcon(): Int {
    return when (this) {
        DeviceEnum.JINYI_OBU -> AppResources.DrawableRes.obu_jinyi
        DeviceEnum.JINYI_OBU_9901 -> AppResources.DrawableRes.obu_jinyi
        DeviceEnum.ALDARIA_OBU -> AppResources.DrawableRes.obu_wan_ji
        DeviceEnum.ALDARIA_OBU_GUANGXI -> AppResources.DrawableRes.obu_wan_ji
        DeviceEnum.CHENGGU_OBU_SHANDONG -> AppResources.DrawableRes.obu_cheng_gu
        DeviceEnum.CHENGGU_OBU -> AppResources.DrawableRes.obu_cheng_gu
        DeviceEnum.WOQI_OBU_GUANGXI -> AppResources.DrawableRes.obu_woqi
        DeviceEnum.UNKNOWN -> AppResources.DrawableRes.obu_default
        DeviceEnum.JULI_OBU -> AppResources.DrawableRes.obu_juli
        DeviceEnum.AITESI_OBU_GUANGXI -> AppResources.DrawableRes.obu_aitesi
        DeviceEnum.AITESI_OBU_QIANTONG -> AppResources.DrawableRes.obu_aitesi
        DeviceEnum.ALDARIA_OBU_MBETC -> AppResources.DrawableRes.obu_wan_ji
        DeviceEnum.ALDARIA_OBU_MBETC_V2 -> AppResources.DrawableRes.obu_wan_ji_9901
        DeviceEnum.JINYI_OBU_4401 -> AppResources.DrawableRes.obu_jinyi
        DeviceEnum.ALDARIA_OBU_4401 -> AppResources.DrawableRes.obu_wan_ji
        DeviceEnum.AITESI_OBU_4401 -> AppResources.DrawableRes.obu_aitesi
        DeviceEnum.CHENGGU_OBU_4401 -> AppResources.DrawableRes.obu_cheng_gu
    }
}
