/*
 * Each factory creates an anonymous AbsWLQQDialog and builds a horizontal row of inflated button
 * views. It wires each click to the listener, passing the dialog itself, and installs the row with
 * setButtons. The dialog it returns is not yet shown.
 */
package com.solnorix.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnorix.dialog.listener.OnSingleBtnClickListener;
import com.solnorix.dialog.listener.OnTwoBtnClickListener;
import com.solnorix.dialog.model.DialogParams;

/**
 * Builds the one-button and two-button dialogs; callers show() them.
 */
public class WLQQDialogUtil {

    public static AbsWLQQDialog createSingleBtnDialog(Activity activity, DialogParams params,
                                                      final OnSingleBtnClickListener listener) {
        // An empty anonymous subclass is needed to create the abstract AbsWLQQDialog. Declaring it
        // final lets the click handlers capture it.
        final AbsWLQQDialog dialog = new AbsWLQQDialog(activity, params) {
        };
        LinearLayout row = buttonRow(activity);
        addButton(row, params.singleBtnTxt, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener makes the button do nothing. A click never dismisses the dialog
                // by itself, so the listener has to call dismiss.
                if (listener != null) {
                    listener.onSingleBtnClick(dialog, v);
                }
            }
        });
        dialog.setButtons(row);
        return dialog;
    }

    public static AbsWLQQDialog createTwoBtnDialog(Activity activity, DialogParams params,
                                                   final OnTwoBtnClickListener listener) {
        final AbsWLQQDialog dialog = new AbsWLQQDialog(activity, params) {
        };
        LinearLayout row = buttonRow(activity);
        // The left button is added before the right one, so it sits on the left of the row.
        addButton(row, params.leftBtnTxt, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLeftBtnClick(dialog, v);
                }
            }
        });
        addButton(row, params.rightBtnTxt, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRightBtnClick(dialog, v);
                }
            }
        });
        dialog.setButtons(row);
        return dialog;
    }

    static LinearLayout buttonRow(android.content.Context context) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        return row;
    }

    static TextView addButton(LinearLayout row, CharSequence text, View.OnClickListener listener) {
        TextView button = (TextView) View.inflate(row.getContext(), R.layout.wlqq_dialog_button, null);
        button.setText(text);
        button.setOnClickListener(listener);
        // A width of 0 with weight 1 shares the row equally, so two buttons each take half.
        row.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }
}
