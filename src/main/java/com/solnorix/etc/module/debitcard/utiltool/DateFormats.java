/*
 * Shared date patterns, built once at class load with the device locale: dotted date, dotted date
 * with 24-hour time, and dashed date.
 */
package com.solnorix.etc.module.debitcard.utiltool;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateFormats {

    public static final DateFormat dotDateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
    public static final DateFormat dotDateTimeFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.getDefault());
    public static final DateFormat YYYY_MM_DD = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

}
