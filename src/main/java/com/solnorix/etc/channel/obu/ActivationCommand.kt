/*
 * Activates an ETC card by requesting an activation command, passing a block that moves the device
 * into its root directory, then sending that command securely to the card and reporting success.
 */
package com.solnorix.etc.channel.obu

import com.google.gson.JsonObject
import com.solnorix.etcdevice.device.EtcCardDevice

class ActivationCommand(private val etcDevice: EtcCardDevice) : ObuChannelHandler(etcDevice) {
    override suspend fun release() {
        requestActiveCode(JsonObject()) {
            etcDevice.apduIntoRootDir(true)
        }.let { cmd ->
            if (cmd.command.length <= 0 || cmd.command.length <= 8) {
                throw  Exception("ETC卡返回激活指令异常command:" + cmd.command)
            }
            cmd.command
            val command = cmd.command
            etcDevice.transmitSecure(command)
            val params = JsonObject().apply {
                addProperty("proListNo", cmd.proListNo)
            }
            // Reached only if transmitSecure returns without throwing.
            reportActiveSuccess(params)
        }
    }

    companion object
}
