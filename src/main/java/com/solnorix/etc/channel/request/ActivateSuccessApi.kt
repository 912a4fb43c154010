/*
 * Points the activateSuccess request at the ETC_CREDIT host with a boolean response; in Kotlin,
 * Boolean::class.java is the primitive boolean class.
 */
package com.solnorix.etc.channel.request

import com.solnorix.etcunite.config.Config
import java.lang.reflect.Type

/**
 * Obu激活成功
 */
open class ActivateSuccessApi : Config {

    override fun getApiUrl(): String {
        return "/obu/mobile/activateSuccess"
    }

    override fun getHostType(): String {
        return "ETC_CREDIT"
    }

    override fun getResponseType(): Type {
        return Boolean::class.java
    }
}
