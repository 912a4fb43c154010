/*
 * Passes a click on to onPerformClick only when more than 1000 ms have passed since the last click
 * that went through. For example, with clicks at 4000, 4500 and 5001 ms, the second is dropped.
 */
package com.solnorix.etc.widget;

import android.view.View;

import java.util.Calendar;

/**
 * 防止快速点击监听器
 */
public abstract class PreventOverFastClickListener implements View.OnClickListener {
    public static final int MIN_CLICK_DELAY_TIME = 1000;
    private long mLastClickTime = 0;

    @Override
    public void onClick(View v) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        if (Math.abs(currentTime - mLastClickTime) > MIN_CLICK_DELAY_TIME) {
            mLastClickTime = currentTime;
            onPerformClick(v);
        }
    }

    public abstract void onPerformClick(View v);

}
