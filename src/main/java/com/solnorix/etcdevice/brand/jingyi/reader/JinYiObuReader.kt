/*
 * Adapts an ObuInterface reader to the device scaffolding, running blocking interface calls on the
 * IO dispatcher. connect() reuses a link whose services are already discovered; otherwise it calls
 * connectDevice, and on code 0 it loads serial, version and name into private fields. readInfo,
 * getVersion and getDeviceName return those fields later. transmit checks the ack status from
 * BleApi before each card command, and transmitEncrypted requires a trailing 9000 on ESAM replies.
 * Both strip the two-byte status word from the hex reply. getChannel hands out a DeviceConnectAuth
 * that wraps this object and a JinyiAuthAdapter around it.
 */
package com.solnorix.etcdevice.brand.jingyi.reader

import android.util.Log

import com.android.recharge.ObuInterface
import com.lannovio.bluetooth.manage.BleApi
import com.synevik.util.BytesBuffer
import com.synevik.util.SimpleUtils
import com.solnorix.etcdevice.scaffold.DeviceConnectAuth
import com.solnorix.etcdevice.brand.jingyi.auth.JinyiAuthAdapter
import com.solnorix.etcdevice.brand.jingyi.auth.JinyiAuther
import com.solnorix.etcdevice.brand.jingyi.exception.ObuAckStatusCode
import com.solnorix.etcdevice.device.ConnectResult
import com.solnorix.etcdevice.device.DeviceConnector
import com.solnorix.etcdevice.device.DeviceLink
import com.solnorix.etcdevice.device.EtcDevice
import com.solnorix.etcdevice.exception.AckException
import com.solnorix.etcdevice.exception.throwForCode
import com.solnorix.etcdevice.exception.ApduException

import etc.obu.data.ServiceStatus

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class JinYiObuReader(private val obuInterface: ObuInterface) : JinyiAuther, DeviceLink, EtcDevice {
    /**
     * Holds the last code returned by intAuthDev, and is set to -1 by disconnect().
     */
    private var authResult: Int = 0
    /**
     * The same instance is passed as the link and to the auth adapter, so the connector's auth
     * calls come back to authenticate().
     */
    private val device = DeviceConnectAuth(this, JinyiAuthAdapter(this))
    private var version = ""
    private var devName = ""
    private var sn = ""
    private var battery = ""
    private var devAddress = ""
    private var verId = ""

    override suspend fun authenticate(type: Int, key: String, data: String): Int {

        return withContext(Dispatchers.IO) {

           // The interface's code is stored and also returned unchanged to the caller.
           val authDev = obuInterface.intAuthDev(type, key, data)

            setAuthResult(authDev)
             authDev
        }
    }

    override suspend fun disconnect() {
        // Reset before the interface call, so the stored auth code is -1 even if disconnectDevice
        // throws.
        authResult = -1
        obuInterface.disconnectDevice()
    }

    override fun isConnected(): Boolean {
        val connectStatus = obuInterface.connectStatus
        // Only SERVICES_DISCOVERED counts as connected, so a link that is still discovering
        // reports false and connect() will call connectDevice again.
        return connectStatus == etc.obu.data.ConnectStatus.SERVICES_DISCOVERED
    }

    override suspend fun connect(): ConnectResult {
        return withContext(Dispatchers.IO) {
            // An existing link skips connectDevice but still refreshes the cached device info.
            if (isConnected()) {
                loadDeviceInfo()
                ConnectResult.CONNECT_SUCCESS
            } else {
                Log.e("intAuthDev", "mAreaFlag++：" + BleApi.mAreaFlag.toInt())
                val serviceStatus: ServiceStatus = obuInterface.connectDevice()
                serviceStatus.serviceInfo
                serviceStatus.serviceCode
                val serviceCode = serviceStatus.serviceCode
                // Code 0 is success. Any other code is mapped through ConnectResult.fromCode, and
                // the cached info is left as it was.
                if (serviceCode == 0) {
                    // connect success
                    loadDeviceInfo()
                    ConnectResult.CONNECT_SUCCESS
                } else {
                    // connect error
                    ConnectResult.Companion.fromCode(serviceCode)
                }
            }
        }
    }

    override fun getChannel(): DeviceConnector {
        return device
    }

    override fun onStart() {
        // Sends a one-byte command (0xA2, length 1) in a 400-byte buffer, and the 400-byte output
        // is discarded.
        val input = ByteArray(400)
        input[0] = (0xA2).toByte()
        val output = ByteArray(400)
        obuInterface.transCommand(false, 1.toByte(), input, 1, output)
    }

    override suspend fun transmit(apdu: String): ByteArray {
        return withContext(Dispatchers.IO) {
            // The ack status is checked before the card command. A code that ObuAckStatusCode
            // recognises throws AckException first. Only unrecognised negative values disconnect
            // and throw ApduException.
            val ackStatus = BleApi.getAckStatus()
            val ackStatusCode = ObuAckStatusCode.getByCode(ackStatus)
            if(ackStatusCode != ObuAckStatusCode.UN_KNOWN){
                throw AckException(ackStatusCode)
            }
           if(ackStatus < 0){
               //disconnect
               obuInterface.disconnectDevice()
               throw ApduException("连接状态异常 ackStatus:${ackStatus}")
           }
            JinYiObuReader::class.java.simpleName
            // When the ack status equals 0xFC as a byte, the same one-byte command as onStart is
            // sent before the APDU.
            if (ackStatus == 0xFC.toByte()) {
                val input = ByteArray(400)
                input[0] = (0xA2).toByte()
                val output = ByteArray(400)
                obuInterface.transCommand(false, 1.toByte(), input, 1, output)
            }
            val response = obuInterface.cardCommand(apdu)
            val errCode = obuInterface.errCode

           val code = errCode.status
            // throwForCode may raise a typed exception for the status. Any nonzero status it lets
            // through still ends as ApduException with errString.
            throwForCode(code)
            if(code != 0){
                throw ApduException(errCode.errString)
            }
            val data = SimpleUtils.hex2bytes(response)
            // Drops the last two bytes (the status word). For example, "6F109000" decodes to 4
            // bytes and returns 6F10. A 2-byte reply returns an empty array, and 0 or 1 byte is
            // returned whole.
            if (data.size > 1) {
                val buffer = BytesBuffer()
                buffer.append(data, 0, data.size - 2)
                buffer.value
            } else {
                SimpleUtils.hex2bytes(response)
            }
        }
    }

    override suspend fun transmitEncrypted(esamApdu: String): ByteArray {
        return withContext(Dispatchers.IO) {
            val response = obuInterface.esamCommand(esamApdu)
            val errCode = obuInterface.errCode
            val code = errCode.status
            // A nonzero status always throws here: either the typed exception from throwForCode or
            // ApduException.
            if (code != 0) {
                throwForCode(code)
                throw ApduException(errCode.errString)

            } else {
                // A response must end with "9000" (data + status word), otherwise its text becomes
                // the exception message.
                if (!response.endsWith("9000")) {
                    throw ApduException(response)
                }
                val data = SimpleUtils.hex2bytes(response)
                // Same status-word stripping as transmit. The 9000 check above guarantees at least
                // two bytes, so a bare "9000" yields an empty array.
                if (data.size > 1) {
                    val buffer = BytesBuffer()
                    buffer.append(data, 0, data.size - 2)
                    buffer.value
                } else {
                    SimpleUtils.hex2bytes(response)
                }
            }
        }
    }

    override suspend fun readInfo(): String {
        // Empty string until loadDeviceInfo has run after a successful connect.
        return sn

    }

    override fun getDeviceId(): String {
        // A fixed identifier, independent of the connected unit's serial.
        return "JINYI"
    }

    override fun getVersion(): String {
        return version
    }

    fun setVersion(version: String) {
        this.version = version
    }



    override fun getDeviceName(): String {
        return devName
    }

    fun setDevName(devName: String) {
        this.devName = devName
    }



    fun setAuthResult(authResult: Int) {
        this.authResult = authResult
    }

    private fun loadDeviceInfo() {
        try {
            val deviceInformation = obuInterface.deviceInformation
            // A null info object leaves the previous values in place.
            if(deviceInformation != null){
                this.sn = deviceInformation.Sn
                this.setVersion(deviceInformation.Version)
                this.setDevName(deviceInformation.DevName)
                this.verId = deviceInformation.VerId
                this.battery = deviceInformation.Battery
                this.devAddress = deviceInformation.DevAddress
            }
        } catch (e: Exception) {
            // Any failure while reading the info is rethrown as a plain Exception with a fixed
            // retry message, so connect() fails even though the link is up.
            throw Exception("初始化obu数据失败,请重试")
        }

    }
}
