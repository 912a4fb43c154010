/*
 * Describes the /mobile/credit/get-update-data call on the ETC_CREDIT host, with results typed as
 * ObuCmd. GetUpdateDataObuApi uses the same types under an /obu path.
 */
package com.solnorix.etc.channel.api

import com.solnorix.etc.channel.bean.ObuCmd
import com.solnorix.etcunite.settings.ApiSettings
import java.lang.reflect.Type

class GetUpdateDataApi : ApiSettings {
    override fun getApiUrl(): String {
        return "/mobile/credit/get-update-data"
    }

    override fun getHostType(): String {
        return "ETC_CREDIT"
    }

    override fun getResultType(): Type {
        return ObuCmd::class.java
    }
}
