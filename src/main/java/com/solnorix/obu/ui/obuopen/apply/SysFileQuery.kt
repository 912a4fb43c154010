/*
 * Calls readSerialNo() on the channel, logs the result's toText(), and returns that same text.
 */
package com.solnorix.obu.ui.obuopen.apply

import android.util.Log
import com.solnorix.etc.channel.ChannelOperations

/**
 * 系统文件查询
 * */
private class SysFileQuery() {
    suspend operator fun ChannelOperations.invoke(): String {
        val sysFile = readSerialNo()
        Log.e(ObuTestFragment.TAG, "sysfile:" + sysFile.toText())
        return sysFile.toText()
    }
}
