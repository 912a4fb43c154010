/*
 * Describes the /obu/mobile/validateWithCard call on the ETC_CREDIT host, with a primitive boolean
 * as its result type.
 */
package com.solnorix.etc.channel.api

import com.solnorix.etcunite.settings.ApiSettings
import java.lang.reflect.Type

open class ValidateWithCardApi : ApiSettings {
    override fun getApiUrl(): String {
        return "/obu/mobile/validateWithCard"
    }

    override fun getHostType(): String {
        return "ETC_CREDIT"
    }

    override fun getResultType(): Type {
        // The primitive boolean class is used here rather than the boxed java.lang.Boolean.
        return java.lang.Boolean.TYPE
    }
}
