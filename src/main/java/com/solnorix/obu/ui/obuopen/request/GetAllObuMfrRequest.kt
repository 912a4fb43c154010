/*
 * Requests the full OBU manufacturer list from the ETC_CREDIT host, with the response typed as a
 * list of ObuMfr.
 */
package com.solnorix.obu.ui.obuopen.request

import com.google.gson.reflect.TypeToken
import com.solnorix.etcunite.settings.ApiSettings
import com.solnorix.obu.ui.obuopen.bean.ObuMfr
import java.lang.reflect.Type

open class GetAllObuMfrRequest : ApiSettings {

    override fun getHostType(): String {
        return "ETC_CREDIT"
    }

    override fun getApiUrl(): String {
        return "/obu/mobile/getAllObuMfr"
    }

    override fun getResultType(): Type {
        // TypeToken is needed because List<ObuMfr> is generic, and a plain class literal would
        // lose the element type to erasure.
        return object : TypeToken<List<ObuMfr>>() {

        }.type
    }
}
