/*
 * Config for the obu-free-change-request endpoint on the ETCGK host, with a String response type
 * taken from StringToken.
 */
package com.solnorix.etc.channel.request

import com.solnorix.etcunite.config.Config
import java.lang.reflect.Type

class ObuFreeChangeRequest : Config {
    override fun getApiUrl() = "/etc-cancelcard/mobile/obu-free-change-request"
    override fun getResponseType(): Type {
        return StringToken().type
    }

    override fun getHostType() = "ETCGK"
}
