/*
 * Works out a Jinyi device's slot count through a ConditionAuthAdapter built from the remote and
 * HCB adapters, with checkAuth as its condition. checkAuth uses the device name, version and info.
 * All three adapters share the one auth source.
 */
package com.solnorix.etcdevice.brand.jingyi.auth

import com.solnorix.etcdevice.scaffold.ConditionAuthAdapter
import com.solnorix.etcdevice.device.SlotCounter

class JinyiAuthAdapter(val auth: JinyiAuther) : SlotCounter {
    private val hcbAdapter = JinyiHcbAuthAdapter(auth)
    private val remoteAdapter = JinyiYmmAuthAdapter(auth)

    private val adapter = ConditionAuthAdapter(remoteAdapter, hcbAdapter){
        checkAuth(auth.getDeviceName(), auth.getVersion(), auth.readInfo())
    }

    override suspend fun getSlotCount() = adapter.getSlotCount()

    // Only "JY" devices whose info ends with the name's suffix and whose version is at least 200 pass
    private fun checkAuth(deviceName: String, version: String, jinyiVersion: String): Boolean {
        try {
            if (!deviceName.startsWith("JY")) {
                return false
            }
            // replace removes every "JY" in the name, not just the prefix, so the name "JYAB"
            // requires the info to end with "AB".
            if (jinyiVersion.endsWith(deviceName.replace("JY", ""))) {
                try {
                    // A non-numeric version such as "V2.0" throws, is caught, and falls through to
                    // return false.
                    return version.toInt() >= 200
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }
}
