/*
 * Describes the reissue-start-issue call under the etc-cancelcard path through Config, with a
 * String response type and the ETCA host key.
 */
package com.solnorix.obu.ui.obuopen.api

import com.solnorix.etcunite.config.Config
import java.lang.reflect.Type

class ReissueStartIssueRequest : Config {
    companion object {
        private const val KEY = "/etc-cancelcard/mobile/reissue-start-issue"
    }

    override fun getApiUrl(): String {
        return KEY
    }

    override fun getResponseType(): Type {
        return String::class.java
    }

    override fun getHostType(): String {
        return "ETCA"
    }
}
