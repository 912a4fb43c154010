/*
 * Describes the query-param-config call through Config; unlike the ETC_CREDIT requests beside it,
 * this one targets the TRAFFIC_RECORD host key.
 */
package com.solnorix.obu.ui.obuopen.api

import com.google.gson.reflect.TypeToken
import com.solnorix.etcunite.config.Config
import java.lang.reflect.Type

class QueryParamConfigRequest : Config {

    companion object {
        private const val KEY = "/mobile/query-param-config"
    }

    override fun getApiUrl(): String {
        return KEY
    }

    override fun getResponseType(): Type {
        return StringType().getType()
    }

    override fun getHostType(): String {
        return "TRAFFIC_RECORD"
    }

    /**
     * A Gson TypeToken subclass whose getType yields String; getResponseType builds a new one on
     * each call.
     */
    class StringType : TypeToken<String>()


}
