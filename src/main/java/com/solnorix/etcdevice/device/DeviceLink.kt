/*
 * Has the same three members as DeviceConnector, but as a separate interface.
 */
package com.solnorix.etcdevice.device

interface DeviceLink {
    suspend fun connect(): ConnectResult
    suspend fun disconnect()
    fun isConnected(): Boolean
}
