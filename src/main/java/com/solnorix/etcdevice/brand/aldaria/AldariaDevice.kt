/*
 * Adapts an EtcBleClient to the DeviceConnector and EtcCardDevice interfaces, sending APDU hex
 * strings over BLE on the IO dispatcher. Both transmit methods prefix the APDU with "01" and a
 * one-byte length, then call transCommand. They drop a four-character header from the reply,
 * require a trailing "9000" status and return the data without those two status bytes. getSn calls
 * apduIntoRootDir before its secure read, and connection state comes from a static flag in the
 * client library, not from the client instance.
 */
package com.solnorix.etcdevice.brand.aldaria

import android.text.TextUtils
import com.synevik.util.BytesBuffer
import com.synevik.util.SimpleUtils
import com.aldaria.etcble.hcb.api.EtcBleClient
import com.solnorix.etcdevice.device.ConnectResult
import com.solnorix.etcdevice.device.DeviceConnector
import com.solnorix.etcdevice.device.EtcCardDevice
import com.solnorix.etcdevice.exception.ApduException
import com.solnorix.etcdevice.util.proxy.NoOpProxy.NoOpInvocationHandler
import java.lang.reflect.Proxy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AldariaDevice(private val mGxWjBle: EtcBleClient,
                  private val channel:String) : DeviceConnector,EtcCardDevice {


    // Proxy of DeviceConnector backed by the no-op handler
    private val connector = Proxy.newProxyInstance(
            DeviceConnector::class.java.classLoader,
            arrayOf(DeviceConnector::class.java),
            NoOpInvocationHandler) as DeviceConnector

    private val channelCode = channel

    override suspend fun transmitPlain(apdu: String): ByteArray = withContext(Dispatchers.IO) {

        if(apdu.length==0){
            throw Exception("指令为空,请重试")
        }

        // The length byte is half the hex length, so "00B0810A08" (10 characters, 5 bytes) is sent
        // as "0105" followed by the APDU.
        val apdu = "01" + SimpleUtils.bytes2hex(byteArrayOf((apdu.length / 2).toByte()))+apdu

        val rslt = mGxWjBle.transCommand(apdu,"A3","00")

        if (rslt.code != 0) {
            throw ApduException("指令异常 code:" + rslt.code + " msg:" + rslt.info)
        }

        var res = rslt.info

        // The first four hex characters of the reply are removed before the status check; a reply
        // shorter than four characters is kept whole.
        if(res!=null && res.length >=4){
            res = res.substring(4)
        }

        if (!TextUtils.isEmpty(res)) {
            // Only the plain path strips "&" characters from the reply before it is parsed as hex.
            res = Regex("&").replace(res!!, "")
        }

        // A null or empty reply has no "9000" ending, so it throws here too.
        if (!(res ?: "").endsWith("9000")) {
            throw ApduException("指令异常:" + res )
        }


        val rslts= SimpleUtils.hex2bytes(res)

        // The last two bytes (90 00) are cut off, so a reply of "AB9000" returns the single byte
        // AB.
        if(rslts.size > 1) {

            val bb = BytesBuffer()

            bb.append(rslts, 0, rslts.size - 2)

            bb.value
        }else {

            SimpleUtils.hex2bytes(res)

        }

    }

    override suspend fun transmitSecure(apdu: String): ByteArray = withContext(Dispatchers.IO) {

        if(apdu.length==0){
            throw Exception("指令为空,请重试")
        }

        val apdu = "01" + SimpleUtils.bytes2hex(byteArrayOf((apdu.length / 2).toByte()))+apdu

        // The channel code picks the command type: "2301" maps to "A7"; "4501" and any other
        // channel use "A0".
        val cc = if (channelCode == "4501") {
            "A0"
        } else if (channelCode == "2301") {
            "A7"
        } else {
            "A0"
        }

        val rslt = mGxWjBle.transCommand(apdu, cc, "00")


        if (rslt.code != 0) {
            throw ApduException("指令异常 code:" + rslt.code + " msg:" + rslt.info)
        }
        var res = rslt.info

        if(res!=null && res.length >=4){
            res = res.substring(4)
        }

        if (!(res ?: "").endsWith("9000")) {
            throw ApduException("指令异常:" + res )
        }

        val rslts= SimpleUtils.hex2bytes(res)

        if(rslts.size > 1) {

            val bb = BytesBuffer()

            bb.append(rslts, 0, rslts.size - 2)

            bb.value
        }else {

            SimpleUtils.hex2bytes(res)

        }
    }


    /**
     * Connect device
     * @return CONNECT_SUCCESS if connected, otherwise the result mapped from the error code
     */
    override suspend fun connect(): ConnectResult = withContext(Dispatchers.IO) {

        // If the library already reports a connection, this returns at once and connectDevice is
        // not called.
        if (isConnected2()) {
            return@withContext ConnectResult.CONNECT_SUCCESS
        }

        val result = mGxWjBle.connectDevice()

        val resultCode = result.code

        // A zero code sleeps for one second on the IO thread before reporting success; any other
        // code is mapped through ConnectResult.fromCode.
        if (resultCode == 0) {
            // Wait one second after a fresh connection
            Thread.sleep(1000)
            ConnectResult.CONNECT_SUCCESS
        } else {
            ConnectResult.fromCode(resultCode)
        }
    }

    /**
     * Disconnect from device
     */
    override suspend fun disconnect()  {
         // This is not wrapped in withContext, so it runs on the caller's dispatcher.
         mGxWjBle.disconnectDevice()
    }

    override suspend fun getSn(): String = withContext(Dispatchers.IO){
        apduIntoRootDir(true)
        // The data bytes, without the status word, are returned as an uppercase-or-lowercase hex
        // string as produced by bytes2hex.
        SimpleUtils.bytes2hex(transmitSecure("00B0810A08"))
    }

    /**
     * Get the device manufacturer
     * @return
     */
    override fun getMfr() = "ALDARIA"

    override fun isConnected(): Boolean = isConnected2()

    /**
     * The flag is static, so every instance reports the same state.
     */
    override fun isConnected2() = com.aldaria.etcble.hcb.constants.BleCommonConstants.isConnected
}
