/*
 * Lookup tables for opening a national-standard OBU channel: which channels a screen offers, which
 * device brands each channel accepts, each channel's small icon and OpenStrategy, and the
 * Bluetooth tip image for each device. A caller picks a channel from listChannels, then
 * supportsDevice tests the connected device against that channel's listSupportDevice entry. Every
 * function is a pure lookup with no shared state. Channel lookups end in an else default, while
 * getBlueTipIcon names every DeviceEnum value, so a new device value breaks the build until it
 * gets a tip image.
 */
package com.solnorix.obu.ui.obuopen.ktx

import com.solnorix.etc.channel.DeviceEnum
import com.solnorix.etc.channel.ObuChannelEnum
import com.solnorix.etc.channel.OpenStrategy
import com.solnorix.obu.ui.AppResources

/**
 * 检查国标是否支持该设备
 */
fun supportsDevice(obuChannelEnum: ObuChannelEnum, deviceEnum: DeviceEnum) =
    obuChannelEnum.listSupportDevice().contains(deviceEnum)

/**
 * 列出支持的国标，蓝牙引导页额外包含浙通
 */
fun listChannels(cardTypeGoTo: String): List<ObuChannelEnum> =
    when (cardTypeGoTo) {
        "StepBluetoothGuide" -> {
            // Same entries as the default list, with ZheTong added just before ChangXing; the list
            // order is kept as written.
            listOf(
                ObuChannelEnum.MBSutong,
                ObuChannelEnum.Sutong,
                ObuChannelEnum.Guangxi,
                ObuChannelEnum.Qilu,
                ObuChannelEnum.Qiantong,
                ObuChannelEnum.Yuetong,
                ObuChannelEnum.Longtong,
                ObuChannelEnum.ZheTong,
                ObuChannelEnum.ChangXing,
            )
        }
        else -> {
            // Sanqin appears in neither list, even though listSupportDevice, smallChannelIcon and
            // openStrategy all handle it.
            listOf(
                ObuChannelEnum.MBSutong,
                ObuChannelEnum.Sutong,
                ObuChannelEnum.Guangxi,
                ObuChannelEnum.Qilu,
                ObuChannelEnum.Qiantong,
                ObuChannelEnum.Yuetong,
                ObuChannelEnum.Longtong,
                ObuChannelEnum.ChangXing,
            )
        }
    }

/**
 * 品牌未知（null 或 UNKNOWN）时展示金溢的提示
 */
fun getBlueTipIcon(de: DeviceEnum?): Int {
    // Null is handled first, which lets the when below cover only non-null values; null and
    // UNKNOWN both give the Jinyi tip.
    if (de == null) {
        return AppResources.DrawableRes.obu_blue_tip_jinyi
    }
    return when (de) {
        DeviceEnum.JINYI_OBU -> AppResources.DrawableRes.obu_blue_tip_jinyi
        DeviceEnum.JINYI_OBU_9901 -> AppResources.DrawableRes.obu_blue_tip_jinyi
        DeviceEnum.ALDARIA_OBU -> AppResources.DrawableRes.obu_blue_tip_aldaria
        DeviceEnum.ALDARIA_OBU_GUANGXI -> AppResources.DrawableRes.obu_blue_tip_aldaria
        DeviceEnum.CHENGGU_OBU_SHANDONG -> AppResources.DrawableRes.obu_blue_tip_chenggu
        DeviceEnum.CHENGGU_OBU -> AppResources.DrawableRes.obu_blue_tip_chenggu
        DeviceEnum.WOQI_OBU_GUANGXI -> AppResources.DrawableRes.obu_blue_tip_woqi
        DeviceEnum.UNKNOWN -> AppResources.DrawableRes.obu_blue_tip_jinyi
        DeviceEnum.JULI_OBU -> AppResources.DrawableRes.obu_blue_tip_juli
        // The Aitesi Guangxi, Qiantong and 4401 devices all reuse the Jinyi tip rather than an
        // image of their own.
        DeviceEnum.AITESI_OBU_GUANGXI -> AppResources.DrawableRes.obu_blue_tip_jinyi
        DeviceEnum.AITESI_OBU_QIANTONG -> AppResources.DrawableRes.obu_blue_tip_jinyi
        // Both MBETC devices return obu_wan_ji_9901, the drawable that deviceIcon uses for the V2
        // device, instead of an obu_blue_tip image.
        DeviceEnum.ALDARIA_OBU_MBETC -> AppResources.DrawableRes.obu_wan_ji_9901
        DeviceEnum.ALDARIA_OBU_MBETC_V2 -> AppResources.DrawableRes.obu_wan_ji_9901
        DeviceEnum.JINYI_OBU_4401 -> AppResources.DrawableRes.obu_blue_tip_jinyi
        DeviceEnum.ALDARIA_OBU_4401 -> AppResources.DrawableRes.obu_blue_tip_aldaria
        DeviceEnum.AITESI_OBU_4401 -> AppResources.DrawableRes.obu_blue_tip_jinyi
        DeviceEnum.CHENGGU_OBU_4401 -> AppResources.DrawableRes.obu_blue_tip_chenggu
    }
}

fun ObuChannelEnum.smallChannelIcon(): Int {
    // Sutong and MBSutong share one icon, and any channel not named here gets the generic
    // ic_open_card.
    return when (this) {
        ObuChannelEnum.Sutong -> AppResources.DrawableRes.ic_open_sutong_small
        ObuChannelEnum.Guangxi -> AppResources.DrawableRes.ic_open_guangxi_small
        ObuChannelEnum.Sanqin -> AppResources.DrawableRes.ic_open_shanxi_small
        ObuChannelEnum.Qilu -> AppResources.DrawableRes.ic_open_shandong_small
        ObuChannelEnum.Qiantong -> AppResources.DrawableRes.ic_open_qiantong_small
        ObuChannelEnum.Yuetong -> AppResources.DrawableRes.ic_open_yuetong_small
        ObuChannelEnum.Longtong -> AppResources.DrawableRes.ic_open_longtong_small
        ObuChannelEnum.ChangXing -> AppResources.DrawableRes.ic_open_changxing_small_v2
        ObuChannelEnum.ZheTong -> AppResources.DrawableRes.ic_open_zhetong_small
        ObuChannelEnum.MBSutong -> AppResources.DrawableRes.ic_open_sutong_small
        else -> AppResources.DrawableRes.ic_open_card
    }
}

/**
 * 开国标目前支持的厂家列表
 */
fun ObuChannelEnum.listSupportDevice(): List<DeviceEnum> {
    // supportsDevice is a membership test on this list, so adding a device here is what enables it
    // for a channel; channels that reach else get an empty list and accept no device.
    return when (this) {
        // MBSutong accepts the 9901 Jinyi device but not plain JINYI_OBU, so
        // supportsDevice(MBSutong, JINYI_OBU) is false, while the same call for Sutong is true.
        ObuChannelEnum.MBSutong -> listOf(
            DeviceEnum.JINYI_OBU_9901,
            DeviceEnum.JULI_OBU,
        )
        ObuChannelEnum.Sutong -> listOf(
            DeviceEnum.ALDARIA_OBU,
            DeviceEnum.JINYI_OBU,
            DeviceEnum.JULI_OBU,
        )
        ObuChannelEnum.Guangxi -> listOf(
            DeviceEnum.ALDARIA_OBU_GUANGXI,
            DeviceEnum.WOQI_OBU_GUANGXI,
            DeviceEnum.AITESI_OBU_GUANGXI,//埃泰斯可兼容广西通
            DeviceEnum.CHENGGU_OBU,
            DeviceEnum.JINYI_OBU,
        )
        ObuChannelEnum.Sanqin -> listOf(
            DeviceEnum.ALDARIA_OBU,
        )
        ObuChannelEnum.Qilu -> listOf(
            DeviceEnum.CHENGGU_OBU_SHANDONG,
        )
        ObuChannelEnum.Qiantong -> listOf(
            DeviceEnum.ALDARIA_OBU,
            DeviceEnum.AITESI_OBU_QIANTONG,
        )
        ObuChannelEnum.Longtong -> listOf(
            DeviceEnum.ALDARIA_OBU_GUANGXI,
            DeviceEnum.JINYI_OBU,
        )
        ObuChannelEnum.ChangXing -> listOf(
            DeviceEnum.ALDARIA_OBU_MBETC,
            DeviceEnum.ALDARIA_OBU_MBETC_V2,
            DeviceEnum.JINYI_OBU_9901,
        )
        // Yuetong accepts only the 4401 variants, so supportsDevice(Yuetong, JINYI_OBU_4401) is
        // true and supportsDevice(Yuetong, JINYI_OBU) is false.
        ObuChannelEnum.Yuetong -> listOf(
            DeviceEnum.JINYI_OBU_4401,
            DeviceEnum.ALDARIA_OBU_4401,
            DeviceEnum.AITESI_OBU_4401,
            DeviceEnum.CHENGGU_OBU_4401,
        )
        ObuChannelEnum.ZheTong -> listOf(
            DeviceEnum.ALDARIA_OBU,
            DeviceEnum.JINYI_OBU,//浙通可兼容金溢
            DeviceEnum.JULI_OBU,//浙通可兼容聚利
        )
        else -> emptyList()
    }
}

fun ObuChannelEnum.openStrategy(): OpenStrategy {
    return when (this) {
        // Every channel in the default listChannels list maps to RELEASE_ACTIVE; ZheTong, which
        // only the Bluetooth guide list adds, falls to else along with any unnamed channel and
        // gets RELEASE.
        ObuChannelEnum.Sutong,
        ObuChannelEnum.Guangxi,
        ObuChannelEnum.Sanqin,
        ObuChannelEnum.Qilu,
        ObuChannelEnum.Qiantong,
        ObuChannelEnum.Longtong,
        ObuChannelEnum.ChangXing,
        ObuChannelEnum.MBSutong,
        ObuChannelEnum.Yuetong,
        -> OpenStrategy.RELEASE_ACTIVE

        else -> OpenStrategy.RELEASE
    }
}
