/*
 * Releases or activates an OBU on a card using commands from a CommandProvider. reset runs
 * releaseCard only when the card passes validation. releaseCard sends the system-info release
 * command, then the car-info release command, and then writes the release data. Each command sent
 * is the provider's command followed by the write code that was requested for it.
 */
package com.solnorix.etc.channel.obu

import com.google.gson.JsonObject
import com.solnorix.etc.channel.CommandProvider
import com.solnorix.etcdevice.device.EtcCardDevice

class ObuSanqinActivator(
    private val device: EtcCardDevice,
    private val cmdCreator: CommandProvider,
) : ObuChannelHandler(device) {

    companion object {
        private const val openObuSanqinTag = "OpenObuSanqin"
    }

    override suspend fun reset() {
        if (validateWithCard()) {
            releaseCard()
            return
        } else {
            // A card that fails validation is rejected, with its card number and device id in the
            // message.
            throw Exception("不支持Obu发行\ncardNo:${getCardNo()} \ndeviceId${getDeviceId()}")
        }
    }

    override suspend fun release() {
        val activeRsuCmd = cmdCreator.activeSysInfoCmd()
        val jsonReq = JsonObject().apply {
            addProperty("cmd", activeRsuCmd)
            addProperty("type", 2)
        }
        val command =
            requestActiveCode(jsonReq) { device.apduIntoRootDir(true) }
        // The write code is appended to the same command that was sent in the request.
        device.transmitSecure(activeRsuCmd + command.wrtCode)
        reportActiveSuccess()
        return
    }

    suspend fun releaseCard() {

        sendCommand(
            commandType = 2,// 禁标
            activeCode = cmdCreator.releaseSysInfoCmd()
        ) { device.apduIntoRootDir(true) }

        // This runs after the system-info release and selects EF01 instead of the root directory.
        sendCommand(
            commandType = 1,//禁车
            activeCode = cmdCreator.releaseCarInfoCmd()
        ) { device.apduIntoEF2EF01(true) }

        writeReleaseData()
        return
    }

    // Sends a command of the given type, running the block on the device first
    suspend fun sendCommand(
        commandType: Int,
        activeCode: String,
        block: suspend () -> Unit,
    ) {
        val jsonReq = JsonObject().apply {
            addProperty("cmd", activeCode)
            addProperty("type", commandType)
        }
        val command = requestReleaseCode(jsonReq, block = block)
        device.transmitSecure(activeCode + command.wrtCode)
    }

}
