package com.solnorix.etcunite.config

import java.lang.reflect.Type

/**
 * Only hostType, responseType and apiUrl must be supplied; the defaults turn every flag on but
 * isNoSessionApi.
 */
interface Config {

    // Required
    fun getHostType(): String
    fun getResponseType(): Type

    fun isEncrypt(): Boolean = true
    fun isSecuredAction(): Boolean = true
    fun getApiUrl(): String
    fun isShowProgressDialog(): Boolean = true
    fun isShowToast(): Boolean = true

    fun isNewEncrypt(api: String?): Boolean = true

    fun isNoSessionApi(api: String?): Boolean = false  // Default: reject all

    companion object
}
