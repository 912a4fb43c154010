package com.solnorix.etc.channel.request

import com.solnorix.etcunite.config.Config
import java.lang.reflect.Type

/**
 * 图片上传
 */
class ImageUploadRequest: Config {
    override fun getApiUrl() = "/mobile/image/upload"
    override fun getResponseType(): Type {
        return ImageResponseToken().type
    }

    override fun isSecuredAction() = true

    /**
     * Reports false for every api passed in, including null; only isSecuredAction returns true here.
     */
    override fun isNewEncrypt(api: String?) = false

    override fun isEncrypt() = false

    override fun getHostType() = "ETCMATERIAL"
}
