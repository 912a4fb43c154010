/*
 * Describes the /obu/mobile/getReleaseData call on the ETC_CREDIT host, with results typed as
 * ObuCmd.
 */
package com.solnorix.etc.channel.api

import com.google.gson.reflect.TypeToken
import com.solnorix.etc.channel.bean.ObuCmd
import com.solnorix.etcunite.settings.ApiSettings
import java.lang.reflect.Type

open class GetReleaseDataApi:ApiSettings{
    override fun getApiUrl(): String {
        return "/obu/mobile/getReleaseData"
    }

    override fun getHostType(): String {
        return "ETC_CREDIT"
    }

    override fun getResultType(): Type {
        // Gson's TypeToken records ObuCmd through an anonymous subclass and exposes it as a
        // reflection Type.
        return object :TypeToken<ObuCmd>() {
        }.type
    }
}
