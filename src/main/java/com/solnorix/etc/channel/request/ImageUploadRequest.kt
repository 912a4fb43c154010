package com.solnorix.etc.channel.request

import com.solnorix.etcunite.config.Config
import java.lang.reflect.Type

/**
 * 图片上传
 */
class ImageUploadRequest: Config {
    override fun getKey() = "/mobile/image/upload"
    override fun getResponseType(): Type {
        return ImageResponseToken().type
    }

    override fun isCacheable() = true

    /**
     * Reports false for every key passed in, including null; only isCacheable returns true here.
     */
    override fun hasKey(key: String?) = false

    override fun isEnabled() = false

    override fun getUrl() = "ETCMATERIAL"
}
