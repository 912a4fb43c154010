/*
 * Reads the card's 0015 file after selecting the root directory and then DF01, wraps the bytes in
 * CardInfo, and forms the network number from the hex of the card type bytes.
 */
package com.solnorix.etcdevice.util

import com.synevik.util.SimpleUtils
import com.solnorix.etcdevice.device.EtcCardDevice

class NetNoFetcher(private val etcDevice: EtcCardDevice) {

    // 网络号的十六进制字符串
    private var netNoHex = ""

    private var suffix = ""

    private var blockSize: Byte = 0x10

    /**
     * 获取网络号
     */
    suspend fun fetchNetNo(): String {
        val cardInfo = fetchNetNoResult()
        // Caches the hex in netNoHex before appending randomHex to form the returned string.
        netNoHex = SimpleUtils.bytes2hex(cardInfo.cardTypeBytes)
        return netNoHex + cardInfo.randomHex
    }

    suspend fun fetchNetNoResult(): CardInfo {
        // Selects the root directory and then DF01, in that order, before read0015.
        etcDevice.apduIntoRootDir()
        etcDevice.apduIntoDF01()
        val bytes = etcDevice.read0015()
        return CardInfo(bytes)
    }

}
