/*
 * Gives an ETC device default reads that suspend on the IO dispatcher. The version and OBU reads
 * first call apduIntoRootDir(true), then send encrypted commands and return the responses as hex.
 * The serial number read is handed to CardInfo0015Util.
 */
package com.solnorix.etcdevice.device

import com.synevik.util.SimpleUtils
import com.solnorix.etcdevice.scaffold.DeviceConnectAuth
import com.solnorix.etcdevice.util.CardInfo0015Util
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

interface EtcDevice : SmartCardApi, SerialReader, DeviceLink, DeviceInfoSource, DeviceLifecycle {
    /**
     * Each call builds a new DeviceConnectAuth around this device.
     */
    fun getChannel(): DeviceConnector = DeviceConnectAuth(this)

    override suspend fun readVersion(): String = withContext(Dispatchers.IO) {
        apduIntoRootDir(true)
        SimpleUtils.bytes2hex(transmitEncrypted("00B0810A08"))
    }

    override suspend fun readSerialNumber(): String = withContext(Dispatchers.IO) {
        // Unlike the other reads, this one does not call apduIntoRootDir first.
        val cardinfo0015util = CardInfo0015Util(this@EtcDevice)
        cardinfo0015util.readCardNo()
    }

    suspend fun getObuVersion(): String = withContext(Dispatchers.IO) {
        apduIntoRootDir(true)
        SimpleUtils.bytes2hex(transmitEncrypted("00B0810901"))
    }

    /**
     * 读取obu中的车辆信息
     */
    suspend fun getObuCarInfo(): String = withContext(Dispatchers.IO) {
        apduIntoRootDir(true)
        // These two commands run in order before the read, and their responses are discarded.
        transmitEncrypted("00A4000002DF01")
        transmitEncrypted("00A4000002EF01")
        // The hex response here goes into the next command, so the two must run back to back.
        val info = SimpleUtils.bytes2hex(transmitEncrypted("0084000008"))
        val sysCarInfo = SimpleUtils.bytes2hex(transmitEncrypted("00B400000A${info}4F00"))
        // Uppercasing with Locale.US keeps the result independent of the default locale.
        sysCarInfo.uppercase(Locale.US)
    }
}
