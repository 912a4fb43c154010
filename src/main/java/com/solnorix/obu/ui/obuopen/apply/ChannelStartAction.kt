/*
 * Invoking this action suspends on the channel's release call and does nothing else.
 */
package com.solnorix.obu.ui.obuopen.apply

import com.solnorix.etc.channel.ChannelOperations

/**
 * 用例：开始办理
 */
class ChannelStartAction(private val channel: ChannelOperations) {

    suspend operator fun invoke() {
        channel.release()
    }
}
