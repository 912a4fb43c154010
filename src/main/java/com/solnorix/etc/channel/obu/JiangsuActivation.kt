/*
 * Activates an OBU: release fetches an activation command, checks its length, sends it to the card
 * device, then reports success; reset always refuses.
 */
package com.solnorix.etc.channel.obu

import com.google.gson.JsonObject
import com.solnorix.etc.channel.bean.ObuCmd
import com.solnorix.etcdevice.device.EtcCardDevice

/**
 苏通卡开户
 */
class JiangsuActivation(private val etcDevice: EtcCardDevice): ObuChannelHandler(etcDevice) {

    companion object {
        private const val OPEN_TAG = "OpenObuJiangsu"
    }

    override suspend fun reset() {
        // Always throws, telling the driver this OBU must be activated at an offline service
        // point.
        throw Exception("线下网点更换的苏通OBU，暂时无法在司机端线上激活，须前往苏通高速网点激活。如有其他问题，请微信关注【示例客服号】反馈")
    }

    override suspend fun release() {

        val orderRequest = JsonObject().apply {
            addProperty("version", "v2")
            addProperty("activeNew", true)
        }

        val obuCmd: ObuCmd = requestActiveCode(orderRequest) {
            etcDevice.apduIntoRootDir(true)
        }

        // Rejects a command whose length differs from lenth, such as 40 characters against 42,
        // before sending it.
        if (obuCmd.issueInfo.length != obuCmd.lenth) {
            throw Exception("返回激活指令和长度不一致issueInfo:${obuCmd.issueInfo} lenth:${obuCmd.lenth}")
        }

        val issueInfo = obuCmd.issueInfo
        etcDevice.transmitSecure(issueInfo)
        val param = JsonObject().apply {
            addProperty("activateOrderNo", obuCmd.activateOrderNo)
        }
        // Reached only if transmitSecure returns without throwing.
        reportActiveSuccess(param)
    }
}
