package com.solnorix.etc.channel.request

import com.solnorix.etc.channel.bean.UpdateSuccess
import com.solnorix.etcunite.config.Config
import java.lang.reflect.Type

/**
 * 更新结果确认
 */
class UpdateConfirmApi : Config {

    /**
     * Same path family as GetUpdateDataApi, but the response is read into UpdateSuccess instead of
     * ObuCmd.
     */
    override fun getApiUrl(): String {
        return "/mobile/credit/update-confirm"
    }

    override fun getHostType(): String {
        // This returns the service label ETC_CREDIT; the endpoint path comes from getApiUrl.
        return "ETC_CREDIT"
    }

    override fun getResponseType(): Type {
        return UpdateSuccess::class.java
    }
}
