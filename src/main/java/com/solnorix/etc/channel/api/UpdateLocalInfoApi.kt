/*
 * Describes the /obu/mobile/updateLocalInfo call on the ETC_CREDIT host, with UpdateSuccess as its
 * result type.
 */
package com.solnorix.etc.channel.api

import com.google.gson.reflect.TypeToken
import com.solnorix.etc.channel.bean.UpdateSuccess
import com.solnorix.etcunite.settings.ApiSettings
import java.lang.reflect.Type

open class UpdateLocalInfoApi: ApiSettings {
    override fun getApiUrl(): String {
        return "/obu/mobile/updateLocalInfo"
    }

    override fun getHostType(): String {
        return "ETC_CREDIT"
    }

    override fun getResultType(): Type {
        // The anonymous TypeToken subclass records UpdateSuccess as a reflection Type readable at
        // runtime.
        return object : TypeToken<UpdateSuccess>() {
        }.type
    }
}
