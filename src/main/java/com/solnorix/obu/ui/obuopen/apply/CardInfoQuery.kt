/*
 * Reads file 0015 from the ETC device, parses it into CardInfo, logs the raw hex and the display
 * text, and returns that text.
 */
package com.solnorix.obu.ui.obuopen.apply

import android.util.Log
import com.synevik.util.SimpleUtils
import com.solnorix.etc.channel.ChannelOperations
import com.solnorix.etcdevice.util.CardInfo

/**读取卡信息（0015）并返回其显示文本*/
private class CardInfoQuery {
    /**
     * Invoked with a ChannelOperations receiver in scope.
     */
    suspend operator fun ChannelOperations.invoke(): String {
        val bytes = getEtcDevice().read0015()
        val ci: CardInfo = CardInfo(bytes)
        val hex = SimpleUtils.bytes2hex(bytes)
        Log.e(ObuTestFragment.TAG, "0015:$hex")
        Log.e(ObuTestFragment.TAG, "f0015:" + ci.toDisplayStr())
        return ci.toDisplayStr()
    }
}
