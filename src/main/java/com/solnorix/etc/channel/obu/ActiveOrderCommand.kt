/*
 * Activates an OBU for an order. It requests an activation write command built from the order id
 * and the OBU version, writes that command to the card over the secure channel, then reports
 * success with the returned list number.
 */
package com.solnorix.etc.channel.obu

import com.google.gson.JsonObject
import com.solnorix.etcdevice.device.EtcCardDevice

class ActiveOrderCommand(
    private val device: EtcCardDevice,
) : ObuChannelHandler(device) {

    companion object {}

    override suspend fun issueObu(orderId: String) {
        val orderActivJson = JsonObject().also {
            it.addProperty("orderNoType", "1")
            it.addProperty("activeFlag", "01")
            it.addProperty("type", "2")
            it.addProperty("orderId", orderId)
            it.addProperty("isConfirmVehicle", 1)
            it.addProperty("version", getObuVersion())
        }
        val readObuCommand = requestActiveCode(orderActivJson) {
            device.apduIntoRootDir(true)
        }

        // A write command of eight characters or fewer, including an empty one, is rejected before
        // anything is written to the card.
        if (readObuCommand.writeObuCommand.isEmpty() || readObuCommand.writeObuCommand.length <= 8) {
            throw Exception("ETC卡返回激活指令异常command:${readObuCommand.command}")
        }

        readObuCommand.command
        device.transmitSecure(readObuCommand.writeObuCommand)

        val json = JsonObject().also {
            it.addProperty("proListNo", readObuCommand.proListNo)
            it.addProperty("orderNoType", "1")
            it.addProperty("orderId", orderId)
        }
        //激活数据上报
        reportActiveSuccess(json)
    }

}
