/*
 * Points the updateSuccess request under /obu/mobile at the ETC_CREDIT host. Its response class is
 * UpdateSuccess, the same class that SaveUpdateInfoApi declares through a TypeToken.
 */
package com.solnorix.etc.channel.request

import com.solnorix.etc.channel.bean.UpdateSuccess
import com.solnorix.etcunite.config.Config
import java.lang.reflect.Type

/**
 * 更新写卡成功
 */
class UpdateSuccessApi : Config {

    override fun getApiUrl(): String {
        return "/obu/mobile/updateSuccess"
    }

    override fun getHostType(): String {
        return "ETC_CREDIT"
    }

    override fun getResponseType(): Type {
        return UpdateSuccess::class.java
    }
}
