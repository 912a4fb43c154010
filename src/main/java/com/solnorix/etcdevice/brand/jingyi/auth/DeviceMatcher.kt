/*
 * Looks up authentication parameters for the connected device in a fixed JSON table and, on a hit,
 * calls the device's authenticate with them on the IO dispatcher. The table is parsed with Gson on
 * every call. Entries are filtered by exact device name and by the reported version containing the
 * entry's version. The result is 0 when nothing matches, -1 when authenticate throws, and
 * otherwise authenticate's own result.
 */
package com.solnorix.etcdevice.brand.jingyi.auth

import com.google.gson.reflect.TypeToken
import com.solnorix.etcdevice.brand.jingyi.bean.JinYiAuthDevice
import com.solnorix.etcdevice.device.RetryCounter
import com.solnorix.etcdevice.util.GsonHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DeviceMatcher(val auth: JingYiAuth) : RetryCounter {

    override suspend fun getRetryCount(): Int = withContext(Dispatchers.IO) {
        var jinYiAuthDevice: JinYiAuthDevice? = null
        val arrayList = ArrayList<JinYiAuthDevice>()
        // Known auth parameters, matched by device name and version
        val jsonStr =
            "[{\"deviceName\":\"GV_HCB_Q1\",\"random\":\"BB7B\",\"mac\":\"CD304676\",\"version\":\"V2.0.1\"},{\"deviceName\":\"GV_HCB_Q1\",\"random\":\"BB7B\",\"mac\":\"CD304676\",\"version\":\"V2.0.0\"},{\"deviceName\":\"GV_HCB_Q1\",\"random\":\"BB7B\",\"mac\":\"CD304676\",\"version\":\"NV2.0.0\"},{\"deviceName\":\"JY__BT_WX\",\"random\":\"BB7B\",\"mac\":\"CD304676\",\"version\":\"V5.0.0\"},{\"deviceName\":\"SD_BT_WX\",\"random\":\"1234\",\"mac\":\"4B8AF3D1\",\"version\":\"V3.0.0\"},{\"deviceName\":\"SD_BT_WX\",\"random\":\"1234\",\"mac\":\"4B8AF3D1\",\"version\":\"V3.1.0\"}]"
        GsonHelper.getInstance().fromJson<List<JinYiAuthDevice>>(
            jsonStr,
            object : TypeToken<List<JinYiAuthDevice>>() {}.type
        )?.let {
            // An empty or null parse leaves the list empty, so the call falls through to the
            // no-match result of 0.
            if (it.isNotEmpty()) {
                arrayList.clear()
                arrayList.addAll(it)
            }
        }
        var matchFound = false
        if (arrayList.size > 0) {
            for (i in arrayList.indices) {
                // The loop never stops early, so the last matching entry wins: a reported version
                // NV2.0.0 matches both the V2.0.0 and the NV2.0.0 entries, and NV2.0.0 is kept.
                if (auth.deviceName == arrayList[i].deviceName &&
                    auth.version.contains(arrayList[i].version)) {
                    jinYiAuthDevice = arrayList[i]
                    matchFound = true
                }
            }
        }
        if (!matchFound) {
            return@withContext 0
        }
        try {
            // The first argument is half the character count, so a four-character value gives 2.
            val randomLen = jinYiAuthDevice!!.random.length / 2
            return@withContext auth.authenticate(randomLen, jinYiAuthDevice.random, jinYiAuthDevice.mac)
        } catch (e: Exception) {
            e.printStackTrace()
            return@withContext -1
        }
    }
}
