/*
 * Uploads a car image through the shared API task factory and turns its callback into a suspend
 * result. uploadSingleImage checks the file and reuses a store id already on the request;
 * otherwise it calls uploadCarImage and saves the new id. uploadCarImage builds a one-entry params
 * map, creates the task with a callback that resumes the coroutine, and starts the task with
 * onParamsReady. Errors become an Exception whose message ends with the function name.
 */
package com.solnorix.etc.channel.util

import com.solnorix.etc.channel.api.ImageUploadApi
import com.solnorix.etc.channel.bean.ImageRequest
import com.solnorix.etc.channel.bean.ImageResponse
import com.solnorix.etcunite.EtcUniteConfig
import com.solnorix.etcunite.common.EtcHelper
import com.solnorix.etcunite.settings.ApiCallback
import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * 上传图片，返回含图片存储id的结果
 */
suspend fun uploadCarImage(filePath: String): ImageResponse {
    // Each ApiCallback callback below must resume the continuation once. A second resume on the same
    // continuation throws IllegalStateException.
    return suspendCoroutine { continuation ->
        val params: MutableMap<String, Any> = LinkedHashMap()
        val file = if (EtcHelper.isEtcPlugin()) {
            "file://"+File(filePath)
        } else {
            File(filePath)
        }
        params["file"] = file
        val api = ImageUploadApi()
        EtcUniteConfig.getInstance().taskFactory.invoke(api, object : ApiCallback {
            override fun onBusinessError(code: String, msg: String) {
                continuation.resumeWithException(Exception("业务异常 : $msg (${"uploadCarImage"})"))
            }

            override fun onError(httpCode: Int, msg: String) {
                try {
                    // A message containing TIMEOUT-ERROR is replaced by a fixed retry-later text,
                    // and any other message is passed through unchanged.
                    if (msg.contains("TIMEOUT-ERROR")) {
                        continuation.resumeWithException(Exception("网络异常 : 网络延迟，请稍后重新尝试 (${"uploadCarImage"})"))
                    } else {
                        continuation.resumeWithException(Exception("网络异常 : $msg (${"uploadCarImage"})"))
                    }
                } catch (e: Exception) {
                    continuation.resumeWithException(Exception("网络异常 : $msg (${"uploadCarImage"})"))
                }
            }

            override fun onData(data: Any?) {
                try {
                    // A null or non-ImageResponse value fails this cast and is reported as a data
                    // error instead of a success.
                    val resultValue = data as ImageResponse
                    continuation.resume(resultValue)
                } catch (e: Exception) {
                    continuation.resumeWithException(Exception("业务异常 : 返回数据异常 (${"uploadCarImage"})"))
                }
            }
        }, null).onParamsReady(params)
    }
}

/**
 * 将图片上传服务器换取storeId的方法
 */
suspend fun uploadSingleImage(imageRequest: ImageRequest): String {
    if (imageRequest.filePath.isNullOrBlank()) {
        throw Exception("${imageRequest.typeDesc}不存在,请重新拍摄")
    }
    val file = File(imageRequest.filePath)
    if (!file.exists() || !file.isFile) {
        throw Exception("${imageRequest.typeDesc}不存在,请重新拍摄")
    }
    // The file check runs before this one, so a request that already holds a store id still needs
    // its file on disk. A non-blank id then skips the upload.
    if (imageRequest.storeId.isNullOrBlank().not()) {
        return imageRequest.storeId
    }
    val response = uploadCarImage(imageRequest.filePath)
    // Storing the id on the request lets a later call with the same request return it without
    // uploading again.
    imageRequest.storeId = response.storeId
    return response.storeId
}
