/*
 * Targets the re-active confirm path on the ETC_CREDIT host, sharing the /obu/mobile/re-active
 * prefix with PreVerificationApi. Its response type is String, taken from a Gson TypeToken.
 */
package com.solnorix.etc.channel.request

import com.google.gson.reflect.TypeToken
import com.solnorix.etcunite.config.Config
import java.lang.reflect.Type

/**
 * 重新激活确认
 */
open class ReActiveConfirmApi : Config {

    override fun getApiUrl(): String {
        return "/obu/mobile/re-active/confirm"
    }

    override fun getHostType(): String {
        return "ETC_CREDIT"
    }

    override fun getResponseType(): Type {
        return object : TypeToken<String>() {}.type
    }
}
