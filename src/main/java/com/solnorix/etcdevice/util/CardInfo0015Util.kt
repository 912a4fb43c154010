/*
 * Builds a card number from file 0015, read through an EtcDevice after selecting the root
 * directory and then DF01.
 */
package com.solnorix.etcdevice.util

import com.synevik.util.SimpleUtils
import com.solnorix.etcdevice.device.EtcDevice

/**
 *    card file 15
 */
class CardInfo0015Util(private val etcDevice: EtcDevice) {

    private var netNo: String = ""
    private var cardNo: String = ""

    private var sfi: Byte = 16


    suspend fun readCardNo(): String {
        val file = readFile0015()
        // Stores netNo as a side effect; the result is its hex followed by randomHex.
        netNo = SimpleUtils.bytes2hex(file.cardTypeBytes)
        return netNo + file.randomHex
    }

    private suspend fun readFile0015(): CardInfo {
        // The root must be selected before DF01, or the read targets the wrong directory.
        etcDevice.apduIntoRootDir() //进入根目录
        etcDevice.apduIntoDF01()
        val bs = etcDevice.read0015()
        return CardInfo(bs)
    }


}
