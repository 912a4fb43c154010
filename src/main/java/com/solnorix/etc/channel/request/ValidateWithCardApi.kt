/*
 * Routes the validateWithCard request to the ETC_CREDIT host. Here Boolean::class.java yields the
 * primitive boolean class rather than java.lang.Boolean.
 */
package com.solnorix.etc.channel.request

import com.solnorix.etcunite.config.Config
import java.lang.reflect.Type

/**
 * 卡校验
 */
open class ValidateWithCardApi : Config {

    override fun getApiUrl(): String {
        return "/obu/mobile/validateWithCard"
    }

    override fun getHostType(): String {
        return "ETC_CREDIT"
    }

    override fun getResponseType(): Type {
        return Boolean::class.java
    }
}
