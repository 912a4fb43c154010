/*
 * Describes the getActivateData request on the ETC_CREDIT host, with ObuCmd as the response type
 * from a Gson TypeToken. The class is open, so a subclass can override the path, host or type.
 */
package com.solnorix.etc.channel.request

import com.google.gson.reflect.TypeToken
import com.solnorix.etc.channel.bean.ObuCmd
import com.solnorix.etcunite.config.Config
import java.lang.reflect.Type

/**
 * 激活获取Obu写卡数据
 */
open class GetActivateDataApi : Config {

    override fun getApiUrl(): String {
        return "/obu/mobile/getActivateData"
    }

    override fun getHostType(): String {
        return "ETC_CREDIT"
    }

    override fun getResponseType(): Type {
        return object : TypeToken<ObuCmd>() { }.type
    }
}
