/*
 * Invoking this action suspends on the channel's reset call and does nothing else.
 */
package com.solnorix.obu.ui.obuopen.apply

import com.solnorix.etc.channel.ChannelOperations

/**
 * 用例：查询业务
 */
class ChannelQueryAction(private val channel: ChannelOperations) {

    suspend operator fun invoke() {
        channel.reset()
    }
}
