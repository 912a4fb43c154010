/*
 * On each call it evaluates the suspend condition and takes the slot count from the first counter
 * when it is true, otherwise from the second.
 */
package com.solnorix.etcdevice.scaffold

import com.solnorix.etcdevice.device.SlotCounter

class ConditionAuthAdapter(private val trueAuthAdapter: SlotCounter, private val falseAuhAdapter: SlotCounter, private val condition: suspend () -> Boolean) : SlotCounter {
  private var ready: Boolean = true

  override suspend fun getSlotCount(): Int {
    ready = condition.invoke()
    return if (condition.invoke()) {
      trueAuthAdapter.getSlotCount()
    } else {
      falseAuhAdapter.getSlotCount()
    }
  }
}
