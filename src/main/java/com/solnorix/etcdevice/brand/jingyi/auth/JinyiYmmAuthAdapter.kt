/*
 * Produces a slot count by authenticating a JinyiAuther device with a random value and a MAC
 * derived from a device key fetched over HTTP. getSlotCount runs on the IO dispatcher and gets the
 * random and MAC from getYmmHcbAuth. It passes them to authenticate and falls back to
 * fetchAuthResult whenever the result is not 0. getYmmHcbAuth reuses the response cached under
 * storageKey when its SN matches the device; otherwise it fetches the response again.
 */
package com.solnorix.etcdevice.brand.jingyi.auth

import android.text.TextUtils
import android.util.Log
import com.storage.cache.CacheStore
import com.solnorix.etcdevice.http.fetchText
import com.solnorix.etcdevice.brand.jingyi.bean.HcbAuthBean
import com.solnorix.etcdevice.brand.jingyi.bean.JinYiAuthDevice
import com.solnorix.etcdevice.device.SlotCounter
import com.solnorix.etcdevice.exception.AuthException
import com.solnorix.etcdevice.exception.ObuNetworkException
import com.solnorix.etcdevice.util.Jni
import com.solnorix.etcdevice.util.DesUtils
import com.solnorix.etcdevice.util.GsonHelper
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

class JinyiYmmAuthAdapter(private val jinyiAuther: JinyiAuther) : SlotCounter {
    /**
     * Cache key for the last response that yielded a MAC; getSlotCount overwrites it with an empty
     * string after a failed lookup.
     */
    private val storageKey = "hcbdevkey"

    override suspend fun getSlotCount(): Int = withContext(Dispatchers.IO) {
        var ymmHcbAuth: JinYiAuthDevice? = null
        try {
            ymmHcbAuth = getYmmHcbAuth()
        } catch (e: Exception) {
            e.printStackTrace()
            try {
                CacheStore.save(storageKey, "")
            } catch (e2: Exception) {
                e2.printStackTrace()
            }
        }
        // Stays -1 if no auth data was obtained and fetchAuthResult also throws.
        var authResult = -1
        if (ymmHcbAuth != null) {
            try {
                // Half the random string's length is passed as the length argument, e.g. 16
                // characters gives 8.
                val randomLength = ymmHcbAuth.random.length / 2
                authResult = jinyiAuther.authenticate(randomLength, ymmHcbAuth.random, ymmHcbAuth.mac)
            } catch (e3: Exception) {
                e3.printStackTrace()
            }
        }
        // Non-zero covers both a rejected authenticate and the -1 left when getYmmHcbAuth failed.
        if (authResult != 0) {
            try {
                authResult = jinyiAuther.fetchAuthResult()
            } catch (e4: Exception) {
                e4.printStackTrace()
            }
        }
        authResult
    }

    suspend fun getYmmHcbAuth(): JinYiAuthDevice {
        var httpContent = ""
        var readCache = false
        try {
            httpContent = CacheStore.load(storageKey) ?: ""
            // Reuse the cached response only when it belongs to the SN currently read from the device
            if (httpContent.length > 10) {
                val readSn = jinyiAuther.readInfo()
                if (!TextUtils.isEmpty(readSn)) {
                    val jSONObject = JSONObject(httpContent)
                    val jSONObject2 = jSONObject.getJSONObject("content")
                    val readSn2 = jinyiAuther.readInfo()
                    readCache = readSn2 == jSONObject2.getString("sn")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // A parse error, a missing SN or a mismatch leaves readCache false, which forces a fetch
        // keyed by the device SN.
        if (!readCache) {
            try {
                val readSn3 = jinyiAuther.readInfo()
                httpContent =
                    fetchText("https://etc-api.example/mobile/query-ql-sn-info?sn=$readSn3")
                Log.e("JinYiYmm", "httpContent received")
            } catch (e: Exception) {
                throw java.lang.Exception("认证失败:ymm getSn http fail " + e.message)
            }
        }
        val jinYiAuthDevice = JinYiAuthDevice()

        val bean = try {
            GsonHelper.getInstance()
                .fromJson(httpContent, HcbAuthTypeToken().type) as HcbAuthBean?
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

        // A different status or a failed parse leaves mac empty, and the check below turns that
        // into an AuthException.
        if (bean != null && "OK" == bean.status) {
            if (bean.content == null || TextUtils.isEmpty(bean.content.devKey)) {
                throw ObuNetworkException()
            }
            val devKey = bean.content.devKey
            if (!TextUtils.isEmpty(devKey)) {
                jinYiAuthDevice.random = Jni.getRandom(
                    4,
                    UUID.randomUUID().toString().replace("-".toRegex(), "")
                )
                try {
                    val pbocMac = DesUtils.mac(jinYiAuthDevice.random, devKey)
                    // Only the first 8 characters of the MAC are kept and later passed to
                    // authenticate.
                    jinYiAuthDevice.mac = pbocMac.substring(0, 8)
                } catch (e2: Exception) {
                    e2.printStackTrace()
                    throw com.solnorix.etcdevice.exception.AuthException(
                        "(hcbApi)ymm getSn=PBOC_3DES_MAC fail",
                        e2.message
                    )
                }
            }
        }
        if (TextUtils.isEmpty(jinYiAuthDevice.mac)) {
            throw com.solnorix.etcdevice.exception.AuthException("(hcbApi)ymm getSn mac $httpContent")
        }
        // This line is reached only with a non-empty MAC, so the cache never stores a response
        // that failed to yield one.
        CacheStore.save(storageKey, httpContent)
        return jinYiAuthDevice
    }

}
