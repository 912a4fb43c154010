/*
 * Connects an EtcCardDevice and then authenticates through a RetryCounter, which defaults to
 * DefaultAuthAdapter and so passes. connect opens and connects the device and runs authenticate
 * only on CONNECT_SUCCESS. A failed authentication closes the device.
 */
package com.solnorix.etcdevice.connection

import com.solnorix.etcdevice.device.ConnectResult
import com.solnorix.etcdevice.device.DeviceConnection
import com.solnorix.etcdevice.device.EtcCardDevice
import com.solnorix.etcdevice.device.RetryCounter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DeviceConnector(val device: EtcCardDevice, val authAdapter: RetryCounter = DefaultAuthAdapter()) : DeviceConnection {

    override fun isConnected(): Boolean {
        return device.isConnected2()
    }

    override suspend fun connect(): ConnectResult {
        device.open()
        val result = device.connect()
        // Any other connect result, such as a failure code, is returned unchanged and
        // authentication is skipped.
        if (result != ConnectResult.CONNECT_SUCCESS)
            return result

        return authenticate()
    }

    // A result of 0 from the auth adapter means authentication passed.
    internal suspend fun authenticate() = withContext(Dispatchers.IO) {
        // Runs on the IO dispatcher; any non-zero count, for example 3, closes the device and
        // yields AUTH_FAIL.
        if (authAdapter.getRetryCount() == 0) {
            ConnectResult.SUCCESS
        } else {
            device.close()
            ConnectResult.AUTH_FAIL
        }
    }

    override suspend fun disconnect() {
        withContext(Dispatchers.IO) {
            if (device.isConnected2())
                device.disconnect()
            // Reset runs even when the device was not connected.
            device.reset()
        }
    }
}
