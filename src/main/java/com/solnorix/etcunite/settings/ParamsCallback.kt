/*
 * Declares a callback that receives a map of parameter names to nullable values.
 */
package com.solnorix.etcunite.settings

interface ParamsCallback {
    fun onParamsReady(params: Map<String, Any?>)
}
