/*
 * Small Android UI helpers: hiding the soft keyboard of whatever view has focus, setting TextView
 * text with an empty-string fallback, and building and showing a merge-account dialog that is full
 * width and centered. The dialog builder uses setTextOrEmpty for its message and isActivityNull
 * for its guard. The methods share no state and can be called in any order.
 */
package com.solnorix.etc.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.solnorix.etc.widget.PreventOverFastClickListener;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.utils.Logger;
import com.solnorix.utils.text.StringUtils;

/**
 * Description: Ui相关的工具类
 */
public class UiUtils {
    /**
     * 隐藏软键盘
     */
    public static void hideSoftInput(Activity activity) {
        // Each missing piece (the activity, the input method service or the focused view) ends the
        // call quietly, because without a focused view there is no window token to hide the
        // keyboard from.
        if (activity == null) {
            return;
        }
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm == null) {
                return;
            }
            View focusView = activity.getCurrentFocus();
            if (focusView == null) {
                return;
            }
            imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        } catch (Exception e) {
            Logger.logVerbose(e);
        }
    }

    /**
     * 字符串不为空时显示该字符串，否则显示空字符串
     *
     * @param textStr  待显示字符串
     * @param textView 文本显示控件
     */
    public static void setTextOrEmpty(String textStr, TextView textView) {
        // Both null and "" end up as "", so the view's old text is always replaced; textView
        // itself must not be null.
        if (!TextUtils.isEmpty(textStr)) {
            textView.setText(textStr);
        } else {
            textView.setText("");
        }
    }

    /**
     * Returns null and builds nothing when activity is null or StringUtils reports content as
     * empty. Otherwise it returns the dialog, even when the dialog was not shown because the
     * activity is finishing.
     */
    public static Dialog showMergeAccountDialog(Activity activity, String content, String btnName, PreventOverFastClickListener listener) {
        if (isActivityNull(activity)) {
            return null;
        }
        if (StringUtils.isEmpty(content)) {
            return null;
        }
        // Inflated with no parent, so the root's layout size is not applied; the window attributes
        // below set the size instead.
        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_merge_account, null);
        Dialog targetDialog = new Dialog(activity, R.style.FullScreenDialog);
        targetDialog.setContentView(contentView);
        Window dialogWin = targetDialog.getWindow();
        if (dialogWin != null) {
            WindowManager.LayoutParams params = dialogWin.getAttributes();
            // Full screen width, with height following the content, centered on screen.
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialogWin.setAttributes(params);
            dialogWin.setGravity(Gravity.CENTER);
        }

        TextView contentTv = contentView.findViewById(R.id.tv_dialog_title);
        setTextOrEmpty(content, contentTv);
        Button positiveBtn = contentView.findViewById(R.id.btn_dialog_positive);
        // An empty btnName leaves the button text that the layout defines.
        if (StringUtils.isNotEmpty(btnName)) {
            positiveBtn.setText(btnName);
        }
        // The same listener handles both the positive button and the outer container, so a tap on
        // either one reaches it.
        positiveBtn.setOnClickListener(listener);
        contentView.findViewById(R.id.fl_out_container).setOnClickListener(listener);
        targetDialog.setCanceledOnTouchOutside(true);
        targetDialog.setCancelable(true);
        // No show on a finishing activity, but the unshown dialog is still returned to the caller.
        if (!activity.isFinishing()) {
            targetDialog.show();
        }
        return targetDialog;
    }

    private static boolean isActivityNull(Activity activity) {
        return (activity == null ? true : false);
    }
}
