/*
 * Holds view helpers: hiding the soft keyboard for whichever view has focus, setting text with an
 * empty fallback, and building the full-width merge-account dialog. The dialog uses setTextOrEmpty
 * for its title and gives one click listener to both its button and its outer container.
 */
package com.solnorix.etc.utils;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.solnorix.etc.widget.PreventOverFastClickListener;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.utils.AppLog;
import com.solnorix.utils.text.StringUtils;

public class DialogUtils {

    public static void hideKeyboard( Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm == null) {
                return;
            }
            // The keyboard is hidden through the focused view's window token, so with no focused
            // view the method just returns; any exception is logged, not thrown.
            final View currentView = activity.getCurrentFocus();
            if (currentView == null) {
                return;
            }
            imm.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
        } catch (Exception ex) {
            AppLog.logException(ex);
        }
    }

    public static void setTextOrEmpty(String text, TextView tv) {
        // Null and empty text both clear the view; tv must not be null.
        if (!TextUtils.isEmpty(text)) {
            tv.setText(text);
        } else {
            tv.setText("");
        }
    }

    public static Dialog showMergeAccountDialog(Activity activity, String title, String text,
                                                PreventOverFastClickListener onClickListener) {
        if (isActivityNull(activity)) {
            return null;
        }

        // A missing activity or an empty title yields null and no dialog, so callers must check
        // the result.
        if (StringUtils.isEmpty(title)) {
            return null;
        }
        LayoutInflater inflater = LayoutInflater.from(activity);
        View alertDialogView = inflater.inflate(R.layout.dialog_merge_account, null);
        final Dialog alertDialog = new Dialog(activity, R.style.FullScreenDialog);
        alertDialog.setContentView(alertDialogView);
        Window dialogWindow = alertDialog.getWindow();
        WindowManager.LayoutParams attributes = null;
        // Width matches the parent and height wraps the content; this step is skipped if the
        // dialog has no window.
        if (dialogWindow != null) {
            attributes = dialogWindow.getAttributes();
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(attributes);
            dialogWindow.setGravity(Gravity.CENTER);
        }

        TextView tvDialogTitle = (TextView) alertDialogView.findViewById(R.id.tv_dialog_title);
        setTextOrEmpty(title, tvDialogTitle);

        Button btnClose = (Button) alertDialogView.findViewById(R.id.btn_dialog_positive);
        // Without text, the button keeps the label set in the layout.
        if (StringUtils.isNotEmpty(text)) {
            btnClose.setText(text);
        }
        btnClose.setOnClickListener(onClickListener);
        // The same listener handles the button and taps on the outer container, so tapping either
        // one runs the caller's code.
        alertDialogView.findViewById(R.id.fl_out_container).setOnClickListener(onClickListener);

        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.setCancelable(true);
        // A finishing activity gets no show call, but the unshown dialog is still returned.
        if (!activity.isFinishing()) {
            alertDialog.show();
        }
        return alertDialog;
    }

    private static boolean isActivityNull(Activity activity) {
        return activity == null;
    }

}
