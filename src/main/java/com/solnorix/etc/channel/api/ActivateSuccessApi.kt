/*
 * Describes the /obu/mobile/activateSuccess call on the ETC_CREDIT host, with a primitive boolean
 * as its result type.
 */
package com.solnorix.etc.channel.api

import com.solnorix.etcunite.settings.ApiSettings
import java.lang.reflect.Type

open class ActivateSuccessApi : ApiSettings {
    override fun getApiUrl(): String {
        return "/obu/mobile/activateSuccess"
    }

    override fun getHostType(): String {
        return "ETC_CREDIT"
    }

    override fun getResultType(): Type {
        // This is the primitive boolean class, not the boxed java.lang.Boolean class.
        return java.lang.Boolean.TYPE
    }
}
