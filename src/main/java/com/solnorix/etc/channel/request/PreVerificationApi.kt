/*
 * Targets the re-active pre-verification path on the ETC_CREDIT host and declares
 * ActivePreVerificationRsp as the response class. It shares the /obu/mobile/re-active prefix with
 * ReActiveConfirmApi.
 */
package com.solnorix.etc.channel.request

import com.solnorix.etc.channel.bean.ActivePreVerificationRsp
import com.solnorix.etcunite.config.Config
import java.lang.reflect.Type

/**
 * 重新激活预校验
 */
open class PreVerificationApi : Config {

    override fun getApiUrl(): String {
        return "/obu/mobile/re-active/pre-verification"
    }

    override fun getHostType(): String {
        return "ETC_CREDIT"
    }

    override fun getResponseType(): Type {
        return ActivePreVerificationRsp::class.java
    }
}
