package com.solnorix.obu.ui.obuopen.request

import com.solnorix.etc.channel.bean.UpdateSuccess
import com.solnorix.etcunite.settings.Settings2
import java.lang.reflect.Type

open class SmsRequest : Settings2 {

    override fun getHostType(): String {
        return "ETC_CREDIT"
    }

    override fun getApiUrl(): String {
        return "/obu/mobile/obu-apply/sms"
    }

    override fun getResultType(): Type {
        // Declares UpdateSuccess as the response type for the SMS endpoint.
        return UpdateSuccess::class.java
    }
}
