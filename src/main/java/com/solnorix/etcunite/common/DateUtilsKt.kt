/*
 * Formats a nullable date as text, using a local date-time pattern by default.
 */
package com.solnorix.etcunite.common

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun Date?.format(dateFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())): String {
    // A null receiver yields an empty string.
    return this?.let { dateFormat.format(it) } ?: ""
}
