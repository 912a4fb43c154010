/*
 * Java-callable static entry point that serializes any object to JSON, keeping null fields.
 */
package com.solnorix.etcdevice.util

object GsonUtils {
    @JvmStatic
    fun toJson(obj: Any?): String = obj.toJsonWithNulls()
}
