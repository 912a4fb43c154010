/*
 * Shows a full-screen tip dialog with a title, tip text, a confirm ("know") button and a cancel
 * button. Callers store content with setContent and click handlers with the two listener setters.
 * onCreate then inflates the layout and applyContent copies the stored values into the views. Each
 * button first dismisses the dialog and then calls the optional caller listener.
 */
package com.solnorix.etc.module.home.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.solnorix.phantom.plugin.etc.R;

public class TipDialog extends Dialog {
    private TextView titleView;
    private TextView tipView;
    private TextView knowView;
    private TextView cancelView;
    /**
     * Empty defaults make applyContent keep the layout's own text for any part the caller never
     * set.
     */
    private String title = "";
    private String tip = "";
    private String knowText = "";
    private View.OnClickListener knowListener;
    private View.OnClickListener cancelListener;
    protected Context context;


    public TipDialog(Context ctx) {
        super(ctx, R.style.write_dialog);
        context = ctx;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge_tip_pop_view);
        titleView = (TextView) findViewById(R.id.tv_dialog_title);
        tipView = (TextView) findViewById(R.id.tv_dialog_tip);
        knowView = (TextView) findViewById(R.id.tv_dialog_know);
        cancelView = (TextView) findViewById(R.id.tv_dialog_cancel);
        applyContent();
    }

    /**
     * Called only from onCreate, which runs once, when the dialog is first shown. The text is
     * fixed at that point, while the listeners are read at click time and can change later.
     */
    private void applyContent() {
        if (knowView != null) {
            knowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissal comes first. With no listener set, a click just closes the dialog.
                    dismiss();
                    if (knowListener != null) {
                        knowListener.onClick(v);
                    }
                }
            });
        }
        if (cancelView != null) {
            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (cancelListener != null) {
                        cancelListener.onClick(v);
                    }
                }
            });
        }
        // Null or empty strings are skipped rather than set, so setContent(null, null, null)
        // leaves the layout's defaults.
        if (titleView != null && !TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        if (tipView != null & !TextUtils.isEmpty(tip)) {
            tipView.setText(tip);
        }
        if (knowView != null & !TextUtils.isEmpty(knowText)) {
            knowView.setText(knowText);
        }
    }

    /**
     * Call before the first show(). After onCreate has run, new values are stored but never copied
     * into the views.
     */
    public void setContent(String title, String tip, String knowText) {
        this.title = title;
        this.tip = tip;
        this.knowText = knowText;
    }

    public void setKnowClickListener(View.OnClickListener onClickListener) {
        knowListener = onClickListener;
    }

    public void setCancelClickListener(View.OnClickListener onClickListener) {
        cancelListener = onClickListener;
    }

    @Override
    public void show() {
        try {
            super.show();
            Window window = getWindow();
            if (window != null) {
                // Applied after super.show() so the window, created by then, fills the screen in
                // both directions.
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            }
        } catch (Exception e) {
            // Any failure while showing is printed and swallowed, so callers get no exception and
            // the dialog may not appear.
            e.printStackTrace();
        }
    }
}
