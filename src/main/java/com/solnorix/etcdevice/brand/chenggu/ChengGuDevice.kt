/*
 * Adapts an ObuManager to the EtcCardDevice interface. Connecting, serial lookup and APDU exchange
 * run on Dispatchers.IO. Plain commands go through readData and secure commands through writeData.
 * Both return a hex reply that must end in the 9000 status word, which is stripped before the
 * bytes are returned. DeviceConnector members not overridden here are delegated to a proxy built
 * with NoOpInvocationHandler.
 */
package com.solnorix.etcdevice.brand.chenggu

import android.util.Log
import com.galnoRia.bleapi.ObuManager
import com.synevik.util.BytesBuffer
import com.synevik.util.SimpleUtils
import com.solnorix.etcdevice.device.ConnectResult
import com.solnorix.etcdevice.device.DeviceConnector
import com.solnorix.etcdevice.device.EtcCardDevice
import com.solnorix.etcdevice.exception.ApduException
import com.solnorix.etcdevice.util.proxy.NoOpProxy.NoOpInvocationHandler
import java.lang.reflect.Proxy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 成高设备
 */
class ChengGuDevice(private val mChengGuGdObu: ObuManager) : EtcCardDevice,
    // DeviceConnector 由空的动态代理提供默认实现
    DeviceConnector by (Proxy.newProxyInstance(
        DeviceConnector::class.java.classLoader,
        arrayOf(DeviceConnector::class.java),
        NoOpInvocationHandler
    ) as DeviceConnector) {

    /**
     * Only calls verifyPin and logs whether it returned true. Any exception is logged and
     * swallowed, so close never throws from here.
     */
    override fun close() {
        try {
            if (!mChengGuGdObu.verifyPin()) {
                Log.e("chengGuObuReader", "shakehand==false")
            } else {
                Log.e("chengGuObuReader", "shakehand==true")
            }
        } catch (e: Exception) {
            Log.e("chengGuObuReader", e.message ?: "")
            e.printStackTrace()
        }
    }

    override suspend fun getSn(): String {
        return withContext(Dispatchers.IO) {
            try {
                // Any SDK exception is logged and turned into an empty string rather than
                // propagated.
                mChengGuGdObu.getDeviceId()
            } catch (e: Exception) {
                Log.e("chengGuObuReader", e.message ?: "")
                e.printStackTrace()
                ""
            }
        }
    }

    override suspend fun connect(): ConnectResult {
        return withContext(Dispatchers.IO) {
            // An existing link is reported as success without being reset.
            if (isConnected()) {
                return@withContext ConnectResult.CONNECT_SUCCESS
            }
            // Otherwise any stale link is dropped, then there is a 500 ms wait before
            // reconnecting. Code 0 maps to CONNECT_SUCCESS and any other code goes through
            // ConnectResult.fromCode.
            mChengGuGdObu.disconnect()
            sleep(500)
            val connect = mChengGuGdObu.connect()
            Log.e("chengGuObuReader", "connectDevice==" + connect.code)
            val code = connect.code
            if (code == 0) {
                return@withContext ConnectResult.CONNECT_SUCCESS
            }
            ConnectResult.fromCode(code)
        }
    }

    /**
     * Unlike connect, this runs on the caller's dispatcher.
     */
    override suspend fun disconnect() {
        mChengGuGdObu.disconnect()
    }

    /**
     * Gives the same answer as isConnected.
     */
    override fun isConnected2(): Boolean = isConnected()

    override fun isConnected(): Boolean {
        return mChengGuGdObu.isConnected()
    }

    /**
     * 用于不需要安全的指令
     */
    override suspend fun transmitPlain(apdu: String): ByteArray {
        return withContext(Dispatchers.IO) {
            if (apdu.isEmpty()) {
                throw ApduException("指令为空")
            }
            Log.e("chengGuObuReader", "apdu=$apdu")
            val transmit = mChengGuGdObu.readData(apdu)
            // A non-zero SDK code raises a plain Exception carrying that code and message, not an
            // ApduException.
            if (transmit.code != 0) {
                throw Exception("code:${transmit.code}msg:${transmit.message}")
            }
            Log.e("chengGuObuReader", "transCommand=" + transmit.info)
            val transCommand = transmit.info as String
            // Only the 9000 status word counts as success; any other reply is thrown as the
            // exception message. For example, "6F009000" gives bytes 6F 00 90 00 (size 4), and the
            // first two, 6F 00, are returned.
            if (transCommand.endsWith("9000")) {
                val resBytes = SimpleUtils.hex2bytes(transCommand)
                // A bare "9000" gives two bytes, so zero bytes are appended and an empty array is
                // returned.
                if (resBytes.size > 1) {
                    val bb = BytesBuffer()
                    bb.append(resBytes, 0, resBytes.size - 2)
                    return@withContext bb.value
                } else {
                    SimpleUtils.hex2bytes(transCommand)
                }
            } else {
                throw Exception(transCommand)
            }
        }
    }

    /**
     * 用于需要安全的指令
     */
    override suspend fun transmitSecure(apdu: String): ByteArray {
        return withContext(Dispatchers.IO) {
            if (apdu.isEmpty()) {
                throw ApduException("指令为空,请重试")
            }
            Log.e("chengGuObuReader", "esamapdu=$apdu")
            // Same flow as transmitPlain, but the command goes through writeData.
            val transmit = mChengGuGdObu.writeData(apdu)
            if (transmit.code != 0) {
                throw Exception("code:${transmit.code}msg:${transmit.message}")
            }
            Log.e("chengGuObuReader", "esamtransCommand=" + transmit.info)

            val transCommand = transmit.info as String
            if (transCommand.endsWith("9000")) {
                val resBytes = SimpleUtils.hex2bytes(transCommand)
                if (resBytes.size > 1) {
                    val bb = BytesBuffer()
                    bb.append(resBytes, 0, resBytes.size - 2)
                    return@withContext bb.value
                } else {
                    SimpleUtils.hex2bytes(transCommand)
                }
            } else {
                throw Exception(transCommand)
            }
        }
    }

    /**
     * An interrupt ends the wait early and is only printed, not rethrown.
     */
    private fun sleep(time: Long) {
        try {
            Thread.sleep(time)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
    }

    /**
     * A fixed manufacturer tag that does not depend on the device.
     */
    override fun getMfr(): String = "CHENGGU"
}
