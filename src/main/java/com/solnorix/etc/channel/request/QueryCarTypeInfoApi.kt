/*
 * Sends the /mobile/per/query-car-type-info request to the ETC_CREDIT host. Its Gson TypeToken
 * over the non-generic CarTypeInfo resolves to the same type as CarTypeInfo::class.java.
 */
package com.solnorix.etc.channel.request

import com.google.gson.reflect.TypeToken
import com.solnorix.etc.channel.bean.CarTypeInfo
import com.solnorix.etcunite.config.Config
import java.lang.reflect.Type

/**
 * 车辆车种,车型查询
 */
open class QueryCarTypeInfoApi : Config {

    override fun getApiUrl(): String {
        return "/mobile/per/query-car-type-info"
    }

    override fun getHostType(): String {
        return "ETC_CREDIT"
    }

    override fun getResponseType(): Type {
        return object : TypeToken<CarTypeInfo>() {}.type
    }
}
