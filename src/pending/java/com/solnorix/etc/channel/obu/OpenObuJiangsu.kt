/*
 * Activates an OBU by requesting a v2 activation code, writing its issue info to the device, then
 * reporting success; offline activation always throws.
 */
package com.solnorix.etc.channel.obu

import com.google.gson.JsonObject
import com.solnorix.etcdevice.device.EtcDevice

class OpenObuJiangsu(etcDevice: EtcDevice) : OpenObuDefault(etcDevice) {
    private val device: EtcDevice = etcDevice

    companion object {
        private const val TAG = "OpenObuJiangsu"
    }

    override suspend fun activeOffline() {
        throw Exception("线下网点更换的苏通OBU，暂时无法在司机端线上激活，须前往苏通高速网点激活。如有其他问题，请微信关注【货车高速通行管家】反馈")
    }

    override suspend fun activeObu() {
        val obuActiveCommand = requestActiveCode(JsonObject().apply {
            addProperty("version", "v2")
        }) {
            device.prepareActive(true)//强制激活
        }
        // Compares the character count of issueInfo with the reported lenth; for example, 10
        // characters with lenth 12 throws before anything is written.
        if (obuActiveCommand.issueInfo.length != obuActiveCommand.lenth) {
            throw Exception("返回激活指令和长度不一致issueInfo:${obuActiveCommand.issueInfo} lenth:${obuActiveCommand.lenth}")
        }
        device.writeActiveCommand(obuActiveCommand.issueInfo)
        reportActiveSuccess()
    }
}
