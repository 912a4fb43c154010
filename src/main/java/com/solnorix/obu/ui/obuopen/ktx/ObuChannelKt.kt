/*
 * Maps OBU channels and devices to UI resources and opening rules. getSupportedChannels gives the
 * fixed list of channels offered for opening. The per-channel extensions pick a small icon, a
 * device list and an open strategy, each through a when with an else fallback. getBlueTipResId
 * picks the drawable shown when asking the user to turn on Bluetooth for a device. The functions
 * share no state and can be called in any order.
 */
package com.solnorix.obu.ui.obuopen.ktx

import com.solnorix.etc.channel.DeviceEnum
import com.solnorix.etc.channel.ObuChannelEnum
import com.solnorix.etc.channel.OpenStrategy
import com.solnorix.obu.ui.AppResources

/**
 * 支持的开通通道
 *
 */
fun getSupportedChannels(): List<ObuChannelEnum> {
    // Callers get the channels in this order. Sanqin has branches in the functions below but is
    // not in this list.
    return listOf(
        ObuChannelEnum.Guangxi,
        ObuChannelEnum.Qilu,
        ObuChannelEnum.Sutong,
        ObuChannelEnum.Qiantong,
        ObuChannelEnum.Yuetong,
        ObuChannelEnum.Longtong,
    )
}


/**
 * 获取该设备的打开蓝牙的 提示文案 图片
 */
fun getBlueTipResId(deviceEnum: DeviceEnum?): Int {
    // Null is treated as JINYI_OBU; devices without a branch get the jinyi tip.
    return when (deviceEnum ?: DeviceEnum.JINYI_OBU) {
        DeviceEnum.WOQI_OBU_GUANGXI -> AppResources.DrawableRes.obu_blue_tip_woqi
        DeviceEnum.ALDARIA_OBU_GUANGXI,
        DeviceEnum.ALDARIA_OBU,
        -> AppResources.DrawableRes.obu_blue_tip_aldaria

        DeviceEnum.JINYI_OBU -> AppResources.DrawableRes.obu_blue_tip_jinyi
        DeviceEnum.CHENGGU_OBU_SHANDONG,
        DeviceEnum.CHENGGU_OBU,
        -> AppResources.DrawableRes.obu_blue_tip_chenggu

        DeviceEnum.JULI_OBU -> AppResources.DrawableRes.obu_blue_tip_juli
        // Both AITESI devices use the jinyi image rather than one of their own.
        DeviceEnum.AITESI_OBU_QIANTONG -> AppResources.DrawableRes.obu_blue_tip_jinyi
        DeviceEnum.AITESI_OBU_GUANGXI -> AppResources.DrawableRes.obu_blue_tip_jinyi
        DeviceEnum.UNKNOWN -> AppResources.DrawableRes.obu_blue_tip_jinyi
        else -> AppResources.DrawableRes.obu_blue_tip_jinyi
    }

}


/**
 * Any channel outside these seven branches gets the generic ic_open_card icon.
 */
fun ObuChannelEnum.getSmallChannelIconRes() = when (this) {
    ObuChannelEnum.Sutong -> AppResources.DrawableRes.ic_open_sutong_small
    ObuChannelEnum.Guangxi -> AppResources.DrawableRes.ic_open_guangxi_small
    ObuChannelEnum.Sanqin -> AppResources.DrawableRes.ic_open_shanxi_small
    ObuChannelEnum.Qilu -> AppResources.DrawableRes.ic_open_shandong_small
    ObuChannelEnum.Qiantong -> AppResources.DrawableRes.ic_open_qiantong_small
    ObuChannelEnum.Yuetong -> AppResources.DrawableRes.ic_open_yuetong_small
    ObuChannelEnum.Longtong -> AppResources.DrawableRes.ic_open_longtong_small
    else -> AppResources.DrawableRes.ic_open_card
}

/**
 * One device can belong to several channels. For example, ALDARIA_OBU is in Sutong, Sanqin and
 * Qiantong. Yuetong is not listed, so it gets an empty list.
 */
fun ObuChannelEnum.getSupportedDevices(): List<DeviceEnum> {
    return when (this) {
        ObuChannelEnum.Sutong -> listOf(DeviceEnum.ALDARIA_OBU, DeviceEnum.JINYI_OBU, DeviceEnum.JULI_OBU)
        // CHENGGU_OBU appears only under Guangxi, while CHENGGU_OBU_SHANDONG appears only under
        // Qilu.
        ObuChannelEnum.Guangxi -> listOf(
            DeviceEnum.ALDARIA_OBU_GUANGXI,
            DeviceEnum.WOQI_OBU_GUANGXI,
            DeviceEnum.AITESI_OBU_GUANGXI,
            DeviceEnum.CHENGGU_OBU
        )

        ObuChannelEnum.Sanqin -> listOf(DeviceEnum.ALDARIA_OBU)
        ObuChannelEnum.Qilu -> listOf(DeviceEnum.CHENGGU_OBU_SHANDONG)
        ObuChannelEnum.Qiantong -> listOf(DeviceEnum.ALDARIA_OBU, DeviceEnum.AITESI_OBU_QIANTONG)
        // JINYI_OBU is also listed under Sutong.
        ObuChannelEnum.Longtong -> listOf(DeviceEnum.ALDARIA_OBU_GUANGXI, DeviceEnum.JINYI_OBU)
        else -> listOf()
    }
}

/**
 * 获取开通策略
 *
 */
fun ObuChannelEnum.getOpenStrategy(): OpenStrategy {
    // Every channel with a branch gets RELEASE_ACTIVE, and only the else case gives RELEASE.
    // Yuetong is in getSupportedChannels but has no branch here, so it is opened with RELEASE.
    return when (this) {
        ObuChannelEnum.Sutong -> OpenStrategy.RELEASE_ACTIVE

        ObuChannelEnum.Guangxi -> OpenStrategy.RELEASE_ACTIVE

        ObuChannelEnum.Sanqin -> OpenStrategy.RELEASE_ACTIVE

        ObuChannelEnum.Qilu -> OpenStrategy.RELEASE_ACTIVE

        ObuChannelEnum.Qiantong -> OpenStrategy.RELEASE_ACTIVE

        ObuChannelEnum.Longtong -> OpenStrategy.RELEASE_ACTIVE
        else -> OpenStrategy.RELEASE
    }
}
