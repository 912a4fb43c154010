/*
 * Describes the /obu/mobile/obuPledgeStatus call on the ETC_CREDIT host, with results typed as
 * CashPledge through its plain class object.
 */
package com.solnorix.etc.channel.api

import com.solnorix.etc.channel.bean.CashPledge
import com.solnorix.etcunite.settings.ApiSettings
import java.lang.reflect.Type

open class ObuPledgeStatusApi : ApiSettings {
    override fun getApiUrl(): String {
        return "/obu/mobile/obuPledgeStatus"
    }

    override fun getHostType(): String {
        return "ETC_CREDIT"
    }

    override fun getResultType(): Type {
        return CashPledge::class.java
    }
}
