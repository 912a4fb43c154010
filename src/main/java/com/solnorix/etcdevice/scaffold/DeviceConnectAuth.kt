/*
 * Connects an EtcDevice and then authenticates it through a SlotCounter. connect stops the device
 * and reconnects it. Only on CONNECT_SUCCESS does it ask the adapter, starting the device and
 * returning SUCCESS, or returning AUTH_FAIL. Any other connect result is passed back unchanged.
 */
package com.solnorix.etcdevice.scaffold

import com.solnorix.etcdevice.device.ConnectResult
import com.solnorix.etcdevice.device.DeviceConnector
import com.solnorix.etcdevice.device.EtcDevice
import com.solnorix.etcdevice.device.SlotCounter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DeviceConnectAuth(val device: EtcDevice, val authAdapter: SlotCounter = AlwaysPassAuthAdapter()) : DeviceConnector {

  override suspend fun connect(): ConnectResult {
    device.onStop()
    val connectResult = device.connect()
    return if (connectResult == ConnectResult.CONNECT_SUCCESS) {
      authenticate()
    } else {
      connectResult
    }
  }

  // A result of 0 from the auth adapter means authentication passed.
  internal suspend fun authenticate(): ConnectResult = withContext(Dispatchers.IO) {
    val reqOk = authAdapter.getSlotCount() == 0
    if (reqOk) {
      device.onStart()
      ConnectResult.SUCCESS
    } else {
      ConnectResult.AUTH_FAIL
    }
  }

  override suspend fun disconnect() {
    withContext(Dispatchers.IO) {
      if (device.isConnected()) {
        device.disconnect()
      }
      // onRelease runs even when the device was not connected.
      device.onRelease()
    }
  }

  override fun isConnected(): Boolean {
    return device.isConnected()
  }
}
