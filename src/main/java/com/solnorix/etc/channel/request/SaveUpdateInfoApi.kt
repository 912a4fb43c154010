/*
 * Describes the saveUpdateInfo request on the ETC_CREDIT host and declares UpdateSuccess through a
 * Gson TypeToken. UpdateSuccessApi and UpdateConfirmApi name that same response class directly.
 */
package com.solnorix.etc.channel.request

import com.google.gson.reflect.TypeToken
import com.solnorix.etc.channel.bean.UpdateSuccess
import com.solnorix.etcunite.config.Config
import java.lang.reflect.Type

/**
 * 保存更新信息
 */
open class SaveUpdateInfoApi : Config {

    override fun getApiUrl(): String {
        return "/obu/mobile/saveUpdateInfo"
    }

    override fun getHostType(): String {
        return "ETC_CREDIT"
    }

    override fun getResponseType(): Type {
        return object : TypeToken<UpdateSuccess>() {}.type
    }
}
