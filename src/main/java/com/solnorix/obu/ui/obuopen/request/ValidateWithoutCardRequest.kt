/*
 * Configures the validation without a card on the ETC_CREDIT host.
 */
package com.solnorix.obu.ui.obuopen.request

import com.solnorix.etcunite.settings.ApiSettings
import java.lang.reflect.Type

open class ValidateWithoutCardRequest : ApiSettings {

    override fun getHostType(): String {
        return "ETC_CREDIT"
    }

    override fun getApiUrl(): String {
        return "/obu/mobile/validateWithoutCard"
    }

    override fun getResultType(): Type {
        // Unlike the other request classes, the response stays a raw String rather than a bean.
        return String::class.java
    }
}
