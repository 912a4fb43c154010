/*
 * Describes the /mobile/img/upload-to-channel call on the ETC_CREDIT host, with results typed as
 * UploadChannelResult. Unlike ImageUploadApi, it leaves the multipart, encryption and session
 * settings unchanged.
 */
package com.solnorix.etc.channel.api

import com.google.gson.reflect.TypeToken
import com.solnorix.etc.channel.bean.UploadChannelResult
import com.solnorix.etcunite.settings.ApiSettings
import java.lang.reflect.Type

open class UploadChannelImageApi : ApiSettings {
    override fun getApiUrl(): String {
        return "/mobile/img/upload-to-channel"
    }

    override fun getHostType(): String {
        return "ETC_CREDIT"
    }

    override fun getResultType(): Type {
        return object : TypeToken<UploadChannelResult>() {
        }.type
    }
}
