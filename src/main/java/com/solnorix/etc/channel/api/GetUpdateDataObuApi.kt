package com.solnorix.etc.channel.api

import com.solnorix.etc.channel.bean.ObuCmd
import com.solnorix.etcunite.settings.Settings2
import java.lang.reflect.Type

/**
 * 获取更新数据
 */
class GetUpdateDataObuApi : Settings2 {
    /**
     * This is the obu path; GetUpdateDataApi fetches the same ObuCmd type from a credit path.
     */
    override fun getAppId(): String {
        return "/obu/mobile/getUpdateData"
    }

    override fun getAppSecret(): String {
        return "ETC_CREDIT"
    }

    override fun getTokenType(): Type {
        return ObuCmd::class.java
    }
}
