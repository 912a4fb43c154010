/*
 * Maps ObuChannelEnum constants and raw code strings to fixed lookup values: a terminal id, a card
 * name found through EtcChannelEnum, a report tag, and the enum itself. Each lookup falls back
 * rather than failing, giving an empty string, a fixed unknown-card label, or UNKNOW.
 */
package com.solnorix.etc.channel

val ObuChannelEnum.terminalId: String
    get() {
        var terminalId = ""
        when (this) {
            // Sutong and Longtong share one terminal id; constants not listed, such as Yuetong,
            // keep the empty default.
            ObuChannelEnum.Sutong, ObuChannelEnum.Longtong -> {
                terminalId = "025100000003"
            }
            ObuChannelEnum.Guangxi -> {
                terminalId = "025100000004"
            }
            ObuChannelEnum.Sanqin -> {
                terminalId = "025100000002"
            }
            ObuChannelEnum.Qilu -> {
                terminalId = "025100000006"
            }
            ObuChannelEnum.Qiantong -> {
                terminalId = "025100000001"
            }
            else -> {
            }
        }
        return terminalId
    }

fun ObuChannelEnum.channelToCardName(): String {
    EtcChannelEnum.values().forEach {
        // The EtcChannelEnum code is stringified before comparing, so a code printing as 5 matches
        // only "5", not "05" or " 5"; the first match wins.
        if (it.code.toString() == this.code) {
            return it.cardName
        }
    }
    return "未知卡片类型"
}

fun String.channelToCardName(): String {
    EtcChannelEnum.values().forEach {
        if (it.code.toString() == this) {
            return it.cardName
        }
    }
    return "未知卡片类型"
}

fun String.toObuChannelEnum(): ObuChannelEnum {
    val obuChannel= ObuChannelEnum.values().find {
        // The first constant with an exactly equal code string is used.
        it.code==this
    }
    return obuChannel?:ObuChannelEnum.UNKNOW
}

fun ObuChannelEnum.getReportName(): String {
    var channel = ""
    when (this) {
        ObuChannelEnum.Sutong -> {
            channel = "st"
        }
        ObuChannelEnum.Guangxi -> {
            channel = "bg"
        }
        ObuChannelEnum.Qiantong -> {
            channel = "qt"
        }
        ObuChannelEnum.Yuetong -> {
            channel = "yt"
        }
        ObuChannelEnum.Sanqin -> {
            channel = "sq"
        }
        ObuChannelEnum.Qilu -> {
            channel = "lt"
        }
        ObuChannelEnum.Longtong -> {
            channel = "longtong"
        }
        else -> {
        }
    }
    return channel
}
