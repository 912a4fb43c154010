/*
 * Reads OBU system info on the IO dispatcher. It first enters the root directory on the EtcDevice,
 * then sends one encrypted read command and wraps the raw response bytes in a BaseObuChannel.
 */
package com.solnorix.etc.channel.obu

import com.synevik.util.SimpleUtils
import com.solnorix.etc.channel.BaseObuChannel
import com.solnorix.etcdevice.device.EtcDevice
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CheckObuDefault(
    val etcDevice: EtcDevice
) : ObuChecker {

    companion object {
        @JvmStatic
        val NAME = "CheckObuDefault"
    }

    override suspend fun checkObuSysInfo(): BaseObuChannel {
        return withContext(Dispatchers.IO) {
            //进根目录
            etcDevice.apduIntoRootDir(true)
            // The cast throws if transmitEncrypted returns null or a non-ByteArray, so the
            // coroutine fails instead of returning a channel.
            val rawResponse = etcDevice.transmitEncrypted("00B0810063") as ByteArray
            NAME
            SimpleUtils.bytes2hex(rawResponse)
            BaseObuChannel(rawResponse)
        }
    }
}
