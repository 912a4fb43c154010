/*
 * Sends the /mobile/img/upload-to-channel request to the ETC_CREDIT host, with UploadChannelResult
 * as the response type from a Gson TypeToken. The class is open, so subclasses may override the
 * path, host or type.
 */
package com.solnorix.etc.channel.request

import com.google.gson.reflect.TypeToken
import com.solnorix.etc.channel.bean.UploadChannelResult
import com.solnorix.etcunite.config.Config
import java.lang.reflect.Type

/**
 * 图片上传至渠道
 */
open class UploadToChannelApi : Config {

    override fun getApiUrl(): String {
        return "/mobile/img/upload-to-channel"
    }

    override fun getHostType(): String {
        return "ETC_CREDIT"
    }

    override fun getResponseType(): Type {
        return object : TypeToken<UploadChannelResult>() {}.type
    }
}
