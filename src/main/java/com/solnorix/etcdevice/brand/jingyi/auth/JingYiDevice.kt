/*
 * Answers getRetryCount by delegating to a ConditionalAuthAdapter. The adapter is built from a
 * JinYiDeviceAuth connector, a DeviceMatcher and a check on the device's name, version and serial
 * number.
 */
package com.solnorix.etcdevice.brand.jingyi.auth

import com.solnorix.etcdevice.connection.ConditionalAuthAdapter
import com.solnorix.etcdevice.device.RetryCounter

class JingYiDevice(val auth: JingYiAuth) : RetryCounter {

    private val matcher = DeviceMatcher(auth)
    private val connector = JinYiDeviceAuth(auth)

    private val session = ConditionalAuthAdapter(
        connector,
        matcher,
        {
            isValidAuth(auth.deviceName, auth.version, auth.getSn())
        }
    )

    override suspend fun getRetryCount(): Int {
        return session.getRetryCount()
    }

    // A "JY" device qualifies when its SN ends with the name's suffix and its version is at least 200
    private fun isValidAuth(deviceName: String, version: String, sn: String): Boolean {
        var isValid = false
        try {
            if (deviceName.startsWith("JY")) {
                // replace removes every occurrence of JY, not only the prefix, so a name JY12JY
                // leaves 12 as the suffix to match.
                val jySN = deviceName.replace("JY", "")
                if (sn.endsWith(jySN)) {
                    try {
                        // A name JY1234 with serial AB1234 and version 210 passes, while a version
                        // such as V2.0.1 makes toInt throw, which is caught and leaves the result
                        // false.
                        val versionNum = version.toInt()
                        if (versionNum >= 200) {
                            isValid = true
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return isValid
    }
}
