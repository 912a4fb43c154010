package com.solnorix.obu.ui.obuopen.apply

import com.solnorix.etc.channel.ChannelOperations

/**
 * 发行
 * */
private class ObuIssue{
    /**
     * The success text is returned only when reset() returns normally; failures propagate.
     */
    suspend operator fun ChannelOperations.invoke(): String {
        reset()
        return "发行成功"
    }
}
