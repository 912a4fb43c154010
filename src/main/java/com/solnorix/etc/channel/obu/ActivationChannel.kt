/*
 * Activates the card device through the OBU handler flow: release asks requestActiveCode for a
 * command, with the device first entering its root directory, then writes data plus MAC over the
 * secure channel and reports success.
 */
package com.solnorix.etc.channel.obu

import com.google.gson.JsonObject
import com.solnorix.etcdevice.device.EtcCardDevice

/**
 * 激活处理器
 */
class ActivationChannel(private val device: EtcCardDevice) : ObuChannelHandler(device) {

    companion object {}

    override suspend fun release() {
        val params = JsonObject().apply { addProperty("version", "v2") }
        val cmdInfo = requestActiveCode(params) { device.apduIntoRootDir(true) }
        // Empty data, or a MAC that is not exactly 8 characters, aborts before anything is written
        // to the device.
        if (cmdInfo.fileData.isEmpty() || cmdInfo.mac.isEmpty() || cmdInfo.mac.length != 8) {
            throw Exception("龙通卡返回激活指令异常fileData:${cmdInfo.fileData} mac:${cmdInfo.mac}")
        }

        // 激活指令由数据与MAC拼接而成
        val writeCmd = cmdInfo.fileData + cmdInfo.mac
        device.transmitSecure(writeCmd)
        reportActiveSuccess()
    }

    override suspend fun getDeviceId(): String {
        val deviceId = super.getDeviceId()
        val obuId = getObuId()
        // 两者不一致时以Obu返回的编号为准
        return if (deviceId != obuId) obuId else deviceId
    }
}
