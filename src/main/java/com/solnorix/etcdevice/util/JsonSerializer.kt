/*
 * Serializes the receiver to JSON, writing null fields explicitly.
 */
package com.solnorix.etcdevice.util

import com.google.gson.GsonBuilder

/**
 * [Gson]转换[Json]字符串
 */
fun Any?.toJsonWithNulls(): String {
    var result = ""
    // A null receiver and any serialization failure both yield an empty string, and failures are
    // only printed.
    if (this != null) {
        try {
            result = GsonBuilder().serializeNulls().create().toJson(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    return result
}
