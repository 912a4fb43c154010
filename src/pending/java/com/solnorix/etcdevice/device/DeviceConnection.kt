package com.solnorix.etcdevice.device

/**
 * Same shape as DeviceSession, except that the connection flag is named isConnected.
 */
interface DeviceConnection {
    val isConnected: Boolean
    suspend fun connect(): ConnectResult
    suspend fun disconnect()
}
