/*
 * Wraps an OBU SDK object as both a DeviceLink and an EtcDevice, running each blocking SDK call on
 * the IO dispatcher. connect returns early when already connected. transmit and transmitEncrypted
 * share one pattern: a nonzero SDK code, or a response not ending in "9000", raises an exception.
 * A success response comes back as bytes with its status word removed.
 */
package com.solnorix.etcdevice.brand.woqi

import com.synevik.util.BytesBuffer
import com.synevik.util.SimpleUtils
import com.garbebex.obusdkguangxi.obu.ObuSdkImpl
import com.solnorix.etcdevice.device.ConnectResult
import com.solnorix.etcdevice.device.DeviceLink
import com.solnorix.etcdevice.device.EtcDevice
import com.solnorix.etcdevice.exception.throwForCode
import com.solnorix.etcdevice.exception.ApduException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class WoQiObuReader(private val mWoQiObuSdkGx: ObuSdkImpl) : DeviceLink, EtcDevice {

    override fun getDeviceId() = "WOQI"

    /**
     * Makes four attempts (i = 0..3). Each decodes the hex serial number to bytes and reads them
     * as UTF-8, returning the first non-empty result. A failed attempt prints its exception, and
     * the next attempt starts at once. After four failures, an ApduException is thrown.
     */
    override suspend fun readInfo(): String = withContext(Dispatchers.IO) {
        for (i in 0..3) {
            try {
                val serialNo = String(SimpleUtils.hex2bytes(mWoQiObuSdkGx.serialNumber), Charsets.UTF_8)
                if (!serialNo.isEmpty()) {
                    return@withContext serialNo
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        throw ApduException("获取OBU表面编号失败")
    }

    override suspend fun connect(): ConnectResult = withContext(Dispatchers.IO) {
        if (isConnected()) {
            return@withContext ConnectResult.CONNECT_SUCCESS
        }
        val resultN = mWoQiObuSdkGx.connect()
        // Code 0 means success; any other code is mapped by ConnectResult.fromCode.
        with(resultN.code) {
            if (this == 0) {
                return@withContext ConnectResult.CONNECT_SUCCESS
            }
            return@withContext ConnectResult.fromCode(this)
        }
    }

    override suspend fun disconnect() {
        mWoQiObuSdkGx.disconnect()
    }

    override fun isConnected(): Boolean {
        return mWoQiObuSdkGx.isConnected
    }

    override suspend fun transmit(command: String): ByteArray = withContext(Dispatchers.IO) {
        if (command.length == 0) {
            throw ApduException("指令为空")
        } else {
            val result = mWoQiObuSdkGx.sendRawCommand(command)
            if (result.code == 0) {
                val transmitResult = result.serviceInfo
                // Only a response ending in hex "9000" counts as success. For example, "AB129000"
                // decodes to four bytes, and only AB 12 is returned. A bare "9000" yields an empty
                // array.
                if (transmitResult.endsWith("9000")) {
                    val buffer = SimpleUtils.hex2bytes(transmitResult)
                    if (buffer.size > 1) {
                        // drop the trailing two-byte status word
                        val bb = BytesBuffer()
                        bb.append(buffer, 0, buffer.size - 2)
                        return@withContext bb.value
                    }
                    return@withContext SimpleUtils.hex2bytes(transmitResult)
                } else {
                    // Any other status goes to throwForCode first; if that returns, an
                    // ApduException carrying the whole response is thrown.
                    throwForCode(transmitResult)
                    throw ApduException(transmitResult)
                }
            } else {
                throw ApduException("指令异常 code:${result.code}msg:${result.message}")
            }
        }
    }

    override suspend fun transmitEncrypted(command: String): ByteArray = withContext(Dispatchers.IO) {
        if (command.length == 0) {
            throw ApduException("指令为空,请重试")
        } else {
            // Follows the same flow as transmit, except the command is sent through sendCommand
            // instead of sendRawCommand.
            val result = mWoQiObuSdkGx.sendCommand(command)
            if (result.code == 0) {
                val transmitResult = result.serviceInfo
                if (transmitResult.endsWith("9000")) {
                    val buffer = SimpleUtils.hex2bytes(transmitResult)
                    if (buffer.size > 1) {
                        // drop the trailing two-byte status word
                        val bb = BytesBuffer()
                        bb.append(buffer, 0, buffer.size - 2)
                        return@withContext bb.value
                    }
                    return@withContext SimpleUtils.hex2bytes(transmitResult)
                } else {
                    throwForCode(transmitResult)
                    throw ApduException(transmitResult)
                }
            } else {
                throw ApduException("指令异常 code:${result.code}msg:${result.message}")
            }
        }
    }
}
