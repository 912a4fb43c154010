/*
 * Routes the cancelVirtualObu request to the ETC_CREDIT host. The Gson TypeToken over String
 * resolves to the plain String class, so the declared response type is String.
 */
package com.solnorix.etc.channel.request

import com.google.gson.reflect.TypeToken
import com.solnorix.etcunite.config.Config
import java.lang.reflect.Type

/**
 * 撤销虚拟Obu
 */
open class CancelVirtualObuApi : Config {

    override fun getApiUrl(): String {
        return "/obu/mobile/cancelVirtualObu"
    }

    override fun getHostType(): String {
        return "ETC_CREDIT"
    }

    override fun getResponseType(): Type {
        return object : TypeToken<String>() {}.type
    }
}
