/*
 * Holds a card number fixed at construction and passes it to issueObu each time the action is
 * invoked.
 */
package com.solnorix.obu.ui.obuopen.apply

import com.solnorix.etc.channel.ChannelOperations

/**
 * 用例：提交业务
 */
class ChannelSubmitAction(
    private val channel: ChannelOperations,
    private val cardNo: String,
) {

    suspend operator fun invoke() {
        channel.issueObu(cardNo)
    }
}
