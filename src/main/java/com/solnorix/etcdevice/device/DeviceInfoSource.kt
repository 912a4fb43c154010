/*
 * Supplies a device ID synchronously, while version and info are read suspending.
 */
package com.solnorix.etcdevice.device

interface DeviceInfoSource {
    fun getDeviceId(): String
    suspend fun readVersion(): String
    suspend fun readInfo(): String
}
