/*
 * Keeps the ETC_CREDIT host type and the ObuItem response class fixed, while each instance carries
 * its own endpoint.
 */
package com.solnorix.etc.channel.request

import com.solnorix.etc.channel.bean.ObuItem
import com.solnorix.etcunite.config.Config
import java.lang.reflect.Type

/**
 * 查询Obu信息，接口路径由调用方传入
 */
open class ObuItemApi(private val url:String) : Config {

    /**
     * Returns the constructor argument unchanged, with no prefix added.
     */
    override fun getApiUrl(): String {
        return url
    }

    override fun getHostType(): String {
        return "ETC_CREDIT"
    }

    override fun getResponseType(): Type {
        return ObuItem::class.java
    }
}
