/*
 * Holds shared date patterns, most wrapped in a ThreadLocal so each thread that calls get() builds
 * and keeps its own SimpleDateFormat. That class keeps mutable state while formatting and parsing.
 * compactDateTimeNoSepFormat differs: it is one instance built when the class loads. Each
 * createFormat reads Locale.getDefault() when that thread's instance is made, so a later locale
 * change does not reach instances already made.
 */
package com.solnorix.etc.constanct;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateFormats {
    /**
     * initialValue runs once per thread, on the first get(); after that the same instance is
     * returned to that thread.
     */
    public static final ThreadLocal<DateFormat> minuteFormat = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {
            return createFormat();
        }

        protected DateFormat createFormat() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        }
    };

    public static final ThreadLocal<DateFormat> dateFormat = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {
            return createFormat();
        }

        protected DateFormat createFormat() {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        }
    };

    public static final ThreadLocal<DateFormat> secondFormat = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {
            return createFormat();
        }

        protected DateFormat createFormat() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        }
    };

    /**
     * Dots separate the date parts here, unlike the hyphens in dateFormat and secondFormat.
     */
    public static final ThreadLocal<DateFormat> dotSecondFormat = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {
            return createFormat();
        }

        protected DateFormat createFormat() {
            return new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.getDefault());
        }
    };

    public static final ThreadLocal<DateFormat> dotDateFormat = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {
            return createFormat();
        }

        protected DateFormat createFormat() {
            return new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
        }
    };

    /**
     * Gives only the two-digit month, with no year or day.
     */
    public static final ThreadLocal<DateFormat> monthFormat = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {
            return createFormat();
        }

        protected DateFormat createFormat() {
            return new SimpleDateFormat("MM", Locale.getDefault());
        }
    };

    /**
     * Produces a 17-digit string whose last three digits are milliseconds.
     */
    public static final ThreadLocal<DateFormat> millisFormat = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {
            return createFormat();
        }

        protected DateFormat createFormat() {
            return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault());
        }
    };

    /**
     * Eight digits: year, month and day with no separators.
     */
    public static final ThreadLocal<DateFormat> compactDateFormat = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {
            return createFormat();
        }

        protected DateFormat createFormat() {
            return new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        }
    };

    /**
     * A hyphen splits the 8-digit date from the 6-digit time.
     */
    public static final ThreadLocal<DateFormat> compactDateTimeFormat = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {
            return createFormat();
        }

        protected DateFormat createFormat() {
            return new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.getDefault());
        }
    };
    /**
     * Slashes separate the date parts; the time uses colons, as in secondFormat.
     */
    public static final ThreadLocal<DateFormat> slashDateTimeFormat = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {
            return createFormat();
        }

        protected DateFormat createFormat() {
            return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
        }
    };
    /**
     * A plain field rather than a ThreadLocal, so every caller uses this one object directly.
     * Output is 14 digits with no separators.
     */
    public static final DateFormat compactDateTimeNoSepFormat = new SimpleDateFormat(
            "yyyyMMddHHmmss", Locale.getDefault());

    /**
     * Output starts with a space before the hours.
     */
    public static final ThreadLocal<DateFormat> timeOnlyFormat = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {
            return createFormat();
        }

        protected DateFormat createFormat() {
            return new SimpleDateFormat(" HH:mm:ss", Locale.getDefault());
        }
    };

    /**
     * Shows only minutes and seconds and drops the hour, so a time of 01:02:05 formats as 02:05.
     */
    public static final ThreadLocal<DateFormat> minuteSecondFormat = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {
            return createFormat();
        }

        protected DateFormat createFormat() {
            return new SimpleDateFormat("mm:ss", Locale.getDefault());
        }
    };
}
