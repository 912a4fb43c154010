/*
 * Formats a nullable Date as text, giving an empty string for null; the default formatter is
 * rebuilt on every call.
 */
package com.solnorix.etcunite.common

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun formatDate(date: Date?, dateFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())) =
        if (date != null) {
            dateFormat.format(date) ?: ""
        } else {
            ""
        }
