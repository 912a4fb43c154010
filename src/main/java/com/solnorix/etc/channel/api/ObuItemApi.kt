/*
 * Describes an ETC_CREDIT call whose path the caller supplies, with results typed as ObuItem.
 */
package com.solnorix.etc.channel.api

import com.solnorix.etc.channel.bean.ObuItem
import com.solnorix.etcunite.settings.ApiSettings
import java.lang.reflect.Type

open class ObuItemApi(private val url:String) : ApiSettings {
    override fun getApiUrl(): String {
        // Returns the constructor argument unchanged, since nothing here checks or prefixes it.
        return url
    }

    override fun getHostType(): String {
        return "ETC_CREDIT"
    }

    override fun getResultType(): Type {
        return ObuItem::class.java
    }
}
