/*
 * Sends the /obu/mobile/detail request to the ETC_CREDIT host with ObuDetail as the response
 * class, the same class that ActiveDetailApi declares for activeDetail.
 */
package com.solnorix.etc.channel.request

import com.solnorix.etc.channel.bean.ObuDetail
import com.solnorix.etcunite.config.Config
import java.lang.reflect.Type

/**
 * 查询Obu详情
 */
class ObuDetailApi : Config {

    override fun getApiUrl(): String {
        return "/obu/mobile/detail"
    }

    override fun getHostType(): String {
        return "ETC_CREDIT"
    }

    override fun getResponseType(): Type {
        return ObuDetail::class.java
    }
}
