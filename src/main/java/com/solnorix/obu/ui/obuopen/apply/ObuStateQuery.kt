/*
 * Returns the channel's isConnected() result as text, without suspending.
 */
package com.solnorix.obu.ui.obuopen.apply

import com.solnorix.etc.channel.ChannelOperations

/**
 * 返回当前状态的文本
 */
private class ObuStateQuery() {

    operator fun ChannelOperations.invoke(): String {
        return isConnected().toString()
    }
}
