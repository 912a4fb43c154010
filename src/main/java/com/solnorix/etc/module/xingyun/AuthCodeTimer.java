/*
 * Runs a countdown on a text view: the constructor disables the view, each tick shows the
 * remaining whole seconds and tags the view false, and finishing shows a re-request label, tags it
 * true and re-enables it.
 */
package com.solnorix.etc.module.xingyun;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.solnorix.phantom.plugin.etc.R;

public class AuthCodeTimer extends CountDownTimer {
    private TextView countDownView;
    private Context context;

    public AuthCodeTimer(TextView view, Context context) {
        // Default run is 60 seconds with one tick per second.
        this(60 * 1000, 1000, view, context);
    }

    public AuthCodeTimer(long millisInFuture,
                         long countDownInterval, TextView countDownView, Context context) {
        super(millisInFuture, countDownInterval);
        this.countDownView = countDownView;
        this.context = context;
        countDownView.setEnabled(false);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        countDownView.setTag(false);
        // Integer division truncates, so 59500 ms left shows 59.
        countDownView.setText(context.getString(R.string.format_count_down, millisUntilFinished / 1000));
    }

    @Override
    public void onFinish() {
        countDownView.setTag(true);
        countDownView.setText(R.string.reget_auth_code);
        countDownView.setEnabled(true);
    }
}
