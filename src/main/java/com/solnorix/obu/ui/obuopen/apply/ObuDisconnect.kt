/*
 * Disconnects the channel and returns fixed text; a failure from disconnect() propagates instead.
 */
package com.solnorix.obu.ui.obuopen.apply

import com.solnorix.etc.channel.ChannelOperations

/**
 * 断开连接
 * */
private class ObuDisconnect {

    suspend operator fun ChannelOperations.invoke(): String {

        disconnect()
        return "断开连接"
    }

}
