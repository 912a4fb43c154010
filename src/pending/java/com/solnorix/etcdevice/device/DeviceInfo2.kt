package com.solnorix.etcdevice.device

/**
 * Manufacturer is a plain property. Serial and license numbers come from suspending calls.
 */
interface DeviceInfo2 {
    val mfr: String
    suspend fun getSn(): String
    suspend fun getLicenseNo(): String
}
