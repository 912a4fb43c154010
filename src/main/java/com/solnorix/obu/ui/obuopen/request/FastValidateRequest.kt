/*
 * Describes the fast validation call without a card for the ApiSettings layer: the ETC_CREDIT host
 * key, the endpoint path, and FastValidateInfo as the response type.
 */
package com.solnorix.obu.ui.obuopen.request

import com.google.gson.reflect.TypeToken
import com.solnorix.etcunite.settings.ApiSettings
import com.solnorix.obu.ui.obuopen.bean.FastValidateInfo
import java.lang.reflect.Type

open class FastValidateRequest : ApiSettings {

    override fun getHostType(): String {
        return "ETC_CREDIT"
    }

    override fun getApiUrl(): String {
        return "/obu/mobile/fastValidateWithoutCard"
    }

    override fun getResultType(): Type {
        // The anonymous TypeToken subclass supplies the FastValidateInfo reflection Type.
        return object : TypeToken<FastValidateInfo>() {

        }.type
    }
}
