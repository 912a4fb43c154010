/*
 * Describes the /obu/mobile/writeReleaseDataSuccess call on the ETC_CREDIT host, with a primitive
 * boolean as its result type, as ActivateSuccessApi and ValidateWithCardApi also use.
 */
package com.solnorix.etc.channel.api

import com.solnorix.etcunite.settings.ApiSettings
import java.lang.reflect.Type

open class WriteReleaseDataSuccessApi : ApiSettings {
    override fun getApiUrl(): String {
        return "/obu/mobile/writeReleaseDataSuccess"
    }

    override fun getHostType(): String {
        return "ETC_CREDIT"
    }

    override fun getResultType(): Type {
        return java.lang.Boolean.TYPE
    }
}
