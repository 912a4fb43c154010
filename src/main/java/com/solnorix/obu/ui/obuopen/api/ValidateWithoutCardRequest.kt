/*
 * Describes the validateWithoutCard call through Config on the ETC_CREDIT host with a String
 * response type, whereas FastValidateWithoutCardRequest declares a FastValidateInfo response.
 */
package com.solnorix.obu.ui.obuopen.api

import com.solnorix.etcunite.config.Config
import java.lang.reflect.Type

/**
 * @description: 不开卡就校验
 */
class ValidateWithoutCardRequest : Config {

    companion object {
        private const val KEY = "/obu/mobile/validateWithoutCard"
    }

    override fun getApiUrl(): String {
        return KEY
    }

    override fun getResponseType(): Type {
        return String::class.java
    }

    override fun getHostType(): String {
        return "ETC_CREDIT"
    }
}
