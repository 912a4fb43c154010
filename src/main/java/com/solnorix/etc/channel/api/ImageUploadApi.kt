/*
 * Describes a multipart upload to /mobile/image/upload with results typed as ImageResponse. Its
 * host key, ETCMATERIAL, is the only one in these classes that is not ETC_CREDIT.
 */
package com.solnorix.etc.channel.api

import com.google.gson.reflect.TypeToken
import com.solnorix.etc.channel.bean.ImageResponse
import com.solnorix.etcunite.settings.ApiSettings
import java.lang.reflect.Type

open class ImageUploadApi: ApiSettings {
    override fun getApiUrl(): String {
        return "/mobile/image/upload"
    }

    override fun getHostType(): String {
        return "ETCMATERIAL"
    }

    override fun getResultType(): Type {
        return object : TypeToken<ImageResponse>() {
        }.type
    }

    /**
     * Returns false for any param, so the argument is never examined.
     */
    override fun needEncrypt(param: String): Boolean {
        return false
    }

    override fun needSession(): Boolean {
        return false
    }

    /**
     * Together with the two overrides above, this marks the request as multipart, unencrypted and
     * without a session.
     */
    override fun isMultipart(): Boolean {
        return true
    }
}
