/*
 * Config for the check-change-card-obu-status endpoint on the ETCGK host, with its response typed
 * as CheckChangeInfo through CheckChangeInfoToken.
 */
package com.solnorix.etc.channel.request

import com.solnorix.etcunite.config.Config
import java.lang.reflect.Type

class CheckChangeObuStatusRequest : Config {
    override fun getApiUrl() = "/etc-cancelcard/mobile/check-change-card-obu-status"
    override fun getResponseType(): Type {
        return CheckChangeInfoToken().type
    }

    override fun getHostType() = "ETCGK"
}
