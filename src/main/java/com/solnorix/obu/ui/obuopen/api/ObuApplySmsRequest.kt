package com.solnorix.obu.ui.obuopen.api

import com.solnorix.etc.channel.bean.UpdateSuccess
import com.solnorix.etcunite.config.Config
import java.lang.reflect.Type

class ObuApplySmsRequest : Config {
    companion object {
        private const val KEY = "/obu/mobile/obu-apply/sms"
    }

    override fun getApiUrl(): String {
        return KEY
    }

    /**
     * The reply is mapped onto UpdateSuccess from the etc.channel package, not onto a bean of this
     * module.
     */
    override fun getResponseType(): Type {
        return UpdateSuccess::class.java
    }

    override fun getHostType(): String {
        return "ETC_CREDIT"
    }
}
