/*
 * Activates an OBU by requesting a v2 activation code, writing the returned file data followed by
 * the MAC to the device, then reporting success; the device id is also overridden.
 */
package com.solnorix.etc.channel.obu

import com.google.gson.JsonObject
import com.solnorix.etcdevice.device.EtcDevice

class OpenObuHeiLongJiang(etcDevice: EtcDevice) : OpenObuDefault(etcDevice) {
    private val device: EtcDevice = etcDevice

    companion object {}

    override suspend fun activeObu() {
        val obuActiveCommand = requestActiveCode(JsonObject().apply {
            addProperty("version", "v2")
        }) {
            device.prepareActive(true)//强制激活
        }
        // Checks the response before any device write: empty file data, or a MAC that is not
        // exactly eight characters, throws.
        if (obuActiveCommand.fileData.isEmpty() || obuActiveCommand.mac.isEmpty() || obuActiveCommand.mac.length != 8) {
            throw Exception("龙通卡返回激活指令异常fileData:${obuActiveCommand.fileData} mac:${obuActiveCommand.mac}")
        }
        val command = "${obuActiveCommand.fileData}${obuActiveCommand.mac}"
        device.writeActiveCommand(command)
        reportActiveSuccess()
    }

    override suspend fun deviceId(): String {
        val defaultObuId = super.deviceId()
        val objUid = getObuId()
        // When the ids match, both branches give the same value, so the result always equals
        // getObuId.
        return if (defaultObuId != objUid) {
            objUid
        } else {
            defaultObuId
        }
    }
}
