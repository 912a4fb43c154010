/*
 * Describes the /obu/mobile/saveUpdateInfo call on the ETC_CREDIT host. It is one of four classes
 * here whose result type is UpdateSuccess.
 */
package com.solnorix.etc.channel.api

import com.google.gson.reflect.TypeToken
import com.solnorix.etc.channel.bean.UpdateSuccess
import com.solnorix.etcunite.settings.ApiSettings
import java.lang.reflect.Type

open class SaveUpdateInfoApi : ApiSettings{
    override fun getApiUrl(): String {
        return "/obu/mobile/saveUpdateInfo"
    }

    override fun getHostType(): String {
        return "ETC_CREDIT"
    }

    override fun getResultType(): Type {
        // Gson's TypeToken records UpdateSuccess through an anonymous subclass. UpdateConfirmApi
        // names the same type with a plain class object.
        return object:TypeToken<UpdateSuccess>() {
        }.type
    }
}
