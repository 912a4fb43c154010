/*
 * Adapts an EtcClient to EtcCardDevice. connect checks the card's service code. The two transmit
 * methods send framed APDUs, strip a 4-character header from the reply, require status word 9000
 * and return the bytes before it. Every client call in the suspending members runs inside
 * withContext(Dispatchers.IO).
 */
package com.solnorix.etcdevice.brand.aldaria

import android.text.TextUtils
import android.util.Log
import com.elvelin.utils.ApduException
import com.synevik.util.BytesBuffer
import com.synevik.util.SimpleUtils
import com.aldaria.lw.etc.f.EtcClient
import com.solnorix.etcdevice.device.ConnectResult
import com.solnorix.etcdevice.device.DeviceConnector
import com.solnorix.etcdevice.device.EtcCardDevice
import com.solnorix.etcdevice.util.proxy.NoOpProxy.NoOpInvocationHandler
import java.lang.reflect.Proxy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// DeviceConnector members that are not overridden here go to a dynamic proxy
class AldariaMbEtcDevice (mWJMbEtc: EtcClient) : DeviceConnector by Proxy.newProxyInstance(
        DeviceConnector::class.java.classLoader, arrayOf<Class<*>>(DeviceConnector::class.java),
        NoOpInvocationHandler) as DeviceConnector,
        EtcCardDevice {
    /**
     * etc is the only state this class holds; getEtc returns it, and every call below goes through
     * it.
     */
    private val etc: EtcClient = mWJMbEtc
    fun getEtc(): EtcClient {
        return etc
    }

    override fun isConnected2(): Boolean = etc.isDebug

    override suspend fun connect(): ConnectResult {
       // The client calls block, so they run on the IO dispatcher rather than the caller's thread.
       return withContext(Dispatchers.IO){
            // When isConnected2 (the client's isDebug flag) is true, success is returned without
            // querying the card.
            if(!isConnected2()){
                // Only the serviceCode of the queryCard reply is used; the rest of the reply is
                // discarded.
                val serviceCode = getEtc().queryCard().serviceCode
                // A service code of 0 means success; any other code is mapped through
                // ConnectResult.fromCode.
                if(serviceCode == 0) ConnectResult.CONNECT_SUCCESS else ConnectResult.fromCode(serviceCode)
            }else{
                ConnectResult.CONNECT_SUCCESS
            }
        }

    }

    /**
     * disconnect only issues queryState and ignores its reply; nothing else in this class changes.
     */
    override suspend fun disconnect() {
        etc.queryState()
    }

    /**
     * All the work happens inside withContext, so the exceptions thrown below surface in the
     * caller's coroutine.
     */
    override suspend fun transmitPlain(apdu: String): ByteArray {
        return withContext(Dispatchers.IO){
            // A null apdu throws NullPointerException here; an empty one throws the exception
            // below.
            if (apdu!!.length != 0) {
                // "01" followed by the APDU length in bytes
                val s = "01" + SimpleUtils.bytes2hex(byteArrayOf((apdu.length / 2).toByte()))
                Log.e("aldaRia9901", "apdu=$apdu")
                Log.e("aldaRia9901", "apdu=$s$apdu")
                // This client carries card commands through readRecord; transmitSecure sends ESAM
                // commands through writeRecord.
                val response = getEtc().readRecord("$s$apdu")
                // A non-zero service code fails before the response text is parsed.
                if (response.serviceCode != 0) {
                    // A non-zero serviceCode becomes a plain Exception holding the code and the
                    // info text, not an ApduException.
                    throw java.lang.Exception("code:"+response.serviceCode+"msg:"+response.serviceInfo)
                }
                var responseData = response.serviceInfo
                Log.e("aldaRia9901", "responseData=$responseData")
                // Drop the 4-character header in front of the response
                if (responseData != null&&responseData.length>=4) {
                    responseData = responseData.substring(4)
                }
                Log.e("aldaRia9901", "responseData=$responseData")
                if (!TextUtils.isEmpty(responseData)) {
                    // Every '&' is removed before the status word is checked.
                    responseData = responseData.replace("&".toRegex(), "")
                }
                // Only a response ending in status word 9000 is accepted; anything else raises
                // ApduException with the response text.
                if (!responseData.endsWith("9000")) {
                    throw ApduException(responseData)
                }
                val res = SimpleUtils.hex2bytes(responseData)
               // The trailing two status bytes are cut off, so "AABB9000" returns AA BB and a bare
               // "9000" returns an empty array.
               return@withContext if(res.size>1) {
                    val buffer = BytesBuffer()
                   buffer.append(res, 0, res.size - 2)
                    buffer.value
                } else {
                    // This branch returns the whole decoded reply when it is one byte long or
                    // shorter.
                    SimpleUtils.hex2bytes(responseData)
                }
            }else{
                throw Exception("指令为空,请重试")
            }
        }
    }

    override suspend fun transmitSecure(apdu: String): ByteArray {
        return withContext(Dispatchers.IO){
            // Same empty check as transmitPlain, written with isNotEmpty; an empty command throws
            // the same plain Exception.
            if (apdu!!.isNotEmpty()) {
                // Same framing as transmitPlain, so "0084000008" (10 hex chars, 5 bytes) is sent
                // as "01050084000008".
                val s = "01" + SimpleUtils.bytes2hex(byteArrayOf((apdu.length / 2).toByte()))
                Log.e("aldaRia9901", "esamApdu=$apdu")
                Log.e("aldaRia9901", "esamApdu=$s$apdu")
                // The framed ESAM command goes out through writeRecord, where transmitPlain uses
                // readRecord.
                val response = getEtc().writeRecord("$s$apdu")
                if (response.serviceCode != 0) {
                    throw java.lang.Exception("code:"+response.serviceCode+"msg:"+response.serviceInfo)
                }
                var responseData = response.serviceInfo
                Log.e("aldaRia9901", "esamResponseData=$responseData")
                // Unlike the card path, '&' characters are not stripped from ESAM responses.
                if (responseData != null&&responseData.length>=4) {
                    // The header is dropped the same way as on the card path, so "12340102039000"
                    // becomes "0102039000".
                    responseData = responseData.substring(4)
                }
                Log.e("aldaRia9901", "esamResponseData=$responseData")
                // A reply that does not end in 9000 after the header throws ApduException with the
                // remaining text.
                if (!responseData.endsWith("9000")) {
                    throw ApduException(responseData)
                }
                val res = SimpleUtils.hex2bytes(responseData)
               // The status word is stripped as in transmitPlain, so "0102039000" returns the
               // bytes 01 02 03.
               return@withContext if(res.size>1) {
                    val buffer = BytesBuffer()
                   buffer.append(res, 0, res.size - 2)
                    buffer.value
                } else {
                    SimpleUtils.hex2bytes(responseData)
                }
            }else{
                throw Exception("指令为空,请重试")
            }
        }
    }

    override suspend fun getSn(): String {
        return withContext(Dispatchers.IO){
            // Any failure reading the serial number yields an empty string instead of throwing.
            try {
                // The client's responseText is returned as the serial number string.
                getEtc().responseText;
            }catch (e:Exception){
                e.printStackTrace()
                ""
            }
        }
    }

    override fun getMfr(): String {
      // getMfr is a constant and is not suspending, so it needs no client call.
      return "ALDARIA"
    }
}
