package com.solnorix.etcdevice.device

/**
 * Same shape as DeviceSession, except that the connection check is named isConnected.
 */
interface DeviceConnection {
    fun isConnected(): Boolean
    suspend fun connect(): ConnectResult
    suspend fun disconnect()
}
