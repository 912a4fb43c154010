/*
 * Carries out an OBU change, typed "CHANGE", on top of ObuChannelHandler's card operations.
 * switchObu validates the card against the cancel order id first. Only on success does it request
 * an activation code, with etcDevice.apduIntoRootDir(true) as the pre-step, and then write the
 * release data. A failed validation throws with the card number and device id.
 */
package com.solnorix.etc.channel.obu

import android.text.TextUtils
import com.google.gson.JsonObject
import com.solnorix.etc.channel.bean.ObuSwitchItem
import com.solnorix.etcdevice.device.EtcCardDevice

class ObuSwitchTask(private val etcDevice: EtcCardDevice) : ObuChannelHandler(etcDevice), ObuSwitch {

    companion object {
        private const val TAG = "SwitchObuQianTong"
    }

    override suspend fun switchObu(cancelOrderId: String, item: ObuSwitchItem) {
        val param = JsonObject()
        param.addProperty("cancelOrderId", cancelOrderId)
        param.addProperty("addObuVersion", "true")
        when {
            // Any false result from validateWithCard stops here before any request or write.
            validateWithCard(param) -> switchDeviceOn(item)
            else -> {
                throw Exception(
                    "不支持Obu发行\n" +
                            "cardNo:${getCardNo()} \n" +
                            "deviceId${getDeviceId()}"
                )
            }
        }
    }

    private suspend fun switchDeviceOn(item: ObuSwitchItem) {
        sendSwitchRequest(item) {
            etcDevice.apduIntoRootDir(true)
        }
        val param = JsonObject()
        param.addProperty("AppCheckObuDate", "false")
        writeReleaseData(param)
    }

    private suspend fun sendSwitchRequest(item: ObuSwitchItem, beforeWork: (suspend () -> Unit)?) {
        val param = JsonObject()
        param.addProperty("version", "v2")
        // oldDeviceId is sent only for a non-empty old device id; otherwise the key is absent.
        if (!TextUtils.isEmpty(item.deviceIdOld)) {
            param.addProperty("oldDeviceId", item.deviceIdOld)
        }
        requestActiveCode(param) { beforeWork?.invoke() }
    }

    override fun getObuBizType(): String {
        return "CHANGE"
    }
}
