package com.solnorix.etc.channel.api

import com.google.gson.reflect.TypeToken
import com.solnorix.etcunite.settings.Settings2
import java.lang.reflect.Type

open class CancelVirtualObuApi : Settings2 {
    override fun getAppId(): String {
        return "/obu/mobile/cancelVirtualObu"
    }

    override fun getAppSecret(): String {
        return "ETC_CREDIT"
    }

    /**
     * The response is read as a plain String; this TypeToken gives String's class.
     */
    override fun getTokenType(): Type {
        return object : TypeToken<String>() {
        }.type
    }
}
