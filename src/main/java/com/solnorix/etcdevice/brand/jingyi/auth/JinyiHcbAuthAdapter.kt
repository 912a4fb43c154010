/*
 * Computes a slot count on Dispatchers.Default by matching the device's name and version against a
 * fixed JSON table of known devices. On a match it authenticates with that entry's random and mac.
 * It returns 0 when nothing matches, otherwise authenticate's result, or -1 if authenticate or the
 * lookup throws.
 */
package com.solnorix.etcdevice.brand.jingyi.auth

import com.google.gson.reflect.TypeToken
import com.solnorix.etcdevice.brand.jingyi.bean.JinYiAuthDevice
import com.solnorix.etcdevice.device.SlotCounter
import com.solnorix.etcdevice.util.GsonHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class JinyiHcbAuthAdapter(val auth: JinyiAuther) : SlotCounter {

    override suspend fun getSlotCount() = withContext(Dispatchers.Default) {
        var isContained = false
        var jinyiAuthDevice: JinYiAuthDevice? = null
        val authDevicePreference = ArrayList<JinYiAuthDevice>()
        val authDeviceStr = "[{\"deviceName\":\"GV_HCB_Q1\",\"random\":\"BB7B\",\"mac\":\"CD304676\",\"version\":\"V2.0.1\"},{\"deviceName\":\"GV_HCB_Q1\",\"random\":\"BB7B\",\"mac\":\"CD304676\",\"version\":\"V2.0.0\"},{\"deviceName\":\"GV_HCB_Q1\",\"random\":\"BB7B\",\"mac\":\"CD304676\",\"version\":\"NV2.0.0\"},{\"deviceName\":\"JY__BT_WX\",\"random\":\"BB7B\",\"mac\":\"CD304676\",\"version\":\"V5.0.0\"},{\"deviceName\":\"SD_BT_WX\",\"random\":\"1234\",\"mac\":\"4B8AF3D1\",\"version\":\"V3.0.0\"},{\"deviceName\":\"SD_BT_WX\",\"random\":\"1234\",\"mac\":\"4B8AF3D1\",\"version\":\"V3.1.0\"}]"
        val authDeviceList =
                GsonHelper.getInstance().fromJson<List<JinYiAuthDevice>>(authDeviceStr,
                        object : TypeToken<List<JinYiAuthDevice>>() {}.type)
        // A null or empty parse leaves the preference list empty, so the method returns 0.
        if (authDeviceList != null && authDeviceList.isNotEmpty()) {
            authDevicePreference.clear()
            authDevicePreference.addAll(authDeviceList)
        }

        if (authDevicePreference.size > 0) {
            for (i in 0 until authDevicePreference.size) {
                // The name must match exactly but the version only by containment, so version
                // "NV2.0.0" matches both the "V2.0.0" and "NV2.0.0" entries; the loop never
                // breaks, so the last match wins.
                if (auth.getDeviceName() == authDevicePreference[i].deviceName &&
                        auth.getVersion().contains(authDevicePreference[i].version)) {
                    jinyiAuthDevice = authDevicePreference[i]
                    isContained = true
                }
            }
        }

        if (!isContained) {
            return@withContext 0
        } else {
            try {
                val device = jinyiAuthDevice!!
                // The count is half the random's length: "BB7B" gives 2.
                val i = device.random.length / 2
                return@withContext auth.authenticate(i, device.random, device.mac)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return@withContext -1
        }
    }
}
