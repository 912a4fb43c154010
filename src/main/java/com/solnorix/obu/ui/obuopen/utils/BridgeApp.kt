/*
 * Builds bridge request maps and passes them to the native invoke service for two actions: opening
 * a mini program through openWXMiniProgram, and picking images, video or audio. Each request is a
 * map with module, business, method and params keys. The params map is filled from the call
 * arguments; in pick, every ReqImagePicker property is copied under the same key. Both entry
 * points look up the service through getService on every call and invoke it with the caller's
 * context, map and listener. If no service is registered, the request is dropped and the listener
 * is never called.
 */
package com.solnorix.obu.ui.obuopen.utils

import android.content.Context
import com.mb.lib.bridge.service.INativeInvokeBridgeService
import com.mb.lib.bridge.service.OnInvokeListener

class BridgeApp {

    companion object

    class MiniProgram {
        companion object {
            @JvmStatic
            fun open(
                context: Context,
                userName: String,
                path: String? = null,
                type: String? = null,
                callback: OnInvokeListener = NoopInvokeListener
            ) {
                // path and type go into params even when they are null, so the receiving side sees
                // those keys with null values rather than missing keys.
                val obj = mapOf(
                    "module" to "app",
                    "business" to "base",
                    "method" to "openWXMiniProgram",
                    "params" to hashMapOf(
                        "userName" to userName,
                        "path" to path,
                        "type" to type
                    )
                )
                // A null service skips the call without any error; with the default
                // NoopInvokeListener, the caller gets no signal either way.
                val service: INativeInvokeBridgeService? = getService()
                service?.let {
                    it.invoke(context, obj, callback)
                }
            }
        }
    }

    class Image {

        /**
         * 获取图片、视频
         *【请求参数】
         */
        data class ReqImagePicker(
            var size: Int? = null,  // 压缩参数
            var crop: Boolean? = false, // 是否裁剪或压缩 true: 允许压缩或裁剪，false: 不允许压缩或裁剪
            var maxBytes: Int? = null, // 图片压缩大小
            var num: Int? = 1, // 数量，不填默认1
            var maxVideoDuration: Int? = null, // 视频录制时长限制
            var maxVideoSize: Int? = null, // 视频录制大小限制
            var maxAudioSize: Int? = null, // 语音录制限制
            var audioNum: Int? = null, // 语音录制最大个数
            var audioTypes: List<String>? = ArrayList(), // 支持的音频类型
            var availableMedia: Int? = null, // 可用媒介（按位计算）
            var from: Int? = null, // 可用媒介支持多种时，决定初始展示的媒介类型。
            var hasWatermarkDate: Boolean? = false, // 是否添加当前时间水印
            var hasWatermarkGps: Boolean? = false // 是否添加当前位置水印
        )

        data class ImageData(
            var imgKey: String? = null,
            var absolutePath: String? = null
        )

        data class ImagePickerResult(
            var images: List<ImageData>? = null,
            var video: String? = null,  // 视频存储路径
            var video_thumbnail: ImageData? = null, // 对应视频缩略图
            var audios: List<String>? = null
        )

        /**
         * 获取图片、视频
         *【返回结果】
         */
        data class RspImagePicker(
            var code: Int? = 0,
            var data: ImagePickerResult? = null,
            var reason: String? = null
        )

        companion object {
            @JvmStatic
            fun pick(context: Context, reqImagePicker: ReqImagePicker, callback: OnInvokeListener) {
                // Each ReqImagePicker property must be copied here by hand, so a new field added
                // to the class is not sent until it gets a key below. Unset values are sent as
                // null, except the defaults: crop false, num 1, an empty audioTypes list and both
                // watermark flags false.
                val obj = mapOf(
                    "module" to "app",
                    "business" to "image",
                    "method" to "picker",
                    "params" to hashMapOf(
                        "size" to reqImagePicker.size, // 压缩参数
                        "crop" to reqImagePicker.crop,  // 是否裁剪或压缩 true: 允许压缩或裁剪，false: 不允许压缩或裁剪
                        "maxBytes" to reqImagePicker.maxBytes, // 图片压缩大小
                        "num" to reqImagePicker.num, // 数量
                        "maxVideoDuration" to reqImagePicker.maxVideoDuration, // 视频录制时长限制
                        "maxVideoSize" to reqImagePicker.maxVideoSize, // 视频录制大小限制
                        "maxAudioSize" to reqImagePicker.maxAudioSize, // 语音录制限制
                        "audioNum" to reqImagePicker.audioNum, // 语音录制最大个数
                        "audioTypes" to reqImagePicker.audioTypes, // 支持的音频类型
                        "availableMedia" to reqImagePicker.availableMedia, // 可用媒介（按位计算）
                        "from" to reqImagePicker.from, // 可用媒介支持多种时，决定初始展示的媒介类型。
                        "hasWatermarkDate" to reqImagePicker.hasWatermarkDate, //是否添加当前时间水印
                        "hasWatermarkGps" to reqImagePicker.hasWatermarkGps // 是否添加当前位置水印
                    )
                )
                // Same lookup as in open: without a registered service, the picker is never shown
                // and callback is never invoked.
                val service: INativeInvokeBridgeService? = getService()
                service?.let {
                    it.invoke(context, obj, callback)
                }
            }
        }
    }


}
