package com.solnorix.etcunite.config

import java.lang.reflect.Type

/**
 * Only url, responseType and key must be supplied; the defaults turn every flag on and accept any
 * key.
 */
interface Config {

    // Required
    val url: String
    val responseType: Type

    val isEnabled: Boolean get() = true
    val isCacheable: Boolean get() = true
    val key: String
    val isSecure: Boolean get() = true
    val isDebug: Boolean get() = true

    fun hasKey(key: String): Boolean = true

    fun isUrlAllowed(url: String): Boolean = false  // Default: reject all

    companion object
}
