/*
 * Describes the /obu/mobile/activeDetail call on the ETC_CREDIT host, with results typed as
 * ObuDetail through its plain class object.
 */
package com.solnorix.etc.channel.api

import com.solnorix.etc.channel.bean.ObuDetail
import com.solnorix.etcunite.settings.ApiSettings
import java.lang.reflect.Type

class ActiveDetailApi : ApiSettings {
    override fun getApiUrl(): String {
        return "/obu/mobile/activeDetail"
    }

    override fun getHostType(): String {
        return "ETC_CREDIT"
    }

    override fun getResultType(): Type {
        return ObuDetail::class.java
    }
}
