/*
 * Describes the writeReleaseDataSuccess request on the ETC_CREDIT host with a boolean response,
 * the same shape as ActivateSuccessApi and ValidateWithCardApi.
 */
package com.solnorix.etc.channel.request

import com.solnorix.etcunite.config.Config
import java.lang.reflect.Type

/**
 * Obu 写解绑成功
 */
open class WriteReleaseDataSuccessApi : Config {

    override fun getApiUrl(): String {
        return "/obu/mobile/writeReleaseDataSuccess"
    }

    override fun getHostType(): String {
        return "ETC_CREDIT"
    }

    override fun getResponseType(): Type {
        return Boolean::class.java
    }
}
