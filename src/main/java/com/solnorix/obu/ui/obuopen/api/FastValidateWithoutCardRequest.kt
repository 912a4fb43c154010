/*
 * Describes the fastValidateWithoutCard call through Config on the ETC_CREDIT host, with its
 * response typed as FastValidateInfo.
 */
package com.solnorix.obu.ui.obuopen.api

import com.google.gson.reflect.TypeToken
import com.solnorix.etcunite.config.Config
import com.solnorix.obu.ui.obuopen.bean.FastValidateInfo
import java.lang.reflect.Type

class FastValidateWithoutCardRequest : Config {

    companion object {
        private const val KEY = "/obu/mobile/fastValidateWithoutCard"
    }

    override fun getApiUrl(): String {
        return KEY
    }

    override fun getResponseType(): Type {
        return FastValidateInfoType().getType()
    }

    override fun getHostType(): String {
        return "ETC_CREDIT"
    }

    /**
     * Subclassing Gson's TypeToken captures FastValidateInfo as a Type, and getResponseType builds
     * a new instance of it on every call.
     */
    class FastValidateInfoType : TypeToken<FastValidateInfo>()
}
