/*
 * Describes the getUserInfoByCardInfo call through Config on the ETC_CREDIT host, declaring
 * UserInfo as its response type.
 */
package com.solnorix.obu.ui.obuopen.api

import com.solnorix.etcunite.config.Config
import com.solnorix.obu.ui.obuopen.bean.UserInfo
import java.lang.reflect.Type

class UserInfoByCardRequest : Config {
    companion object {
        private const val KEY = "/obu/mobile/getUserInfoByCardInfo"
    }

    override fun getApiUrl(): String {
        return KEY
    }

    override fun getResponseType(): Type {
        return UserInfo::class.java
    }

    override fun getHostType(): String {
        return "ETC_CREDIT"
    }
}
