/*
 * Adapts a GVObuSDK Bluetooth OBU to the DeviceConnector and EtcCardDevice interfaces. If the SDK
 * already reports a link, connect() succeeds at once. Otherwise awaitConnection registers a
 * callback, starts the SDK connect and polls shared flags on the IO dispatcher until a callback or
 * a 30 s timeout clears them. After that, readDeviceInfo caches the device information and runs
 * the SDK environment initialization. getSn asks the SDK for a device ID only once, and only when
 * the cached serial is short. transmitPlain and transmitSecure send one hex APDU through
 * cosChannel and return the response bytes without the trailing status word.
 */
package com.solnorix.etcdevice.brand.jingyi.obu

import android.util.Log
import com.lannovio.android_gvbledevicesdk.manage.bean.ConnectStatus
import com.lannovio.android_gvbledevicesdk.manage.bean.DeviceInitResult
import com.lannovio.android_gvbledevicesdk.manage.callback.BleConnectCallback
import com.lannovio.android_gvbledevicesdk.manage.sdk.GVObuSDK
import com.elvelin.utils.ApduException
import com.synevik.util.BytesBuffer
import com.synevik.util.SimpleUtils
import com.solnorix.etcdevice.device.ConnectResult
import com.solnorix.etcdevice.device.EtcCardDevice
import com.solnorix.etcdevice.device.DeviceConnector
import com.solnorix.etcdevice.util.proxy.NoOpProxy.NoOpInvocationHandler
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class JingyiObuConnector(private val sdk: GVObuSDK) : DeviceConnector, EtcCardDevice {

    /**
     * Assigned in init as a java.lang.reflect.Proxy whose calls all go to NoOpInvocationHandler.
     */
    private val connectorProxy: DeviceConnector
    /**
     * Stays empty until readDeviceInfo copies the device's Sn or getSn stores a device ID.
     */
    private var serialNumber: String = ""

    private var deviceNo = ""
    fun setSerialNumber(value: String) {
        serialNumber = value
    }

    fun getSerialNumber(): String = serialNumber

    override fun getMfr(): String {
        return "JINYI"
    }

    override fun isConnected(): Boolean = isConnected2()

    override fun isConnected2(): Boolean {
        return sdk.isConnected
    }

    override suspend fun connect(): ConnectResult {
        // When already connected, readDeviceInfo is skipped, so the cached device fields are not
        // refreshed.
        if (isConnected2()) return ConnectResult.CONNECT_SUCCESS
        // NOT_FOUND covers both a failure callback and the 30 s timeout.
        if (awaitConnection()) {
            readDeviceInfo()
            return ConnectResult.CONNECT_SUCCESS
        }
        return ConnectResult.NOT_FOUND
    }


    override suspend fun disconnect() {
        // sdk.isConnected at call time decides which SDK disconnect method runs.
        if (sdk.isConnected)
            sdk.disConnectDevice()
        else
            sdk.disConnect()
    }

    private  var version = ""
    private var deviceType = ""
    private var battery = ""
    private var verId = ""
    private var devName = ""

    /**
     * The two try blocks are independent, so a failure reading information still lets
     * initialization run. Exceptions are only printed, so connect still reports success.
     */
    private fun readDeviceInfo() {
        //读设备信息
        try {
            val deviceInformation = sdk.deviceInformation
            // A null information object leaves the previously cached fields unchanged.
            if (deviceInformation != null) {
                serialNumber = deviceInformation.Sn
                version = deviceInformation.Version
                verId = deviceInformation.VerId
                devName = deviceInformation.DevName
                battery= deviceInformation.Battery
                devAddress= deviceInformation.DevAddress
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        //环境初始化
        try {
            val initResult = DeviceInitResult()
            sdk.deviceInitialize(initResult)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * These flags are shared between the polling loop and the SDK callbacks, which end the loop by
     * clearing connecting.
     */
    private var connecting: Boolean = false
    private var connectSuccess: Boolean = false
    private var connectElapsedMs: Long = 0

    private suspend fun awaitConnection(): Boolean {
        // Reset before registering the callback so that values left from an earlier attempt cannot
        // end or decide this wait.
        connectSuccess = false
        connecting = true
        connectElapsedMs = 0

        sdk.setBleConnectCallback(object : BleConnectCallback {
            override fun OnBleConnectFail(connectStatus: ConnectStatus) {
                //手机连接蓝牙异常回调
                connectSuccess = false
                connecting = false

            }

            override fun OnBleConnect() {
                //手机连接蓝牙回调
                //需要调用sdk.isConnected判断是否真的连接上OBU
                if (sdk.isConnected) {
                    connectSuccess = true
                    connecting = false
                } else {
                    connectSuccess = false
                    connecting = false
                }
            }

            // Leaves the flags untouched, so a disconnect during the wait does not end polling;
            // only the timeout does.
            override fun OnBleDisconnect() {
                //手机连接断开蓝牙回调
            }
        })
        sdk.connect()
        // Polling runs on the IO dispatcher so that Thread.sleep blocks a worker thread rather
        // than the caller's thread.
        withContext(Dispatchers.IO) {
            while (connecting) {
                try {
                    Thread.sleep(50)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Only sleep intervals are counted, so 600 iterations of 50 ms reach 30000 and end
                // the wait as a failure.
                connectElapsedMs += 50
                if (connectElapsedMs >= 30000) { // 30s超时
                    connectSuccess = false
                    connecting = false
                    Log.e("JinYNewObuReader", "connectObu=====(超时)")
                }
            }
        }

        return connectSuccess
    }
    private var deviceIdPending = true
    /**
     * A cached serial of up to 10 characters is treated as not yet holding a real device ID.
     */
    private val snMaxLength = 10

    private var devAddress=""
    override suspend fun getSn(): String {
        return withContext(Dispatchers.IO) {
            // Example: an empty serial on the first call queries getDeviceID, while a 16-character
            // serial is returned as is. deviceIdPending is cleared whether or not the query
            // succeeded, so each instance tries only once.
            if (getSerialNumber().length <= snMaxLength && deviceIdPending) { //无卡sn
                val esTL = arrayOfNulls<String>(1)
                val deviceID = sdk.getDeviceID(esTL)
                // Any nonzero code or null result keeps the current serial.
                if (deviceID != null && deviceID.code == 0) { // 返回数据
                    setSerialNumber(deviceID.data)
                }

                deviceIdPending = false
            }
            getSerialNumber()
        }

    }

    /**
     * 普通报文
     */
    override suspend fun transmitPlain(apdu: String): ByteArray {
        return withContext(Dispatchers.IO) {
            if (apdu.isEmpty() || apdu.isEmpty()) {
                throw java.lang.Exception("指令为空,请重试")
            }

            val data = arrayOf(apdu)
            val esTL = arrayOfNulls<String>(1)
            // The response hex comes back in esTL[0]. The second argument (1 here, 2 in
            // transmitSecure) is the only difference between the two SDK calls.
            val resultInfo = sdk.cosChannel(0, 1, data, 1, esTL)
            // A missing response becomes "", which fails every suffix check below.
            var response = if (esTL[0] == null) "" else esTL[0]!!
            // 6A83 and 6983 are checked before the general code check, by numeric code or by
            // response suffix, and are raised as ApduException carrying that status.
            if (resultInfo.code == 0x6a83 || response.endsWith("6A83") ) {
                throw  ApduException("6A83")
            }
            if (resultInfo.code == 0x6983 || response.endsWith("6983") ) {
                throw  ApduException("6983")
            }
            if (resultInfo.code != 0) {
                throw Exception("response:" + response + "=apdu:" + apdu + "=code:"
                        + resultInfo.code + "=msg:" + resultInfo.message + "=data:" + resultInfo.data)

            }
            // Any status word other than 9000 is thrown with the raw response as the message.
            if (!response!!.endsWith("9000")) {
               throw  Exception(response)
            }
            val bytes = SimpleUtils.hex2bytes(esTL[0])

            // Drops the two status bytes. Example: "0102039000" gives 5 bytes and returns 01 02
            // 03, and a bare "9000" returns an empty array.
            if (bytes.size > 1) {
                val handler = BytesBuffer()
                val tempArr: ByteArray = bytes
                handler.append(tempArr, 0, tempArr.size - 2)
                return@withContext handler.value
            } else {
                return@withContext SimpleUtils.hex2bytes(esTL[0])

            }

        }
    }

    /**
     * Follows the same flow as transmitPlain over channel 2, except that 6A83 and 6983 are thrown
     * as plain Exception rather than ApduException.
     */
    override suspend fun transmitSecure(apdu: String): ByteArray {
        return withContext(Dispatchers.IO) {
            if (apdu.isEmpty() || apdu.isEmpty()) {
                throw java.lang.Exception("指令为空,请重试")
            }

            val data = arrayOf(apdu)
            val esTL = arrayOfNulls<String>(1)
            val resultInfo = sdk.cosChannel(0, 2, data, 1, esTL)
            var response = if (esTL[0] == null) "" else esTL[0]!!
            if (resultInfo.code == 0x6a83 || response.endsWith("6A83") ) {
                throw  Exception("6A83")
            }
            if (resultInfo.code == 0x6983 || response.endsWith("6983") ) {
                throw  Exception("6983")
            }
            if (resultInfo.code != 0) {
                throw Exception("response:" + response + "=apdu:" + apdu + "=code:"
                        + resultInfo.code + "=msg:" + resultInfo.message + "=data:" + resultInfo.data)

            }
            if (!response!!.endsWith("9000")) {
                throw  Exception(response)
            }
            val bytes = SimpleUtils.hex2bytes(esTL[0])

            if (bytes.size > 1) {
                val handler = BytesBuffer()
                val tempArr: ByteArray = bytes
                handler.append(tempArr, 0, tempArr.size - 2)
                return@withContext handler.value
            } else {
                return@withContext SimpleUtils.hex2bytes(esTL[0])

            }

        }
    }
init {
    // The cast is unchecked because newProxyInstance returns Object, but the proxy implements only
    // DeviceConnector.
    @Suppress("UNCHECKED_CAST")
    connectorProxy = Proxy.newProxyInstance(
        DeviceConnector::class.java.classLoader,
        arrayOf(DeviceConnector::class.java),
        NoOpInvocationHandler
    ) as DeviceConnector
}

}
