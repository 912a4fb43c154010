/*
 * Maps channel enum values to fixed terminal ids, card names and report names, and parses channel
 * codes back into enum values; each lookup falls back to a fixed default when nothing matches.
 */
package com.solnorix.etc.channel

/**
 * Several channels share one terminal id, and any channel not listed yields an empty string.
 */
fun ObuChannelEnum.terminalId(): String = when (this) {
    ObuChannelEnum.Qiantong -> "025100000001"
    ObuChannelEnum.Sanqin -> "025100000002"
    ObuChannelEnum.Sutong,
    ObuChannelEnum.Longtong,
    ObuChannelEnum.ChangXing,
    ObuChannelEnum.Yuetong -> "025100000003"

    ObuChannelEnum.Guangxi -> "025100000004"
    ObuChannelEnum.Qilu -> "025100000006"
    else -> ""
}

fun ObuChannelEnum.channelToCardName(): String {
    EtcChannelEnum.values().forEach { knownChannel ->
        if (knownChannel.code.toString() == this.code) {
            return knownChannel.cardName
        }
    }

    return "未知卡片类型"
}

fun String.channelToCardName(): String {
    EtcChannelEnum.values().forEach { knownChannel ->
        if (knownChannel.code.toString() == this) {
            return knownChannel.cardName
        }
    }

    return "未知卡片类型"
}

/**
 * The first value whose code equals this string exactly wins; otherwise UNKNOW is returned.
 */
fun String.toObuChannelEnum(): ObuChannelEnum {
    ObuChannelEnum.values().forEach { knownChannel ->
        if (knownChannel.code == this) {
            return knownChannel
        }
    }
    return ObuChannelEnum.UNKNOW
}

/**
 * Channels without a branch here get an empty report name.
 */
fun ObuChannelEnum.getReportName(): String = when (this) {
    ObuChannelEnum.Sutong -> "st"
    ObuChannelEnum.Guangxi -> "bg"
    ObuChannelEnum.Qiantong -> "qt"
    ObuChannelEnum.Yuetong -> "yt"
    ObuChannelEnum.Sanqin -> "sq"
    ObuChannelEnum.Qilu -> "lt"
    ObuChannelEnum.Longtong -> "longtong"
    ObuChannelEnum.ChangXing -> "changxing"
    ObuChannelEnum.MBSutong -> "st9901"

    else -> ""
}
