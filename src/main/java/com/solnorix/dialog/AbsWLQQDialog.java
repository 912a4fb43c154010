/*
 * Every dialog of the library is built from a DialogParams. The constructor inflates a shared
 * layout, fills in the title and content, and hides the edit field and close button. setButtons
 * later puts in the button row that WLQQDialogUtil creates.
 */
package com.solnorix.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solnorix.dialog.model.DialogLevel;
import com.solnorix.dialog.model.DialogParams;

/**
 * Centred dialog with an optional title, a content text coloured by its level and a row of
 * buttons that the subclass or WLQQDialogUtil adds.
 */
public abstract class AbsWLQQDialog extends android.app.Dialog implements Dialog {

    protected AbsWLQQDialog(Context context, DialogParams params) {
        super(context, R.style.XWDialogStyle);
        setContentView(R.layout.wlqq_dialog_base_layout);
        TextView title = findViewById(R.id.dialog_tv_title);
        // A null or empty title hides the title view completely.
        if (TextUtils.isEmpty(params.title)) {
            title.setVisibility(View.GONE);
        } else {
            title.setText(params.title);
        }
        TextView content = findViewById(R.id.dialog_tv_content);
        content.setText(params.content);
        content.setTextSize(params.mContentTextSize);
        content.setTextColor(context.getResources().getColor(levelColor(params.level)));
        findViewById(R.id.dialog_et_content).setVisibility(View.GONE);
        findViewById(R.id.close_dialog).setVisibility(View.GONE);
    }

    static int levelColor(DialogLevel level) {
        if (level == DialogLevel.IMPORTANT) {
            return R.color.dialog_important_alert_content_color;
        } else if (level == DialogLevel.WARN) {
            return R.color.dialog_warn_alert_content_color;
        }
        // ALERT and a null level both fall through to the ordinary content colour.
        return R.color.dialog_ordinary_alert_content_color;
    }

    protected void setButtons(View buttons) {
        FrameLayout container = findViewById(R.id.dialog_container);
        // The container is cleared first, so a second call replaces the row instead of adding a
        // second one.
        container.removeAllViews();
        container.addView(buttons);
    }
}
