package com.solnorix.obu.ui.obuopen.apply

import com.solnorix.etc.channel.ChannelOperations

/**
 * 激活
 * */
private class ObuActivate{
    /**
     * The success text is returned only when release() returns normally; failures propagate.
     */
    suspend operator fun ChannelOperations.invoke(): String {
        release()
        return "激活成功"
    }
}
