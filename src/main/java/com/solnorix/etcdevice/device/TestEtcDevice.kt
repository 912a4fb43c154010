/*
 * Stands in for an EtcCardDevice without any hardware. Identity values come from the constructor,
 * connection calls always succeed, plain and secure transmits return empty arrays, and APDU
 * randoms are generated locally. The remaining card, TLV and lifecycle calls are forwarded to a
 * reflection proxy built over EtcCardDevice with NoOpInvocationHandler. Their outcome therefore
 * depends on that handler rather than on this class's state.
 */
package com.solnorix.etcdevice.device

import com.solnorix.etcdevice.connection.DeviceConnector
import com.solnorix.etcdevice.util.proxy.NoOpProxy.NoOpInvocationHandler
import java.lang.reflect.Proxy

class TestEtcDevice(
    lisenceNo: String,
    private val sn: String,
    private val cardNo: String,
    private val mfr: String = "TEST"
) : EtcCardDevice {
    /**
     * Builds length*2 random hex digits and uppercases them; isEsam is ignored. For example,
     * length 4 gives 8 characters. Length must be at least 1, because an empty range makes reduce
     * throw.
     */
    override suspend fun getApduRandom(length: Int, isEsam: Boolean): String {
        // generate a hexString with length
        return (length * 2 downTo 1).map {
                Integer.toHexString((0..15).random())
            }
            .reduce { left: String, right: String -> "$left$right" }
            .uppercase()
    }

    override suspend fun getCardNo(): String {
        return cardNo
    }

    private val licenseNo: String = lisenceNo

    override suspend fun getLicenseNo(): String {
        return licenseNo
    }

    override suspend fun getSn(): String {
        return sn
    }

    /**
     * Reports CONNECT_SUCCESS (code 1) without any I/O. isConnected2 stays true whether or not
     * this method is called.
     */
    override suspend fun connect(): ConnectResult {
        return ConnectResult.CONNECT_SUCCESS
    }

    companion object {
        private const val TAG = "TestEtcDevice"
    }

    /**
     * The proxy is created once per instance, and every forwarded call below goes through its
     * invocation handler.
     */
    private val delegate = Proxy.newProxyInstance(EtcCardDevice::class.java.classLoader, arrayOf(EtcCardDevice::class.java), NoOpInvocationHandler) as EtcCardDevice

    override suspend fun disconnect() {
    }

    override fun getMfr(): String = mfr

    override fun isConnected2(): Boolean = true

    override suspend fun transmitPlain(command: String): ByteArray {
        return byteArrayOf()
    }

    override suspend fun transmitSecure(command: String): ByteArray {
        return byteArrayOf()
    }

    // the no-op proxy cannot answer an object; the session reads this device's own state
    override val session: DeviceConnection
        get() = DeviceConnector(this)

    override suspend fun runTlvCommand(command: String, isEsam: Boolean): String {
        return delegate.runTlvCommand(command,isEsam)
    }

    override suspend fun transmitAlt(command: String): ByteArray {
        return delegate.transmitAlt(command)
    }

    override suspend fun apduIntoEF2EF01(isEsam: Boolean) {
        delegate.apduIntoEF2EF01(isEsam)
    }

    override suspend fun read0015(isEsam: Boolean): ByteArray {
        return delegate.read0015(isEsam)
    }

    override fun open() {
        delegate.open()
    }

    override fun close() {
        delegate.close()
    }

    override suspend fun getDeviceInfo(): String {
        return delegate.getDeviceInfo()
    }

    override fun reset() {
        delegate.reset()
    }

    override suspend fun apduIntoDF01(isEsam: Boolean) {
       delegate.apduIntoDF01(isEsam)
    }

    override suspend fun apduIntoRootDir(isEsam: Boolean) {
        delegate.apduIntoRootDir(isEsam)
    }

    /**
     * This call goes to the proxy, so its result need not match the cardNo that getCardNo returns.
     */
    override suspend fun readCardNo(): String {
        return delegate.readCardNo()
    }

}
