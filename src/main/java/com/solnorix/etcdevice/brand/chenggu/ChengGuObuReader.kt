/*
 * Adapts a BleClient-backed OBU to the DeviceConnector and EtcCardDevice interfaces. connect runs
 * on the IO dispatcher: it returns success at once when a link already exists, and otherwise scans
 * and maps the scan's result code. close performs a handshake and throws when it fails. Both
 * transmit methods send a hex APDU to a channel, either ICC or ESAM. They reject nonzero service
 * codes and responses not ending in 9000, then return the response bytes without the two-byte
 * status word.
 */
package com.solnorix.etcdevice.brand.chenggu

import android.util.Log
import com.dratetia.bleapi.BleClient
import com.synevik.util.BytesBuffer
import com.synevik.util.SimpleUtils
import com.solnorix.etcdevice.device.ConnectResult
import com.solnorix.etcdevice.device.DeviceConnector
import com.solnorix.etcdevice.device.EtcCardDevice
import com.solnorix.etcdevice.exception.ApduErrorChecks
import com.solnorix.etcdevice.exception.ApduException
import com.solnorix.etcdevice.util.proxy.NoOpProxy.NoOpInvocationHandler
import java.lang.reflect.Proxy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ChengGuObuReader(private val obuManager: BleClient) : DeviceConnector,
    EtcCardDevice {

    private val connector: DeviceConnector = Proxy.newProxyInstance(DeviceConnector::class.java.classLoader, arrayOf(DeviceConnector::class.java), NoOpInvocationHandler) as DeviceConnector


    override fun getMfr(): String = "CHENGGU"

    /**
     * Both connection checks give the same answer, taken from obuManager.
     */
    override fun isConnected(): Boolean = isConnected2()

    override fun isConnected2(): Boolean {
        return obuManager.isConnected()
    }

    override suspend fun connect(): ConnectResult {
        return withContext(Dispatchers.IO) {
            if (isConnected2()) {
                ConnectResult.CONNECT_SUCCESS
            } else {
                val result = obuManager.scanForDevice()
                Log.e("chengGuObuReader", "connectDevice==" + result.code)
                // Code 0 is success; every other code is turned into a result by
                // ConnectResult.fromCode.
                when (val code = result.code) {
                    0 -> {
                        ConnectResult.CONNECT_SUCCESS
                    }
                    else -> ConnectResult.fromCode(code)
                }
            }
        }
    }

    override suspend fun disconnect() {
        obuManager.disconnect()
    }

    /**
     * close does no releasing here; it runs the handshake and logs the outcome. A false handshake
     * becomes a plain Exception rather than a return value.
     */
    override fun close() {
        if (obuManager.handshake()) {
            Log.e("chengGuObuReader", "shakehand==true")
        } else {
            Log.e("chengGuObuReader", "shakehand==false")
            throw Exception("OBU设备握手失败,请重启OBU设备蓝牙重试!")
        }
    }

    override suspend fun getSn(): String {
        return withContext(Dispatchers.IO) {
            obuManager.readSerialNumber()
        }
    }

    override suspend fun transmitPlain(apdu: String): ByteArray {
        return withContext(Dispatchers.IO) {
            // An empty APDU is refused before anything reaches the device.
            if (apdu.isEmpty()) throw ApduException("指令为空")
            Log.e("chengGuObuReader", "apdu=" + apdu)
            val serviceStatus = obuManager.sendIcc(apdu)
            if (serviceStatus.code != 0) throw ApduException("指令异常: code:" + serviceStatus.code + "msg:" + serviceStatus.message)
            Log.e("chengGuObuReader","transCommand="+serviceStatus.info)
            // The cast assumes info holds the hex response text; any other type throws
            // ClassCastException.
            val responseData = serviceStatus.info as String
            // Only status word 9000 counts as success, checked on the hex text before decoding.
            if (!responseData.endsWith("9000")) throw ApduException("指令异常: responseData:$responseData")

            // strip the trailing status word
            val bytes = SimpleUtils.hex2bytes(responseData)
            // For "0102039000", hex2bytes gives five bytes and only the first three, 01 02 03, are
            // kept. A bare "9000" leaves an empty array.
            if (bytes.size > 1) {
                BytesBuffer().apply {
                    append(bytes,0,bytes.size-2)
                }.value
            }
            else SimpleUtils.hex2bytes(responseData)
        }
    }

    override suspend fun transmitSecure(apdu: String): ByteArray {
        return withContext(Dispatchers.IO) {
            if (apdu.isEmpty()) throw ApduException("指令为空,请重试")
            Log.e("chengGuObuReader", "esamapdu=" + apdu)
            val serviceStatus = obuManager.sendEsam(apdu)
            if (serviceStatus.code != 0) {
                // ApduErrorChecks may throw a more specific error for this code; if it returns,
                // the generic ApduException follows.
                ApduErrorChecks.throwIfErrorCode(serviceStatus.code)
                throw ApduException("指令异常: code:" + serviceStatus.code + "msg:" + serviceStatus.message)
            }
            Log.e("chengGuObuReader","esamtransCommand="+serviceStatus.info)
            val responseData = serviceStatus.info as String
            if (!responseData.endsWith("9000")) {
                // The response text gets the same specific check first, with the generic exception
                // as fallback.
                ApduErrorChecks.throwIfErrorCode(responseData)
                throw ApduException("指令异常: responseData:$responseData")
            }

            // strip the trailing status word
            val bytes = SimpleUtils.hex2bytes(responseData)
            if (bytes.size > 1) {
                BytesBuffer().apply {
                    append(bytes,0,bytes.size-2)
                }.value
            }
            else SimpleUtils.hex2bytes(responseData)
        }
    }
}
