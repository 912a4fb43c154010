/*
 * Lets the user pick a year and month in a dialog with two wheels, and never offers a month later
 * than the current one. onCreate inflates the layout, attaches the stored button listeners and
 * calls initDate. initDate fills the year wheel from 2018 to the current year and the month wheel
 * for the selected year, and scrolling the year wheel refills the months. The button setters both
 * store the listener and apply it to existing buttons, so they work before or after the dialog is
 * shown. getSelectedDate reads the wheels, so it only works after onCreate has run.
 */
package com.solnorix.etc.module.xingyun.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solnorix.phantom.plugin.etc.R;

import java.util.ArrayList;
import java.util.Calendar;

public class MonthPickerDialog extends Dialog {
    private TextView cancelButton;
    private TextView okButton;
    private WheelView yearWheel;
    private WheelView monthWheel;
    /**
     * The latest year and 1-based month that can be picked; populateYears raises them to 2018 and
     * 12 when the clock reads earlier than 2018.
     */
    private int currentYear, currentMonth;

    /**
     * Backing lists handed to the wheels; months is cleared and refilled on every year change.
     */
    private ArrayList<String> years = new ArrayList();
    private ArrayList<String> months = new ArrayList();

    /**
     * Kept so listeners set before onCreate can be attached once the buttons exist.
     */
    private View.OnClickListener cancelClickListener;
    private View.OnClickListener okClickListener;

    private Context context;

    public MonthPickerDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public MonthPickerDialog(Context context) {
        this(context, R.style.alert_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        setCanceledOnTouchOutside(false);

        setContentView(R.layout.dialog_month_picker);

        cancelButton = (TextView) findViewById(R.id.tv_btn_cancel);
        okButton = (TextView) findViewById(R.id.tv_btn_ok);
        yearWheel = (WheelView) findViewById(R.id.wv_year);
        monthWheel = (WheelView) findViewById(R.id.wv_month);
        yearWheel.setItemTextSize(18);
        monthWheel.setItemTextSize(18);

        // These may still be null here; a later call to a setter attaches them.
        cancelButton.setOnClickListener(cancelClickListener);
        okButton.setOnClickListener(okClickListener);


        initDate();
    }

    private void initDate() {
        Calendar calendar = Calendar.getInstance();

        currentYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, so adding 1 gives 1-12, matching the month wheel items.
        currentMonth = calendar.get(Calendar.MONTH) + 1;

        // Years must be filled first, because populateMonths compares against currentYear, which
        // populateYears may change.
        populateYears();
        populateMonths(String.valueOf(currentYear));

        // Reloading months on each year change stops the current year from offering future months.
        yearWheel.setWheelViewListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String item) {
                populateMonths(item);
            }
        });

    }

    private void populateYears() {
        try {
            if (currentYear < 2018) {
                currentYear = 2018;
                currentMonth = 12;
            }
            for (int i = 2018; i <= currentYear; i++) {
                years.add(String.valueOf(i));
            }

            yearWheel.setItems(years);
            // Preselect the last entry, which is the current (or clamped) year.
            yearWheel.setSelection(years.size() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void populateMonths(String year) {
        // On the first fill the current month is preselected; on later fills the month index the
        // user had is kept.
        int index = currentMonth - 1;
        if (months.size() > 0) {
            index = monthWheel.getSelectedIndex();
        }

        int maxMonths = 12;

        // Only the current year is capped. For example, in March 2024 picking 2024 gives months
        // 1-3, while any earlier year gives 1-12.
        if (year.equals(String.valueOf(currentYear))) {
            maxMonths = currentMonth;
        }

        months.clear();
        for (int i = 1; i <= maxMonths; i++) {
            months.add(String.valueOf(i));
        }
        monthWheel.setItems(months);

        // Clamps the kept index. If index 10 (November) was selected and the year switches to one
        // capped at March, the selection becomes index 2.
        monthWheel.setSelection(Math.min(index, maxMonths - 1));
    }

    public String getSelectedDate() {
        String year = yearWheel.getSelectedItem();
        String month = monthWheel.getSelectedItem();
        // The month is zero-padded to two digits, so year 2023 and month "7" yield "202307".
        return year  +  (month.length() == 1 ? "0" + month : month);
    }

    /**
     * The listener is applied now if the dialog has been created, and stored for onCreate either
     * way.
     */
    public void setCancelClickListener(View.OnClickListener clickListener) {
        if (cancelButton != null) {
            cancelButton.setOnClickListener(clickListener);
        }

        cancelClickListener = clickListener;
    }

    public void setOkClickListener(View.OnClickListener clickListener) {
        if (okButton != null) {
            okButton.setOnClickListener(clickListener);
        }

        okClickListener = clickListener;
    }
}
