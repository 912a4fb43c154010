/*
 * Configures the lookup of user info by card info on the ETC_CREDIT host, with the response typed
 * as UserInfo.
 */
package com.solnorix.obu.ui.obuopen.request

import com.solnorix.etcunite.settings.ApiSettings
import com.solnorix.obu.ui.obuopen.bean.UserInfo
import java.lang.reflect.Type

/**
 * The class is open, so a subclass can override the host, path or result type.
 */
open class UserInfoRequest : ApiSettings {

    override fun getHostType(): String {
        return "ETC_CREDIT"
    }

    override fun getApiUrl(): String {
        return "/obu/mobile/getUserInfoByCardInfo"
    }

    override fun getResultType(): Type {
        return UserInfo::class.java
    }
}
