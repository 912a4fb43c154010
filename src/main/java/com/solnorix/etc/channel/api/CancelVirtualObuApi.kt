/*
 * Describes the /obu/mobile/cancelVirtualObu call on the ETC_CREDIT host, with String as its
 * result type.
 */
package com.solnorix.etc.channel.api

import com.google.gson.reflect.TypeToken
import com.solnorix.etcunite.settings.ApiSettings
import java.lang.reflect.Type

open class CancelVirtualObuApi : ApiSettings {
    override fun getApiUrl(): String {
        return "/obu/mobile/cancelVirtualObu"
    }

    override fun getHostType(): String {
        return "ETC_CREDIT"
    }

    override fun getResultType(): Type {
        // The anonymous Gson TypeToken subclass records String as a reflection Type that can be
        // read at runtime.
        return object : TypeToken<String>() {
        }.type
    }
}
