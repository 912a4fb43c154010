/*
 * Config for the obu-free-change-confirm endpoint on the ETCGK host; it declares Void as its
 * response type, while ObuFreeChangeRequest declares String.
 */
package com.solnorix.etc.channel.request

import com.solnorix.etcunite.config.Config
import java.lang.reflect.Type

class ObuFreeChangeConfirmRequest : Config {
    override fun getApiUrl() = "/etc-cancelcard/mobile/obu-free-change-confirm"
    override fun getResponseType(): Type {
        return Void::class.java
    }

    override fun getHostType() = "ETCGK"
}
