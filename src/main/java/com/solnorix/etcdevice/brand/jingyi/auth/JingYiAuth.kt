/*
 * Declares the authentication calls, name and version a JingYi card device exposes;
 * authenticateDefault calls authenticate with fixed arguments.
 */
package com.solnorix.etcdevice.brand.jingyi.auth

import com.solnorix.etcdevice.device.CardDeviceInfo

interface JingYiAuth : CardDeviceInfo {

    suspend fun authenticate(opcode: Int, req: String, device: String): Int

    suspend fun fetchStatus(): Int

    val deviceName: String

    val version: String

    suspend fun authenticateDefault(): Int {
        return authenticate(2, "BB7B", "CD304676")
    }
}
