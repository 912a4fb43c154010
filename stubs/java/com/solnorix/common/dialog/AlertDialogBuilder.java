// Stand-in for the host's common dialog library AlertDialogBuilder: builds and shows a message
// dialog with a negative (left) and a positive (right, the single "button") button; it answers to
// every setter name the plug-in uses. A button without a listener dismisses the dialog.
package com.solnorix.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

public class AlertDialogBuilder {
    private final Dialog dialog;
    private final AlertPanel panel;
    private DialogClickListener positiveListener;
    private DialogClickListener negativeListener;

    public interface DialogClickListener {
        void onClick(AlertDialogBuilder dialog);
    }

    public AlertDialogBuilder(Context context) {
        this(context, 0);
    }

    /** style is the host's dialog style code; every code shows the same dialog here. */
    public AlertDialogBuilder(Context context, int style) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        panel = new AlertPanel(context);
        dialog.setContentView(panel.root);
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

    private void click(DialogClickListener listener) {
        if (listener != null) {
            listener.onClick(this);
        } else {
            dismiss();
        }
    }

    public AlertDialogBuilder setMessage(CharSequence text) {
        panel.setMessage(text);
        return this;
    }
    public AlertDialogBuilder setMessageText(CharSequence text) {
        panel.setMessage(text);
        return this;
    }
    public AlertDialogBuilder setContent(CharSequence text) {
        panel.setMessage(text);
        return this;
    }
    public AlertDialogBuilder setContentText(CharSequence text) {
        panel.setMessage(text);
        return this;
    }
    public AlertDialogBuilder message(CharSequence text) {
        panel.setMessage(text);
        return this;
    }
    public AlertDialogBuilder setMessageColor(int colorRes) {
        panel.setColor(panel.message, colorRes);
        return this;
    }
    public AlertDialogBuilder setTitleText(CharSequence text) {
        panel.setTitle(text);
        return this;
    }
    public AlertDialogBuilder setTitleVisible(boolean visible) {
        panel.title.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }
    public AlertDialogBuilder setTitleColor(int colorRes) {
        panel.setColor(panel.title, colorRes);
        return this;
    }
    public AlertDialogBuilder setPositiveText(CharSequence text) {
        panel.positive.setText(text);
        return this;
    }
    public AlertDialogBuilder positiveText(CharSequence text) {
        panel.positive.setText(text);
        return this;
    }
    public AlertDialogBuilder setRightButtonText(CharSequence text) {
        panel.positive.setText(text);
        return this;
    }
    public AlertDialogBuilder rightText(CharSequence text) {
        panel.positive.setText(text);
        return this;
    }
    public AlertDialogBuilder setButtonText(CharSequence text) {
        panel.positive.setText(text);
        return this;
    }
    public AlertDialogBuilder setNegativeText(CharSequence text) {
        panel.setNegativeText(text);
        return this;
    }
    public AlertDialogBuilder negativeText(CharSequence text) {
        panel.setNegativeText(text);
        return this;
    }
    public AlertDialogBuilder setLeftButtonText(CharSequence text) {
        panel.setNegativeText(text);
        return this;
    }
    public AlertDialogBuilder leftText(CharSequence text) {
        panel.setNegativeText(text);
        return this;
    }
    public AlertDialogBuilder positiveTextColor(int colorRes) {
        panel.setColor(panel.positive, colorRes);
        return this;
    }
    public AlertDialogBuilder rightTextColor(int colorRes) {
        panel.setColor(panel.positive, colorRes);
        return this;
    }
    public AlertDialogBuilder setRightButtonTextColor(int colorRes) {
        panel.setColor(panel.positive, colorRes);
        return this;
    }
    public AlertDialogBuilder setButtonTextColor(int colorRes) {
        panel.setColor(panel.positive, colorRes);
        return this;
    }
    public AlertDialogBuilder setPositiveListener(DialogClickListener listener) {
        positiveListener = listener;
        return this;
    }
    public AlertDialogBuilder setPositiveClickListener(DialogClickListener listener) {
        positiveListener = listener;
        return this;
    }
    public AlertDialogBuilder positiveListener(DialogClickListener listener) {
        positiveListener = listener;
        return this;
    }
    public AlertDialogBuilder setRightButtonClickListener(DialogClickListener listener) {
        positiveListener = listener;
        return this;
    }
    public AlertDialogBuilder setRightButtonListener(DialogClickListener listener) {
        positiveListener = listener;
        return this;
    }
    public AlertDialogBuilder onRightClick(DialogClickListener listener) {
        positiveListener = listener;
        return this;
    }
    public AlertDialogBuilder setButtonClickListener(DialogClickListener listener) {
        positiveListener = listener;
        return this;
    }
    public AlertDialogBuilder setNegativeListener(DialogClickListener listener) {
        negativeListener = listener;
        return this;
    }
    public AlertDialogBuilder setNegativeClickListener(DialogClickListener listener) {
        negativeListener = listener;
        return this;
    }
    public AlertDialogBuilder negativeListener(DialogClickListener listener) {
        negativeListener = listener;
        return this;
    }
    public AlertDialogBuilder setLeftButtonClickListener(DialogClickListener listener) {
        negativeListener = listener;
        return this;
    }
    public AlertDialogBuilder setLeftButtonListener(DialogClickListener listener) {
        negativeListener = listener;
        return this;
    }
    public AlertDialogBuilder onLeftClick(DialogClickListener listener) {
        negativeListener = listener;
        return this;
    }
    public AlertDialogBuilder setShowNegativeButton(boolean show) {
        panel.setNegativeVisible(show);
        return this;
    }
    public AlertDialogBuilder setDoubleButton(boolean show) {
        panel.setNegativeVisible(show);
        return this;
    }
    public AlertDialogBuilder setSingleButton(boolean single) {
        panel.setNegativeVisible(!single);
        return this;
    }
    public AlertDialogBuilder setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }
    public AlertDialogBuilder cancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }
    public AlertDialogBuilder setCancelableOutside(boolean cancelable) {
        dialog.setCanceledOnTouchOutside(cancelable);
        return this;
    }

    public AlertDialogBuilder show() {
        dialog.show();
        return this;
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
