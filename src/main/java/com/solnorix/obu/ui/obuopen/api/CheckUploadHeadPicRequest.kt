/*
 * Describes the checkUploadHeadPic call through Config, answering with its fixed path and the
 * ETC_CREDIT host key.
 */
package com.solnorix.obu.ui.obuopen.api

import com.solnorix.etcunite.config.Config
import java.lang.reflect.Type

class CheckUploadHeadPicRequest : Config {
    companion object {
        private const val KEY = "/obu/mobile/checkUploadHeadPic"
    }

    override fun getApiUrl(): String {
        return KEY
    }

    override fun getResponseType(): Type {
        // Kotlin maps Boolean::class.java to the primitive boolean class, not to
        // java.lang.Boolean.
        return Boolean::class.java
    }

    override fun getHostType(): String {
        return "ETC_CREDIT"
    }
}
