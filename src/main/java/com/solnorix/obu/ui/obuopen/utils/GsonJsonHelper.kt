/*
 * Serializes a value to JSON with Gson, keeping null fields; null input or a thrown exception
 * yields an empty string.
 */
package com.solnorix.obu.ui.obuopen.utils

import com.google.gson.GsonBuilder

internal fun Any?.toJsonWithNulls(): String {
    var json = ""
    if (this != null) {
        try {
            json = GsonBuilder().serializeNulls().create().toJson(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    return json
}
