/*
 * Config for the write-obu-info endpoint on the ETCGK host, with its response typed as
 * SwitchWriteObuInfo through SwitchWriteObuInfoToken.
 */
package com.solnorix.etc.channel.request

import com.solnorix.etcunite.config.Config
import java.lang.reflect.Type

class WriteObuInfoRequest : Config {
    override fun getApiUrl() = "/etc-cancelcard/mobile/write-obu-info"
    override fun getResponseType(): Type {
        return SwitchWriteObuInfoToken().type
    }

    override fun getHostType() = "ETCGK"
}
