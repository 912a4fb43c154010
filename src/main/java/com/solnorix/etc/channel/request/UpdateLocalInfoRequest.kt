/*
 * Config for the updateLocalInfo endpoint on the ETC_CREDIT host, with its response typed as
 * UpdateSuccess through UpdateSuccessToken.
 */
package com.solnorix.etc.channel.request

import com.solnorix.etcunite.config.Config
import java.lang.reflect.Type

class UpdateLocalInfoRequest : Config {
    override fun getApiUrl() = "/obu/mobile/updateLocalInfo"
    override fun getResponseType(): Type {
        return UpdateSuccessToken().type
    }

    override fun getHostType() = "ETC_CREDIT"
}
