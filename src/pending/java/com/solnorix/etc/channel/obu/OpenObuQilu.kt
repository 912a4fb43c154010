/*
 * Issues and activates an on-board unit through an ETC device by fetching command data with
 * requestActiveCode and sending its cos payload to the device encrypted. Each request gets a block
 * that sends D130 in plain and selects a directory. openObu first checks the card, then writes in
 * order; activeObu runs one such round.
 */
package com.solnorix.etc.channel.obu

import com.google.gson.JsonObject
import com.solnorix.etc.channel.bean.ObuCmd
import com.solnorix.etcdevice.device.EtcDevice

class OpenObuQilu(private val etcDevice: EtcDevice) : BaseObuChannel(etcDevice) {

    companion object {
        private const val TAG = "OpenObuQilu"

    }

    override suspend fun openObu() {
        // When validateWithCard fails, the thrown message carries the card number and device id,
        // and nothing is written.
        if (validateWithCard()) {
            openObuStepByStep()
        } else {
            throw Exception("不支持Obu发行\ncardNo:${getCardNo()} \n" + "deviceId" + getDeviceId())
        }
    }

    override suspend fun activeObu() {
        val obuCmd: ObuCmd = requestActiveCode {
            etcDevice.transmitPlain("D130")
            etcDevice.apduIntoRootDir(true)
        }
        val cosData = obuCmd.cos
        // A null or empty cos throws before transmitting, so reportActiveSuccess runs only after
        // transmitEncrypted returns.
        if (cosData.isNullOrEmpty()) {
            throw Exception("未获取obu指令")
        }
        obuCmd.toString()
        etcDevice.transmitEncrypted(cosData)
        reportActiveSuccess()
    }

    // step by step: write the system file, then the vehicle file
    private suspend fun openObuStepByStep() {
        //step 1  write system
        val json1 = JsonObject().apply {
            addProperty("interfaceName", "WRITE_SYSTEM_6101")
        }
        val resp1: ObuCmd = requestActiveCode(json = json1) {
            etcDevice.transmitPlain("D130")
            etcDevice.apduIntoRootDir(true)
        }
        val cosData1 = resp1.cos
        if (cosData1.isNullOrEmpty()) {
            throw Exception("未获取obu指令")
        }
        resp1.toString()
        etcDevice.transmitEncrypted(cosData1)
        //step 2  write vehicle
        val json2 = JsonObject().apply {
            addProperty("interfaceName", "WRITE_VEHICLE_6111")
        }
        // This block selects EF01 instead of the root directory, and it is reached only if step
        // one transmitted without throwing.
        val resp2: ObuCmd = requestActiveCode(json = json2) {
            etcDevice.transmitPlain("D130")
            etcDevice.apduIntoEF01(true)
        }
        val cosData2 = resp2.cos
        if (cosData2.isNullOrEmpty()) {
            throw Exception("未获取obu指令")
        }
        resp2.toString()
        etcDevice.transmitEncrypted(cosData2)
        // Reached only when both encrypted writes complete.
        reportOpenSuccess()
    }
}
