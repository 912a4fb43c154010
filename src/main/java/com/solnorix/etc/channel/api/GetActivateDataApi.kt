/*
 * Describes the /obu/mobile/getActivateData call on the ETC_CREDIT host, with results typed as
 * ObuCmd.
 */
package com.solnorix.etc.channel.api

import com.google.gson.reflect.TypeToken
import com.solnorix.etc.channel.bean.ObuCmd
import com.solnorix.etcunite.settings.ApiSettings
import java.lang.reflect.Type

/**
 * 获取激活数据
 */
open class GetActivateDataApi : ApiSettings {
    override fun getApiUrl(): String {
        return "/obu/mobile/getActivateData"
    }

    override fun getHostType(): String {
        return "ETC_CREDIT"
    }

    override fun getResultType(): Type {
        // The anonymous Gson TypeToken subclass keeps its type argument, ObuCmd, so that it can be
        // read back as a reflection Type at runtime.
        return object : TypeToken<ObuCmd>() {
        }.type
    }
}
