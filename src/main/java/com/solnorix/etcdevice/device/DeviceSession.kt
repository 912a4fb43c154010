/*
 * Declares a device lifecycle: a connection check, a suspending connect that returns a
 * ConnectResult, and disconnect.
 */
package com.solnorix.etcdevice.device

interface DeviceSession {
    fun isConnected2(): Boolean
    suspend fun connect(): ConnectResult
    suspend fun disconnect()
}
