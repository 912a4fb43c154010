/*
 * Issues an OBU through reset and activates it through release, in both cases by fetching cos
 * command strings from the server and sending them to the device with transmitSecure. Every fetch
 * passes a setup lambda that sends D130 in plain mode and selects a directory, and
 * requestReleaseCode and requestActiveCode decide when that lambda runs. A null or empty cos
 * always stops the flow with an exception before anything is transmitted for that step.
 */
package com.solnorix.etc.channel.obu

import com.google.gson.JsonObject
import com.solnorix.etcdevice.device.EtcCardDevice

class QiluObuIssuer(etcDevice: EtcCardDevice) : ObuChannelHandler(etcDevice) {
    /**
     * device is the same EtcCardDevice given to ObuChannelHandler, and every command here goes
     * through it.
     */
    private val device = etcDevice

    override suspend fun reset() {
        // Only a card that passes validateWithCard is issued; any other card throws, with its card
        // number and device id in the message.
        if (validateWithCard()) {
            writeCardInfo()
        } else {
            throw Exception("不支持Obu发行\ncardNo:${this.getCardNo()} \ndeviceId${getDeviceId()}")
        }
    }

    override suspend fun release() {
        val cmd = requestActiveCode {
            device.transmitPlain("D130")
            device.apduIntoRootDir(true)
        }
        val cos = cmd.cos
        if (cos == null || cos.isEmpty()) {
            throw Exception("未获取obu指令")
        }
        cmd.toString()
        device.transmitSecure(cos)
        // Reached only after a non-empty command was transmitted; a null or empty command throws
        // before anything is sent.
        reportActiveSuccess()
    }

    /**
     * 写卡信息：依次获取并发送系统信息(WRITE_SYSTEM_6101)和车辆信息(WRITE_VEHICLE_6111)的cos指令，
     * 最后调用writeReleaseData
     */
    private suspend fun writeCardInfo() {
        val postBodySystem = JsonObject().apply {
            addProperty("interfaceName", "WRITE_SYSTEM_6101")
        }
        val cmdSystem = requestReleaseCode(postBodySystem) {
            device.transmitPlain("D130")
            device.apduIntoRootDir(true)
        }
        val cosSystem = cmdSystem.cos
        if (cosSystem == null || cosSystem.isEmpty()) {
            throw Exception("未获取obu指令")
        }
        cmdSystem.toString()
        device.transmitSecure(cosSystem)
        val postBody = JsonObject().apply {
            addProperty("interfaceName", "WRITE_VEHICLE_6111")
        }
        // Requested only after the system command was transmitted; this setup enters EF01 instead
        // of the root directory.
        val cmd = requestReleaseCode(postBody) {
            device.transmitPlain("D130")
            device.apduIntoEF2EF01(true)
        }
        val cos = cmd.cos
        if (cos == null || cos.isEmpty()) {
            throw Exception("未获取obu指令")
        }
        cmd.toString()
        device.transmitSecure(cos)
        // writeReleaseData runs only after both the system and the vehicle commands were
        // transmitted without an exception.
        writeReleaseData()
    }


    companion object {
        private const val tag = "OpenObuQilu"
    }
}
