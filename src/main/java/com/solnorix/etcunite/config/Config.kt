package com.solnorix.etcunite.config

import java.lang.reflect.Type

/**
 * Only url, responseType and key must be supplied; the defaults turn every flag on and accept any
 * key.
 */
interface Config {

    // Required
    fun getUrl(): String
    fun getResponseType(): Type

    fun isEnabled(): Boolean = true
    fun isCacheable(): Boolean = true
    fun getKey(): String
    fun isSecure(): Boolean = true
    fun isDebug(): Boolean = true

    fun hasKey(key: String?): Boolean = true

    fun isUrlAllowed(url: String?): Boolean = false  // Default: reject all

    companion object
}
