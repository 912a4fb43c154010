/*
 * Replaces an OBU on a Jiangsu card by validating the card against the cancel order, then
 * resetting the device through server-issued commands and writing release data. Each reset step
 * obtains a command through requestReleaseCode and transmits it securely.
 */
package com.solnorix.etc.channel.obu

import com.google.gson.JsonObject
import com.solnorix.etc.channel.bean.ObuSwitchItem
import com.solnorix.etcdevice.device.EtcCardDevice

/**
 * 江苏OBU更换
 */

class ObuSwitchJiangsu(private val device: EtcCardDevice) : ObuChannelHandler(device), ObuSwitch {

    companion object {
        private const val TAG = "SwitchObuJiangsu"
    }

    // 更换
    override fun getObuBizType(): String = "CHANGE"

    override suspend fun switchObu(cancelOrderId: String, item: ObuSwitchItem) {
        val extra = JsonObject().apply {
            addProperty("cancelOrderId", cancelOrderId)
            addProperty("addObuVersion", "true")
        }

        // If validation fails, nothing is reset, and the error carries the card number and device
        // id.
        if (validateWithCard(extra)) {
            resetDevice()
        } else {
            throw Exception("不支持Obu发行\ncardNo:${getCardNo()} \ndeviceId${getDeviceId()}")
        }
    }

    private suspend fun resetDevice() {
        // 回到根目录
        var tag = "3102"
        sendCommand(tag) {
            device.apduIntoRootDir(true)
        }

        // 进入EF01
        tag = "3103"
        // Runs only after the root-directory command has been transmitted, because each
        // sendCommand call returns only after transmitting.
        sendCommand(tag) {
            device.apduIntoEF2EF01(true)
        }

        // 数据发行更新数据文件
        writeReleaseData()
    }

    private suspend fun sendCommand(interfaceName: String, block: suspend () -> Unit) {
        val extra = JsonObject().apply {
            addProperty("interfaceName", interfaceName)
            // 使用v2接口
            addProperty("version", "v2")
        }

        val cmd = requestReleaseCode(extra, block = block)
        // A mismatch stops the step before transmission; for example, a 10-character issueInfo
        // with lenth 12 throws.
        if (cmd.issueInfo.length != cmd.lenth) {
            throw Exception("返回发行指令和长度不一致issueInfo:${cmd.issueInfo} lenth:${cmd.lenth}")
        }
        device.transmitSecure(cmd.issueInfo)
    }

}
