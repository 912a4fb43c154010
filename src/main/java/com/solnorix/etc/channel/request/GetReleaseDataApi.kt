/*
 * Describes the getReleaseData request on the ETC_CREDIT host. Like GetActivateDataApi, it
 * declares ObuCmd as the response type and takes it from a Gson TypeToken.
 */
package com.solnorix.etc.channel.request

import com.google.gson.reflect.TypeToken
import com.solnorix.etc.channel.bean.ObuCmd
import com.solnorix.etcunite.config.Config
import java.lang.reflect.Type

/**
 * 请求解绑写卡指令
 */
open class GetReleaseDataApi : Config {

    override fun getApiUrl(): String {
        return "/obu/mobile/getReleaseData"
    }

    override fun getHostType(): String {
        return "ETC_CREDIT"
    }

    override fun getResponseType(): Type {
        return object : TypeToken<ObuCmd>() {}.type
    }
}
