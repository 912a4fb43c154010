/*
 * Declares what a card device reports about itself: its maker, its serial number and its license
 * number.
 */
package com.solnorix.etcdevice.device

/**
 * Manufacturer is a plain call. Serial and license numbers come from suspending calls.
 */
interface CardDeviceInfo {
    fun getMfr(): String
    suspend fun getSn(): String
    suspend fun getLicenseNo(): String
}
