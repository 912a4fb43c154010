/*
 * Describes the /mobile/per/query-car-type-info call on the ETC_CREDIT host, with results typed as
 * CarTypeInfo.
 */
package com.solnorix.etc.channel.api

import com.google.gson.reflect.TypeToken
import com.solnorix.etc.channel.bean.CarTypeInfo
import com.solnorix.etcunite.settings.ApiSettings
import java.lang.reflect.Type

open class QueryCarTypeInfoApi : ApiSettings{

    override fun getApiUrl(): String {
        return "/mobile/per/query-car-type-info"
    }

    override fun getHostType(): String {
        return "ETC_CREDIT"
    }

    override fun getResultType(): Type {
        // The anonymous TypeToken subclass records CarTypeInfo as a reflection Type that Gson can
        // read at runtime.
        return object:TypeToken<CarTypeInfo>() {
        }.type
    }
}
