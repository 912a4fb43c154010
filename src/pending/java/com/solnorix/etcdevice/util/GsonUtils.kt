package com.solnorix.etcdevice.util

/**
 * Returns an empty string for null, not "null".
 */
fun toJson(obj: Any?): String = obj.toJson2()
