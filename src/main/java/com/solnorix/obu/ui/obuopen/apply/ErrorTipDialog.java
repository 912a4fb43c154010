/*
 * Full-screen dialog that offers retry and reselect actions after a read error, with an optional
 * message. Callers set the message and listeners, then call show(). Views are bound in onCreate,
 * and both buttons dismiss the dialog before calling whichever listener is stored at click time.
 */
package com.solnorix.obu.ui.obuopen.apply;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.solnorix.obu.ui.AppResources;

public class ErrorTipDialog extends Dialog {

    /**
     * Bound in onCreate. Any view whose id is missing from the layout is null, and its setup is
     * skipped.
     */
    private TextView retryView, reselectView, readErrorView;
    protected Context context;
    /**
     * Applied only in setupViews during onCreate, so it must be set before the dialog is first
     * created; later calls do not change the shown text.
     */
    private String errorMessage;

    public ErrorTipDialog(Context context) {
        super(context, AppResources.StyleRes.write_dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.read_obu_tip_pop_view);
        readErrorView = (TextView) findViewById(AppResources.IdRes.tv_read_error);
        retryView = (TextView) findViewById(AppResources.IdRes.tv_re_try_read);
        reselectView = (TextView) findViewById(AppResources.IdRes.tv_re_select_obu);
        setupViews();
    }

    private void setupViews() {
        if (retryView != null) {
            retryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener field is read at click time, so setRetryListener works before
                    // or after show().
                    dismiss();
                    if (retryListener != null) {
                        retryListener.onClick(v);
                    }
                }
            });
        }

        if (reselectView != null) {
            reselectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (reselectListener != null) {
                        reselectListener.onClick(v);
                    }
                }
            });
        }

        // The error view is shown only for a non-empty message; otherwise it keeps the visibility
        // from the layout.
        if (readErrorView != null && !TextUtils.isEmpty(errorMessage)) {
            readErrorView.setText(errorMessage);
            readErrorView.setVisibility(View.VISIBLE);
        }
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public void show() {
        // Any exception while showing or sizing the window is printed and swallowed, so show()
        // never throws.
        try {
            super.show();
            Window window = getWindow();
            if (window != null) {
                // Sizing after super.show() makes the window fill the screen, overriding whatever
                // size the dialog style sets.
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private View.OnClickListener retryListener;
    private View.OnClickListener reselectListener;

    public void setRetryListener(View.OnClickListener listener) {
        this.retryListener = listener;
    }

    public void setReselectListener(View.OnClickListener listener) {
        this.reselectListener = listener;
    }
}
