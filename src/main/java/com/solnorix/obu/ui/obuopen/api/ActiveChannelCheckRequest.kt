/*
 * Declares the active-channel-check call for the Config contract: a fixed API path, a String
 * response type, and the ETC_CREDIT host key.
 */
package com.solnorix.obu.ui.obuopen.api

import com.solnorix.etcunite.config.Config
import java.lang.reflect.Type

class ActiveChannelCheckRequest : Config {
    companion object {
        private const val KEY = "/obu/mobile/active-channel-check"
    }

    override fun getApiUrl(): String {
        return KEY
    }

    override fun getResponseType(): Type {
        return String::class.java
    }

    override fun getHostType(): String {
        return "ETC_CREDIT"
    }
}
