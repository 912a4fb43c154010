/*
 * Sends an error record to the monitor service found through CommunicationServiceManager, and does
 * nothing when the lookup returns null.
 */
package com.solnorix.etc.common

import com.solnorix.phantom.communication.CommunicationServiceManager

fun logError(
    type: String,
    res: String,
    values: MutableMap<String, Any?>,
    exceptionStack: String,
    tag: String
) {
    val communicationService = CommunicationServiceManager.getService("com.solnorix.monitor.MonitorService")
    if (communicationService != null) {
        try {
            // Writes into the caller's map, so the caller's own map gains this key or has an
            // existing value overwritten.
            values["version"] = "3.6.4"
            communicationService.call(
                "monitorLog",
                arrayOf<Any>("etc", "ERROR", tag, type, res, exceptionStack, values)
            )
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }
}
