/*
 * Returns a terminal number for the caller: the tNo of a device record fetched from the server
 * when the etc_device_no_get_from_server setting is true, and otherwise the caller's default.
 * getTerminalId first decides whether to fetch. It then suspends on a callback-based request and
 * reads tNo from the companion cache, which every instance shares.
 */
package com.solnorix.etc.channel.biz.terminal

import com.solnorix.etc.channel.api.GetUpdateDataApi
import com.solnorix.etc.channel.bean.DeviceInfo
import com.solnorix.etcunite.EtcUniteConfig
import com.solnorix.etcunite.common.getConfigValue
import com.solnorix.utils.TicketStore
import java.util.Date
import kotlin.coroutines.suspendCoroutine
import kotlin.math.abs

class GetTermianlIdDefault {

    companion object {
        private var lastFetchTime: Long = 0
        private var cachedDeviceInfo: DeviceInfo? = null
    }

    suspend fun getTerminalId(defaultTerminalId: String): String {
        if (!shouldFetchDeviceInfo()) {
            return defaultTerminalId
        }
        fetchRemoteDeviceInfo()
        return resolveTerminalId(defaultTerminalId)
    }

    private fun resolveTerminalId(fallback: String): String {
        // A null record or an empty tNo falls back to the default; for example, a tNo of ""
        // returns the default.
        return cachedDeviceInfo?.tNo?.takeIf { it.isNotEmpty() } ?: fallback
    }

    private suspend fun fetchRemoteDeviceInfo() {
        val params = mutableMapOf(
            "fingerPrint" to TicketStore.getFingerPrint(),
        )
        val api = GetUpdateDataApi()
        try {
            cachedDeviceInfo = suspendCoroutine { continuation ->
                EtcUniteConfig.getInstance().taskFactory(
                    api,
                    TerminalIdCallback(continuation, api, "getActiveData", null, params),
                    null,
                ).onParamsReady(params)
            }
            // The time is stamped only on success, so a failed request leaves the previous record
            // and its age unchanged.
            lastFetchTime = Date().time
        } catch (t: Exception) {
            // Errors are printed and swallowed, so getTerminalId still answers from whatever
            // record is cached, or from the fallback.
            t.printStackTrace()
        }
    }

    private fun shouldFetchDeviceInfo(): Boolean {
        if (!isServerFetchEnabled()) {
            return false
        }
        val forceFetch = getConfigValue("etc_force_get_device_number", "true") == "true"
        // A fetch happens when it is forced, which is the default unless the setting is not
        // "true", when no cached record has a non-empty tNo, or when the cache is stale.
        return forceFetch || cachedDeviceInfo.takeIf { it?.tNo?.isNotEmpty() == true } == null || isCacheExpired()
    }

    private fun isCacheExpired(): Boolean {
        if (!isServerFetchEnabled()) {
            return false
        }
        // 30 * 60 * 1000 = 1,800,000 ms; abs also treats a clock moved back by more than 30
        // minutes as expired.
        return abs(Date().time - lastFetchTime) > 30 * 60 * 1000
    }

    private fun isServerFetchEnabled(): Boolean {
        return "true".equals(getConfigValue("etc_device_no_get_from_server", "false"), ignoreCase = true)
    }
}
