// Part of the stand-in for the host's common dialog library (com.solnorix.common.dialog): the
// content shared by AlertDialog and AlertDialogBuilder, a title, a message and a negative and a
// positive button, built in code.
package com.solnorix.common.dialog;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

final class AlertPanel {
    final LinearLayout root;
    final TextView title;
    final TextView message;
    final Button negative;
    final Button positive;
    private final Context context;

    AlertPanel(Context context) {
        this.context = context;
        int pad = dp(20);
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, dp(8));
        title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setGravity(Gravity.CENTER);
        title.setVisibility(View.GONE);
        message = new TextView(context);
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        message.setGravity(Gravity.CENTER);
        message.setPadding(0, dp(8), 0, dp(16));
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        negative = new Button(context);
        negative.setText(android.R.string.cancel);
        negative.setVisibility(View.GONE);
        positive = new Button(context);
        positive.setText(android.R.string.ok);
        LinearLayout.LayoutParams half = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        buttons.addView(negative, half);
        buttons.addView(positive, new LinearLayout.LayoutParams(half));
        root.addView(title);
        root.addView(message);
        root.addView(buttons);
    }

    void setTitle(CharSequence text) {
        title.setText(text);
        title.setVisibility(View.VISIBLE);
    }

    void setMessage(CharSequence text) {
        message.setText(text);
    }

    void setNegativeText(CharSequence text) {
        negative.setText(text);
        negative.setVisibility(View.VISIBLE);
    }

    void setNegativeVisible(boolean visible) {
        negative.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    void setColor(TextView view, int colorRes) {
        view.setTextColor(context.getResources().getColor(colorRes));
    }

    private int dp(int value) {
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
