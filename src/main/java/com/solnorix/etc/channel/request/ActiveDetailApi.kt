/*
 * Sets up the activeDetail request on the ETC_CREDIT host with ObuDetail as the response class.
 * ObuDetailApi uses the same class for the plain detail path.
 */
package com.solnorix.etc.channel.request

import com.solnorix.etc.channel.bean.ObuDetail
import com.solnorix.etcunite.config.Config
import java.lang.reflect.Type

/**
 * 查询Obu开通详情
 */
class ActiveDetailApi : Config {

    override fun getApiUrl(): String {
        return "/obu/mobile/activeDetail"
    }

    override fun getHostType(): String {
        return "ETC_CREDIT"
    }

    override fun getResponseType(): Type {
        return ObuDetail::class.java
    }
}
