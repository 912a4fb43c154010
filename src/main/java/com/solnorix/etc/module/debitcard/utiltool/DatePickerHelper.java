/*
 * Opens a date picker seeded from a given date and writes the accepted day into a TextView as
 * yyyy-MM-dd. showMaxDatePicker stores the starting day in static fields, and the dialog opens on
 * those fields. The listener then checks the pick against today, updates the view and runs the
 * optional callback. A rejected pick shows a toast instead. The static fields are shared by every
 * instance.
 */
package com.solnorix.etc.module.debitcard.utiltool;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DatePickerHelper {
    private final Activity activity;
    private final TextView dateView;
    private Runnable callback;

    /**
     * The listeners format both the pick and today with this pattern, which drops the time of day
     * so only the calendar dates are compared.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    /**
     * These are static, so all helpers read and write the same day. The month is zero-based, as
     * Calendar and DatePicker use it.
     */
    private static int selectedYear;
    private static int selectedMonth;
    private static int selectedDay;

    public DatePickerHelper(Activity activity, TextView tvDate) {
        this.activity = activity;
        this.dateView = tvDate;
    }

    /**
     * This is optional and may be null. In the shown code it is run only after the max-date
     * listener accepts a date.
     */
    public void setCallback(Runnable cb) {
        this.callback = cb;
    }

    /**
     * Splits the date into the static fields using the default time zone. selectedDate must not be
     * null.
     */
    public static void saveSelectedDate(Date selectedDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(selectedDate);
        selectedYear = calendar.get(Calendar.YEAR);
        selectedMonth = calendar.get(Calendar.MONTH);
        selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * saveSelectedDate has to run first, because the dialog constructor reads the static fields as
     * its initial day.
     */
    public void showMaxDatePicker(Date selectedDate) {
        saveSelectedDate(selectedDate);

        DatePickerDialog dpDialog = new DatePickerDialog(activity, maxDateListener, selectedYear, selectedMonth, selectedDay);
        dpDialog.show();
    }

    // Accepts only dates not later than today.
    private final DatePickerDialog.OnDateSetListener maxDateListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // getInstance starts from the current moment, so the time of day stays as it is. Only
            // the formatted date matters for the check.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            Date time = calendar.getTime();
            Date now = new Date();
            String selectedDate = dateFormat.format(time);
            String todayDate = dateFormat.format(now);

            // Zero-padded yyyy-MM-dd strings of equal width sort in date order, so a string
            // compare is enough. Picking today gives 0 and is accepted.
            if (todayDate.compareTo(selectedDate) >= 0) {
                selectedYear = year;
                selectedMonth = monthOfYear;
                selectedDay = dayOfMonth;
                setDateText(dateView, time);
                if (callback != null) {
                    callback.run();
                }
            } else {
                Toast.makeText(activity, "您选择的日期不能晚于当前时间！", Toast.LENGTH_LONG).show();
            }

            selectedYear = 0;
            selectedMonth = 0;
            selectedDay = 0;
        }
    };

    // Accepts only dates not earlier than today.
    private final DatePickerDialog.OnDateSetListener minDateListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            Date time = calendar.getTime();
            Date now = new Date();
            String selectedDate = dateFormat.format(time);
            String todayDate = dateFormat.format(now);

            if (todayDate.compareTo(selectedDate) <= 0) {
                selectedYear = year;
                selectedMonth = monthOfYear;
                selectedDay = dayOfMonth;
                setDateText(dateView, time);
            } else {
                Toast.makeText(activity, "您选择的日期不能早于当前时间！", Toast.LENGTH_LONG).show();
            }

            selectedYear = 0;
            selectedMonth = 0;
            selectedDay = 0;
        }
    };

    /**
     * Builds a new formatter on each call instead of using the shared static one. Neither target
     * nor date may be null.
     */
    public static void setDateText(TextView target, Date date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String dateStr = simpleDateFormat.format(date);
        target.setText(dateStr);
    }
}
