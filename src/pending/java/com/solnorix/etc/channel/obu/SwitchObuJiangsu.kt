/*
 * Switches an OBU by first validating the card against a request that carries the order id, and
 * throws if validation fails. Once validated, it requests two service commands in a fixed order
 * and transmits each one to the device encrypted. Release success is reported only after both
 * commands have gone through.
 */
package com.solnorix.etc.channel.obu

import com.google.gson.JsonObject
import com.solnorix.etc.channel.bean.ObuCmd
import com.solnorix.etc.channel.bean.ObuSwitchItem
import com.solnorix.etcdevice.device.EtcDevice

class SwitchObuJiangsu(private val device: EtcDevice) : OpenObuDefault(device) , ObuSwitcher {
    companion object {
        private const val TAG = "SwitchObuJiangsu"
    }

    override suspend fun switchObu(orderId: String, item: ObuSwitchItem) {
        val json = JsonObject()
        json.addProperty("cancelOrderId", orderId)
        json.addProperty("addObuVersion", "true")
        // A false result aborts with the card number and device id in the message.
        if(validateWithCard(json)) {
            openObuStepByStep()
        }else {
            throw  Exception("不支持Obu发行\ncardNo:${getCardNo()} \ndeviceId${getDeviceId()}")
        }
    }

    suspend fun openObuStepByStep() {
        // The root directory must be selected before EF01, and any exception from either step
        // stops the sequence before the report.
        writeServiceCmd("3102") {
            device.selectRootDir(true)
        }
        writeServiceCmd("3103") {
            device.selectEf01(true)
        }
        reportReleaseSuccess()
    }

    private suspend fun writeServiceCmd(
        cmd: String,
        block: suspend () -> Unit
    ) {
        val json = JsonObject()
        json.addProperty("interfaceName", cmd)
        json.addProperty("version", "v2")
        val obuCmd: ObuCmd = requestReleaseCode(json, null, block)
        // If the returned command's length does not match its stated length, it throws before
        // anything is sent to the device.
        if (obuCmd.issueInfo.length != obuCmd.lenth) {
            throw Exception("返回发行指令和长度不一致issueInfo:${obuCmd.issueInfo} lenth:${obuCmd.lenth}")
        }
        device.transmitEncrypted(obuCmd.issueInfo)
    }

    override fun getObuBizType() = "CHANGE"

}
