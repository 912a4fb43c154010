/*
 * Turns a remaining time in milliseconds into countdown text by splitting it into days, hours,
 * minutes and seconds.
 */
@file:JvmName("CountdownFormatter")

package com.solnorix.etc.module.obupledge.ui

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

private val dateFormat: ThreadLocal<DateFormat> = object : ThreadLocal<DateFormat>() {
    override fun initialValue(): DateFormat = SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss",
            Locale.getDefault()
    )
}

// Shows whole days once at least one day remains, otherwise "hh : mm : ss"
fun formatRemaining(remaining: Long): String {
    // Each unit is divided out and its remainder is passed on to the next; e.g. 3,723,000 ms gives
    // 0 days, 1 hour, 2 minutes and 3 seconds, shown as "01 : 02 : 03".
    val days = remaining / (24 * 60 * 60 * 1000)
    val h = remaining - days * (24 * 60 * 60 * 1000)
    val hours = h / (60 * 60 * 1000)
    val m = h - hours * (60 * 60 * 1000)
    val minutes = m / (60 * 1000)
    val s = m - minutes * (60 * 1000)
    val seconds = s / 1000
    return if (days > 0) {
        "$days 天"
    } else "${twoDigits(hours)} : ${twoDigits(minutes)} : ${twoDigits(seconds)}"
}

/**
 * Pads single digits with a leading zero so each field has at least two characters.
 */
fun twoDigits(value: Long): String {
    return if (value < 10) "0$value" else value.toString()
}
