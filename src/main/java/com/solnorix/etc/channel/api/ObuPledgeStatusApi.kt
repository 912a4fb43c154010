package com.solnorix.etc.channel.api

import com.solnorix.etc.channel.bean.CashPledge
import com.solnorix.etcunite.settings.Settings2
import java.lang.reflect.Type

open class ObuPledgeStatusApi : Settings2 {
    override fun getAppId(): String {
        return "/obu/mobile/obuPledgeStatus"
    }

    override fun getAppSecret(): String {
        return "ETC_CREDIT"
    }

    /**
     * The status comes back as a CashPledge object, not as a plain boolean.
     */
    override fun getTokenType(): Type {
        return CashPledge::class.java
    }
}
