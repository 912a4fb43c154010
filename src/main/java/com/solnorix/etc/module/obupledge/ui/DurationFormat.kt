/*
 * Formats a millisecond duration for a countdown display. Durations of at least one day show only
 * the whole day count. Shorter durations show zero-padded hours, minutes and seconds separated by
 * " : ".
 */
package com.solnorix.etc.module.obupledge.ui

import android.text.format.DateUtils
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

object DurationFormat {
    @JvmStatic
    fun formatDuration(durationMs: Long): String {
        // Example: 3,723,500 ms gives 0 days, 1 hour, 2 minutes, and 3 seconds after integer
        // division drops the 500 ms, so "01 : 02 : 03".
        val days = durationMs / DateUtils.DAY_IN_MILLIS
        val leftMillis = durationMs - days * DateUtils.DAY_IN_MILLIS
        val hours = leftMillis / DateUtils.HOUR_IN_MILLIS
        val leftHourMillis = leftMillis - hours * DateUtils.HOUR_IN_MILLIS
        val minutes = leftHourMillis / DateUtils.MINUTE_IN_MILLIS
        val seconds = (leftHourMillis - minutes * DateUtils.MINUTE_IN_MILLIS) / 1000
        return if (days > 0) {
            "$days 天"
        } else {
            padTwoDigits(hours) + " : " + padTwoDigits(minutes) + " : " + padTwoDigits(seconds)
        }
    }

    @JvmStatic
    fun padTwoDigits(number: Long): String {
        return when {
            // Only 0 to 9 get a leading zero; larger values are printed unchanged.
            number < 10 -> "0$number"
            else -> "$number"
        }
    }

    /**
     * Each thread gets its own SimpleDateFormat because one instance must not be shared across
     * threads.
     */
    private val DATE_FORMAT_HOLDER = object : ThreadLocal<DateFormat>() {
        override fun initialValue(): DateFormat {
            return SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        }
    }
}
