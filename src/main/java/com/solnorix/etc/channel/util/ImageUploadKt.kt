/*
 * Turns a callback-driven upload task from the shared UniteConfig task factory into a suspend
 * call, and caches the uploaded image's store id on an ImageRequest. uploadImage puts the file
 * under the key file in a parameter map, suspends, and resumes with the ImageResponse from onData
 * or with an Exception from onError or onBusinessError, each message tagged uploadCarImage.
 * getStoreId checks the local file, returns a cached storeId when present, and otherwise uploads
 * and stores the result.
 */
package com.solnorix.etc.channel.util

import android.app.Activity
import com.solnorix.etc.channel.bean.ImageRequest
import com.solnorix.etc.channel.bean.ImageResponse
import com.solnorix.etc.channel.request.ImageUploadRequest
import com.solnorix.etcunite.UniteConfig
import com.solnorix.etcunite.common.isEtcPlugin
import com.solnorix.etcunite.config.ChannelCallback
import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

suspend fun uploadImage(filePath: String): ImageResponse {
    return suspendCoroutine { cont ->
        val map: MutableMap<String, Any> = mutableMapOf()
        if (isEtcPlugin) {
            map["file"] = "file://" + File(filePath)
        } else {
            map["file"] = File(filePath)
        }
        val request = ImageUploadRequest()
        val activity: Activity? = null
        // Each callback must resume the continuation exactly once, because suspendCoroutine throws
        // IllegalStateException on a second resume.
        UniteConfig.getInstance().taskFactory.invoke(request, object : ChannelCallback {

            override fun onError(code: Int, msg: String) {
                try {
                    // Timeouts are recognised only by this marker text in msg and get a fixed
                    // retry message instead of the raw one.
                    if (msg.contains("TIMEOUT-ERROR")) {
                        cont.resumeWithException(
                            Exception(
                                "网络异常 : " + "网络延迟，请稍后重新尝试 (" + "uploadCarImage" + ")"
                            )
                        )
                    } else {
                        cont.resumeWithException(
                            Exception(
                                "网络异常 : " + msg + " (" + "uploadCarImage" + ")"
                            )
                        )
                    }
                } catch (e: Exception) {
                    cont.resumeWithException(
                        Exception("网络异常 : " + msg + " (" + "uploadCarImage" + ")")
                    )
                }
            }

            override fun onData(data: Any?) {
                try {
                    // Null or non-ImageResponse data fails the cast and is reported as a business
                    // exception instead.
                    cont.resume(data as ImageResponse)
                } catch (e: Exception) {
                    cont.resumeWithException(
                        Exception(
                            "业务异常 : " + "返回数据异常 (" + "uploadCarImage" + ")"
                        )
                    )
                }
            }

            override fun onBusinessError(code: String, msg: String) {
                // Only code 24171001 gets the code appended to the message after an underscore.
                when(code) {
                    "24171001" -> {
                        cont.resumeWithException(
                            Exception(
                                "业务异常 : " + msg + " (" + "uploadCarImage" + ")_$code"
                            )
                        )
                    }
                    else -> {
                        if (false) {
                            cont.resumeWithException(
                                Exception(msg)
                            )
                        } else {
                            cont.resumeWithException(
                                Exception(
                                    "业务异常 : " + msg + " (" + "uploadCarImage" + ")"
                                )
                            )
                        }
                    }
                }
            }

        }, activity).handleParams(map)
    }
}

suspend fun ImageRequest.getStoreId(): String {
    // The file is checked before the cache, so a cached storeId is returned only while the local
    // file still exists.
    if (filePath.isNullOrBlank()) throw Exception("$typeDesc" + "不存在,请重新拍摄")
    val file = File(filePath)
    if(!file.exists() || !file.isFile) {
        throw Exception("$typeDesc" + "不存在,请重新拍摄")
    }
    if (!storeId.isNullOrBlank()) return storeId
    // The response storeId is written back to the receiver so the next call skips the upload.
    return uploadImage(filePath).also {
        storeId = it.storeId
    }.storeId
}
