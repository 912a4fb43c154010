/*
 * Shows or hides the soft keyboard through InputMethodManager, logging any exception instead of
 * throwing it.
 */
package com.solnorix.etc.utils;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.solnorix.utils.AppContext;
import com.solnorix.utils.AppLog;

public final class KeyboardUtils {
    public static void hideKeyboard(Activity activity){
        try {
            if (activity != null) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Uses the focused view's window token. With nothing focused, getCurrentFocus() is
                // null, and the exception is caught and logged while the keyboard stays up.
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),0);
            }
        }catch (Exception e) {
            AppLog.logException(e);
        }
    }
    public static void showKeyboard(EditText editText){
        // Focus is requested before the try, so a null editText throws to the caller here.
        editText.requestFocus();
        try {
            InputMethodManager imm = (InputMethodManager) AppContext.getContext().getSystemService(Context
                    .INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText,InputMethodManager
                    .SHOW_FORCED);
        }catch (Exception e) {
            AppLog.logException(e);
        }
    }
    public static void hideKeyboard(EditText editText) {
        try {
            // The application context is enough here, since the window token comes from the
            // EditText itself.
            InputMethodManager imm = (InputMethodManager) AppContext.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(),0);
        }catch (Exception e) {
            AppLog.logException(e);
        }
    }

}
