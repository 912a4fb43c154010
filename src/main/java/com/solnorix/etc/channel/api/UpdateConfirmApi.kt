/*
 * Describes the /mobile/credit/update-confirm call on the ETC_CREDIT host, with results typed as
 * UpdateSuccess through its plain class object.
 */
package com.solnorix.etc.channel.api

import com.solnorix.etc.channel.bean.UpdateSuccess
import com.solnorix.etcunite.settings.ApiSettings
import java.lang.reflect.Type

class UpdateConfirmApi : ApiSettings {
    override fun getApiUrl(): String {
        return "/mobile/credit/update-confirm"
    }

    override fun getHostType(): String {
        return "ETC_CREDIT"
    }

    override fun getResultType(): Type {
        return UpdateSuccess::class.java
    }
}
