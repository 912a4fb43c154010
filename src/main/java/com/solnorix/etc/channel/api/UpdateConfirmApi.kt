package com.solnorix.etc.channel.api

import com.solnorix.etc.channel.bean.UpdateSuccess
import com.solnorix.etcunite.settings.Settings2
import java.lang.reflect.Type

class UpdateConfirmApi : Settings2 {
    override fun getAppId(): String {
        return "/mobile/credit/update-confirm"
    }

    override fun getAppSecret(): String {
        return "ETC_CREDIT"
    }

    /**
     * The response is parsed as UpdateSuccess, the same type UpdateSuccessApi uses on its obu
     * path.
     */
    override fun getTokenType(): Type {
        return UpdateSuccess::class.java
    }
}
