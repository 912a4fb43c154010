package com.solnorix.obu.ui.obuopen.apply

import com.synevik.util.SimpleUtils
import com.solnorix.etc.channel.ChannelOperations

/**
 * 发送 D130 指令，返回十六进制结果
 */
private class ObuD130Query {

    suspend operator fun ChannelOperations.invoke(): String {
        // Sends through transmitAlt rather than transmitPlain and returns the reply bytes as hex text.
        return getEtcDevice()
            .transmitAlt("D130")
            .run { SimpleUtils.bytes2hex(this) }
    }
}
