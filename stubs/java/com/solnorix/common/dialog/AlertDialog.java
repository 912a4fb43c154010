// Stand-in for the host's common dialog library AlertDialog: a message with a negative and a
// positive button. A button without a listener dismisses the dialog.
package com.solnorix.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

public class AlertDialog extends Dialog {
    private final AlertPanel panel;
    private OnButtonClickListener positiveListener;
    private OnButtonClickListener negativeListener;

    public interface OnButtonClickListener {
        void onClick(AlertDialog alertDialog);
    }

    public AlertDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        panel = new AlertPanel(context);
        setContentView(panel.root);
        panel.positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click(positiveListener);
            }
        });
        panel.negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click(negativeListener);
            }
        });
    }

    private void click(OnButtonClickListener listener) {
        if (listener != null) {
            listener.onClick(this);
        } else {
            dismiss();
        }
    }

    public void setMessage(CharSequence message) {
        panel.setMessage(message);
    }

    public void setPositiveButtonText(CharSequence text) {
        panel.positive.setText(text);
    }

    public void setNegativeButtonText(CharSequence text) {
        panel.setNegativeText(text);
    }

    public void setPositiveButtonColor(int colorRes) {
        panel.setColor(panel.positive, colorRes);
    }

    public void setPositiveButtonListener(OnButtonClickListener listener) {
        positiveListener = listener;
    }

    public void setNegativeButtonListener(OnButtonClickListener listener) {
        negativeListener = listener;
    }
}
