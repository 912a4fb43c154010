/*
 * Kotlin extension callable on any value, null included, that delegates to toJsonWithNulls.
 */
package com.solnorix.obu.ui.obuopen.utils

/**
 * Returns an empty string for null input or when serialization fails.
 */
fun Any?.toJson(): String {
    return this.toJsonWithNulls()
}
