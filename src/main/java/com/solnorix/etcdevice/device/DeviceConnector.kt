/*
 * Suspending connect and disconnect calls plus a synchronous connection-state check.
 */
package com.solnorix.etcdevice.device

interface DeviceConnector {
    /** 连接设备 */
    suspend fun connect(): ConnectResult
    /** 断开设备连接 */
    suspend fun disconnect()
    /** 返回设备连接状态 */
    fun isConnected(): Boolean
}
