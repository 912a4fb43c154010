/*
 * Describes the /obu/mobile/getUpdateData call on the ETC_CREDIT host, with results typed as
 * ObuCmd. GetUpdateDataApi uses the same types under /mobile/credit.
 */
package com.solnorix.etc.channel.api

import com.solnorix.etc.channel.bean.ObuCmd
import com.solnorix.etcunite.settings.ApiSettings
import java.lang.reflect.Type

/**
 * 获取更新数据
 */
class GetUpdateDataObuApi : ApiSettings {
    override fun getApiUrl(): String {
        return "/obu/mobile/getUpdateData"
    }

    override fun getHostType(): String {
        return "ETC_CREDIT"
    }

    override fun getResultType(): Type {
        return ObuCmd::class.java
    }
}
