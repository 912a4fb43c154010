/*
 * Maps the /mobile/credit/get-update-data path to the ETC_CREDIT host with ObuCmd as the response
 * class. ObuGetUpdateDataApi declares that same class under an /obu/mobile path.
 */
package com.solnorix.etc.channel.request

import com.solnorix.etc.channel.bean.ObuCmd
import com.solnorix.etcunite.config.Config
import java.lang.reflect.Type

/**
 * 获取更新写卡数据
 */
class GetUpdateDataApi : Config {

    override fun getApiUrl(): String {
        return "/mobile/credit/get-update-data"
    }

    override fun getHostType(): String {
        return "ETC_CREDIT"
    }

    override fun getResponseType(): Type {
        return ObuCmd::class.java
    }
}
