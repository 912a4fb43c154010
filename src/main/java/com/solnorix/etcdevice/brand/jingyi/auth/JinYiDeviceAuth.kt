/*
 * Produces a retry count for the device by authenticating it with a per-serial device key.
 * getRetryCount runs on the IO dispatcher and calls fetchAuthDevice to get a random challenge and
 * its MAC. It passes them to the authenticator, then falls back to authenticator.fetchStatus
 * unless authentication returns zero. fetchAuthDevice reuses the cached JSON response only when
 * its sn matches the authenticator's sn, otherwise it posts a query. It then MACs a fresh random
 * with the returned devKey and caches the response text.
 */
package com.solnorix.etcdevice.brand.jingyi.auth

import android.text.TextUtils
import android.util.Log

import com.google.gson.reflect.TypeToken
import com.storage.cache.CacheStore
import com.solnorix.etcdevice.brand.jingyi.bean.HcbAuthBean
import com.solnorix.etcdevice.brand.jingyi.bean.JinYiAuthDevice
import com.solnorix.etcdevice.device.RetryCounter
import com.solnorix.etcdevice.exception.AuthException
import com.solnorix.etcdevice.exception.ObuNetworkException
import com.solnorix.etcdevice.net.postRequest
import com.solnorix.etcdevice.util.DesUtils
import com.solnorix.etcdevice.util.GsonHelper
import com.solnorix.etcdevice.util.Jni

import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONObject

class JinYiDeviceAuth(private val authenticator: JingYiAuth) : RetryCounter {
    private val devKey = "hcbdevkey"
    override suspend fun getRetryCount(): Int {
        return withContext(Dispatchers.IO) {
            // Starting at -1 means a failed fetch or authentication falls through to fetchStatus
            // instead of reporting 0.
            var expire = -1
            var auth: JinYiAuthDevice? = null
            try {
                auth = fetchAuthDevice()
            } catch (e: Exception) {
                e.printStackTrace()
                try {
                    // Clearing the cached response makes the next fetchAuthDevice call query the
                    // server instead of reusing data that just failed.
                    CacheStore.save(devKey, "")
                } catch (e1: Exception) {
                    e1.printStackTrace()
                }
            }
            if (auth != null) {
                try {
                    // The first argument is half the character length of random, so a 16-character
                    // random gives 8.
                    expire = authenticator.authenticate(
                        auth.random.length / 2,
                        auth.random,
                        auth.mac
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Only exactly 0 returns early; any other value, including the initial -1, is replaced
            // by the status query.
            if (expire == 0) return@withContext 0
            try {
                expire = authenticator.fetchStatus()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            expire
        }
    }

    suspend fun fetchAuthDevice(): JinYiAuthDevice {
        var content: String? = ""
        var fromLocal = false
        try {
            content = CacheStore.load(devKey)
            // the cached response is only reused when it belongs to the current device's sn
            if (content != null && content.length > 10 && !TextUtils.isEmpty(authenticator.getSn())) {
                val data = JSONObject(content)
                val dev = data.getJSONObject("content")
                // fromLocal is true only when the cached content object's sn equals the current
                // sn; a parse error or missing key leaves it false, so the request below runs.
                fromLocal = authenticator.getSn() == dev.getString("sn")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (!fromLocal) {
            try {
                content =
                    postRequest("https://api.example/mobile/query-ql-sn-info?sn=" + authenticator.getSn())
                Log.e("JinYiAcme", "httpContent length:${content?.length}")
            } catch (e: Exception) {
                throw Exception("认证失败:acme getSn http fail " + e.message)
            }
        }
        val device = JinYiAuthDevice()
        var result: HcbAuthBean? = null
        try {
            // A parse failure or a non-OK status skips the MAC step, so device.mac is never set
            // here and the check below decides the outcome.
            result = GsonHelper.getInstance().fromJson<Any>(
                content,
                object :
                    TypeToken<HcbAuthBean>() {}.type
            ) as HcbAuthBean?
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (result != null && "OK" == result.status) {
            val hcbDev = result.content
            if (hcbDev == null || TextUtils.isEmpty(hcbDev.devKey)) {
                throw ObuNetworkException()
            }
            // This local devKey shadows the cache-key field; the save at the end of the method
            // still uses the field.
            val devKey = hcbDev.devKey
            if (!TextUtils.isEmpty(devKey)) {
                device.random = Jni.getRandom(
                    4,
                    UUID.randomUUID().toString().replace("-".toRegex(), "")
                )
                try {
                    val mac = DesUtils.mac(device.random, devKey)
                    // Only the first 8 characters of the computed MAC are kept.
                    device.mac = mac.substring(0, 8)
                } catch (e: Exception) {
                    e.printStackTrace()
                    throw AuthException(
                        "(globexApi)acme getSn=PBOC_3DES_MAC fail",
                        e.message
                    )
                }
            }
        }
        if (TextUtils.isEmpty(device.mac)) {
            throw AuthException("(globexApi)acme getSn mac $content")
        }
        // The response is saved only after a MAC was produced, whether it came from the cache or
        // the network.
        CacheStore.save(devKey, content)
        return device
    }
}
