/*
 * Sends an etc error log through a monitor service looked up by name. The JvmName makes Java
 * callers see reportError as a static method of a MonitorReporter class.
 */
@file:JvmName("MonitorReporter")

package com.solnorix.etc.monitor

import com.solnorix.phantom.communication.CommunicationServiceManager

/**
 * 通过监控服务上报 etc 错误日志，服务不存在时不做处理
 */
fun reportError(type: String, res: String, values: MutableMap<String, Any>, exceptionStack: String, tag: String) {
    val monitorService = CommunicationServiceManager.getService("com.solnorix.monitor.MonitorService") ?: return

    try {
        // This writes into the caller's own map, so the caller can see the added entry afterwards.
        values["version"] = "3.5.37"
        monitorService.call("monitorLog", "etc", "ERROR", tag, type, res, exceptionStack, values)
    } catch (throwable: Throwable) {
        // Any failure is printed and not passed on to the caller.
        throwable.printStackTrace()
    }
}
