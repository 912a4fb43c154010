/*
 * Sets up the obuPledgeStatus request on the ETC_CREDIT host with CashPledge as the response
 * class. The class is open, so a subclass may override any of the three values.
 */
package com.solnorix.etc.channel.request

import com.solnorix.etc.channel.bean.CashPledge
import com.solnorix.etcunite.config.Config
import java.lang.reflect.Type

/**
 * Obu押金状态查询
 */
open class PledgeStatusApi : Config {

    override fun getApiUrl(): String {
        return "/obu/mobile/obuPledgeStatus"
    }

    override fun getHostType(): String {
        return "ETC_CREDIT"
    }

    override fun getResponseType(): Type {
        return CashPledge::class.java
    }
}
