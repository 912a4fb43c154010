/*
 * Reads the OBU item from the channel and returns its toString() text.
 */
package com.solnorix.obu.ui.obuopen.apply

import com.solnorix.etc.channel.ChannelOperations

/**
 * 读取 OBU 信息并返回其文本
 * */
private class ObuItemQuery {
    suspend operator fun ChannelOperations.invoke(): String {
        val item= readObuItem()
        return item.toString()
    }
}
