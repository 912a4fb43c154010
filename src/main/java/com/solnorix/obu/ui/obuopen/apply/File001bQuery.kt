/*
 * Selects file 1001 on the ETC device, reads a record, logs the reply as hex, and returns that
 * hex.
 */
package com.solnorix.obu.ui.obuopen.apply

import android.util.Log
import com.synevik.util.SimpleUtils
import com.solnorix.etc.channel.ChannelOperations

/** 选择 1001 后读取记录，返回十六进制结果 */
private class File001bQuery {
    suspend operator fun ChannelOperations.invoke(): String {
        // The select reply is discarded, but the read after it relies on this selection.
        this@invoke.getEtcDevice().transmitPlain("00A40000021001")

        val bs = this@invoke.getEtcDevice().transmitPlain("00B214DC1E")
        val re = SimpleUtils.bytes2hex(bs)
        Log.e(ObuTestFragment.TAG, "001b:$re")
        return re
    }
}
