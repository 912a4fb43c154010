/*
 * Slot counter that always reports 0, which DeviceConnectAuth treats as passed authentication.
 */
package com.solnorix.etcdevice.scaffold

import com.solnorix.etcdevice.device.SlotCounter

class AlwaysPassAuthAdapter : SlotCounter {
  override suspend fun getSlotCount(): Int {
    return 0
  }
}
