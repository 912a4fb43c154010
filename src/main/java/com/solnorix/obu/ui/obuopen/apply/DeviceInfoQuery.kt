/*
 * Asks the channel's ETC device for an APDU random value with arguments 4 and true, and returns
 * it.
 */
package com.solnorix.obu.ui.obuopen.apply

import com.solnorix.etc.channel.ChannelOperations
import kotlinx.coroutines.CoroutineScope

/**
 * 通过设备读取信息（参数 4, true）
 * */
private class DeviceInfoQuery(val channel: ChannelOperations) {

    suspend operator fun invoke(scope: CoroutineScope): String {
        return channel.getEtcDevice().getApduRandom(4, true)
    }
}
