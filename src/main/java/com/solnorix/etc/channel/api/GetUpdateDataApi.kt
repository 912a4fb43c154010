package com.solnorix.etc.channel.api

import com.solnorix.etc.channel.bean.ObuCmd
import com.solnorix.etcunite.settings.Settings2
import java.lang.reflect.Type

class GetUpdateDataApi : Settings2 {
    override fun getAppId(): String {
        return "/mobile/credit/get-update-data"
    }

    override fun getAppSecret(): String {
        return "ETC_CREDIT"
    }

    /**
     * Returns ObuCmd like GetUpdateDataObuApi; the two differ only in their path.
     */
    override fun getTokenType(): Type {
        return ObuCmd::class.java
    }
}
