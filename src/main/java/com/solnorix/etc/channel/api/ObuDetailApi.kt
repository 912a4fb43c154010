package com.solnorix.etc.channel.api

import com.solnorix.etc.channel.bean.ObuDetail
import com.solnorix.etcunite.settings.ApiSettings
import java.lang.reflect.Type

class ObuDetailApi : ApiSettings {
    override fun getApiUrl(): String {
        return "/obu/mobile/detail"
    }

    override fun getHostType(): String {
        return "ETC_CREDIT"
    }

    /**
     * Same ObuDetail result as ActiveDetailApi; only the request path differs.
     */
    override fun getResultType(): Type {
        return ObuDetail::class.java
    }
}
