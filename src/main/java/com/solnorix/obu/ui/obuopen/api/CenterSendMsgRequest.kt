/*
 * Describes the center-send-msg call through Config, answering with its fixed path, a String
 * response type and the ETC_CREDIT host key.
 */
package com.solnorix.obu.ui.obuopen.api

import com.solnorix.etcunite.config.Config
import java.lang.reflect.Type

class CenterSendMsgRequest : Config {
    companion object {
        private const val KEY = "/mobile/center-send-msg"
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
