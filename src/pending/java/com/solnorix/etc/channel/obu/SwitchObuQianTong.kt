/*
 * Switches an OBU by reusing the OpenObuDefault issuing flow. switchObu validates with the card,
 * passing the cancel order id. It then requests a v2 release code with the old device id and
 * supplies a root-directory APDU step as the direct hook. Finally it reports the release as
 * successful.
 */
package com.solnorix.etc.channel.obu

import android.text.TextUtils
import com.google.gson.JsonObject
import com.solnorix.etc.channel.bean.ObuSwitchItem
import com.solnorix.etcdevice.device.EtcDevice

class SwitchObuQianTong(private val etcDevice: EtcDevice) : OpenObuDefault(etcDevice), ObuSwitcher {
    override fun getObuBizType(): String? {
        // This business type overrides the inherited value for the switch flow.
        return "CHANGE"
    }

    override suspend fun switchObu(cancelOrderId: String, item: ObuSwitchItem) {
        val extra = JsonObject().apply {
            addProperty("cancelOrderId", cancelOrderId)
            addProperty("addObuVersion", "true")
        }
        // A failed check stops before any release code is requested; the error message includes
        // the card number and the device id.
        if (!validateWithCard(extra)) {
            throw Exception("不支持Obu发行\n${"cardNo:" + getCardNo() + " \ndeviceId" + getDeviceId()}")
        }
        openObuStepByStep(item)
    }


    private suspend fun openObuStepByStep(item: ObuSwitchItem) {
        openObu(item) {
            etcDevice.apduIntoRootDir(true)
        }
        reportReleaseSuccess(JsonObject().apply {
            addProperty("AppCheckObuDate", "false")
        })
    }

    private suspend fun openObu(item: ObuSwitchItem, block: (suspend () -> Unit)) {
        requestReleaseCode(JsonObject().apply {
            addProperty("version", "v2")
            // oldDeviceId is sent only when the item carries a non-empty previous device id.
            if (!TextUtils.isEmpty(item.deviceIdOld)) {
                addProperty("oldDeviceId", item.deviceIdOld)
            }
        }, direct = block)
    }

    companion object {
        private const val TAG = "SwitchObuQianTong"
    }
}
