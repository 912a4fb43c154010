/*
 * Describes the getUpdateData request under /obu/mobile on the ETC_CREDIT host. It declares
 * ObuCmd, the same response class that GetUpdateDataApi uses for its credit path.
 */
package com.solnorix.etc.channel.request

import com.solnorix.etc.channel.bean.ObuCmd
import com.solnorix.etcunite.config.Config
import java.lang.reflect.Type

/**
 * 获取Obu更新写卡数据
 */
class ObuGetUpdateDataApi : Config {

    override fun getApiUrl(): String {
        return "/obu/mobile/getUpdateData"
    }

    override fun getHostType(): String {
        return "ETC_CREDIT"
    }

    override fun getResponseType(): Type {
        return ObuCmd::class.java
    }
}
