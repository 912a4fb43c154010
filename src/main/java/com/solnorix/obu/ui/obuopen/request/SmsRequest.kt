/*
 * Configures the OBU apply SMS endpoint on the ETC_CREDIT host, with the response typed as
 * UpdateSuccess.
 */
package com.solnorix.obu.ui.obuopen.request

import com.solnorix.etc.channel.bean.UpdateSuccess
import com.solnorix.etcunite.settings.ApiSettings
import java.lang.reflect.Type

open class SmsRequest : ApiSettings {

    override fun getHostType(): String {
        return "ETC_CREDIT"
    }

    override fun getApiUrl(): String {
        return "/obu/mobile/obu-apply/sms"
    }

    override fun getResultType(): Type {
        // A plain class literal works here because UpdateSuccess is not a generic type.
        return UpdateSuccess::class.java
    }
}
