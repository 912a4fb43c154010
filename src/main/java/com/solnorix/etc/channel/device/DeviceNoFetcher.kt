/*
 * Chooses the device number to use, replacing the one read from the device with a tNo fetched from
 * the server when configuration allows. getDeviceNo checks the config flags and the cache,
 * suspends on a fetch if one is needed, then reads tNo from the cache. The cache and its timestamp
 * sit in the companion object, so all instances share them. DeviceCallback turns the channel
 * callback into a coroutine result or exception.
 */
package com.solnorix.etc.channel.device

import android.app.Activity
import com.solnorix.etc.channel.bean.DeviceInfo
import com.solnorix.etc.channel.request.DeviceNoApi
import com.solnorix.etcunite.UniteConfig
import com.solnorix.etcunite.common.getConfigValue
import com.solnorix.etcunite.config.ChannelCallback
import com.solnorix.etcunite.config.Config
import com.solnorix.utils.TicketStore
import java.util.Date
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlin.math.abs

/**
 * 设备号获取工具类
 */
class DeviceNoFetcher {

    /**
     * 获取设备号
     * @param deviceNoInDevice 设备中的设备号
     * @return 最终的设备号
     */
    suspend fun getDeviceNo(deviceNoInDevice: String): String {
        // fetchDeviceInfo swallows any failure, so this still returns, falling back to the cached
        // or device value.
        if (shouldFetchFromServer()) {
            fetchDeviceInfo()
            return getTNoOrDefault(deviceNoInDevice)
        }
        return deviceNoInDevice
    }

    /**
     * 获取缓存的 tNo，如果为空则返回默认值
     */
    private fun getTNoOrDefault(deviceNoInDevice: String): String {
        val cached = cachedDeviceInfo?.tNo
        // A null or empty tNo, including before any successful fetch, yields the device's own
        // number.
        return if (cached.isNullOrEmpty()) {
            deviceNoInDevice
        } else {
            cached
        }
    }

    /**
     * 调用 getActiveData 获取设备信息
     */
    private suspend fun fetchDeviceInfo() {
        val map = mutableMapOf<String, String>()
        map["fingerPrint"] = TicketStore.getFingerPrint()
        val api = DeviceNoApi()
        try {
            // Suspends until DeviceCallback resumes; an exception skips the assignment, so the
            // previous cache stays.
            cachedDeviceInfo = suspendCoroutine { continuation ->
                val callback = DeviceCallback(continuation, api, "getActiveData", false, null, map)
                UniteConfig.getInstance().taskFactory(api, callback, null).handleParams(map)
            }
            // Reached only after a successful resume, so a failed fetch does not restart the
            // 30-minute window.
            lastFetchTime = Date().time
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 判断是否需要从服务器获取
     */
    private fun shouldFetchFromServer(): Boolean {
        if (!isServerFetchEnabled()) {
            return false
        }
        // With the default "true", every call fetches once server fetch is enabled, and the cache
        // checks below are skipped; this compare is case-sensitive, unlike isServerFetchEnabled.
        if ("true" == getConfigValue("etc_force_get_device_number", "true")) {
            return true
        }
        val cached = cachedDeviceInfo
        return cached == null || cached.tNo.isNullOrEmpty() || isCacheExpired()
    }

    /**
     * 判断缓存是否过期（超过30分钟）
     */
    private fun isCacheExpired(): Boolean {
        if (!isServerFetchEnabled()) {
            return false
        }
        val duration = Date().time - lastFetchTime
        // 1800000 ms is 30 minutes; abs also expires the cache after a backward clock jump, e.g.
        // last 2000000, now 100000 gives 1900000 > 1800000.
        return abs(duration) > 1800000L
    }

    /**
     * 判断是否启用从服务器获取
     */
    private fun isServerFetchEnabled(): Boolean {
        return "true".equals(getConfigValue("etc_device_no_get_from_server", "false"), ignoreCase = true)
    }

    /**
     * DeviceCallback 内部类
     */
    class DeviceCallback(
        private val continuation: Continuation<DeviceInfo?>,
        private val jsApi: Config,
        private val method: String,
        private val showToast: Boolean,
        private val activity: Activity?,
        private val params: Map<String, String>
    ) : ChannelCallback {

        override fun onError(statusCode: Int, msg: String) {
            try {
                when {
                    // Timeouts are found by substring and get a fixed retry message instead of the
                    // raw text.
                    msg.contains("TIMEOUT-ERROR") ->
                        continuation.resumeWithException(Exception("网络异常 : 网络延迟，请稍后重新尝试 ($method)"))
                    else -> continuation.resumeWithException(Exception("网络异常 : $msg ($method)"))
                }
            } catch (e: Exception) {
                continuation.resumeWithException(Exception("网络异常 : $msg ($method)"))
            }
        }

        override fun onBusinessError(code: String, msg: String) {
            when {
                code == "24171001" ->
                    continuation.resumeWithException(Exception("业务异常 : $msg ($method)_$code"))
                // The bare server message is thrown, without prefix or method name.
                showToast ->
                    continuation.resumeWithException(Exception(msg))
                else ->
                    continuation.resumeWithException(Exception("业务异常 : $msg ($method)"))
            }
        }

        override fun onData(data: Any?) {
            try {
                // A non-DeviceInfo payload fails the cast and is reported as a data error.
                continuation.resume(data as DeviceInfo?)
            } catch (e: Exception) {
                continuation.resumeWithException(
                    Exception("业务异常 : 返回数据异常 ($method)")
                )
            }
        }
    }

    companion object {
        private var lastFetchTime: Long = 0
        private var cachedDeviceInfo: DeviceInfo? = null
    }
}
