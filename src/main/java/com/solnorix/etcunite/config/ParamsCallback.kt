/*
 * Functional interface, so a lambda can receive a string-keyed parameter map.
 */
package com.solnorix.etcunite.config

fun interface ParamsCallback {
    /**
     * The out projection accepts maps of any value type and lets the handler read or remove
     * entries, but not put new ones.
     */
    fun handleParams(params: MutableMap<String, out Any?>)
}
