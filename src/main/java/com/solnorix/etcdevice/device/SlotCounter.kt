/*
 * Returns a slot count as an Int from a suspending call.
 */
package com.solnorix.etcdevice.device

interface SlotCounter {
    suspend fun getSlotCount(): Int
}
