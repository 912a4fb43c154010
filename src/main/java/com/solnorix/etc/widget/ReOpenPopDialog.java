/*
 * A dialog that shows a reopen tip with an acknowledge area, filling the tip from the first time
 * rule of a ReOpenInfo. showRule only stores the info; the text is filled in onCreate, so showRule
 * must be called before the first show.
 */
package com.solnorix.etc.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnorix.etc.model.entities.ReOpenInfo;
import com.solnorix.phantom.plugin.etc.R;

/*再次尝试提示*/
public class ReOpenPopDialog extends Dialog {
    /**
     * Used to format the tip string resource.
     */
    protected Context mContext;

    private LinearLayout mLlReopenKnown;
    private ReOpenInfo mReOpenInfo;
    private TextView mReopenTextTip;

    public ReOpenPopDialog(Context context) {
        super(context, R.style.write_dialog);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.re_open_pop_view);
        mReopenTextTip = (TextView) findViewById(R.id.reopen_text_tip);
        mLlReopenKnown = (LinearLayout) findViewById(R.id.ll_reopen_known);
        registerListener();
    }

    private void registerListener() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.ll_reopen_known) {
                    // The acknowledge area only dismisses the dialog; no result is reported.
                    dismiss();
                }
            }
        };
        if (mLlReopenKnown != null) {
            mLlReopenKnown.setOnClickListener(clickListener);
        }
        // The tip is replaced only when more than one time rule exists, and then entry 0's to and
        // amount fill reopen_success_text as HTML. Otherwise the layout's own text stays. onCreate
        // runs once per dialog, so a later showRule call does not change the text shown.
        if (mReOpenInfo != null && mReOpenInfo.timeRuleList != null
                && mReOpenInfo.timeRuleList.size() > 1) {
            String timeRuleInfo = mContext.getString(R.string.reopen_success_text, mReOpenInfo.timeRuleList.get(0).to,
                    mReOpenInfo.timeRuleList.get(0).amount);
            mReopenTextTip.setText(Html.fromHtml(timeRuleInfo));
        }
    }

    public void showRule(ReOpenInfo reOpenInfo) {
        mReOpenInfo = reOpenInfo;
    }

    @Override
    public void show() {
        try {
            super.show();
            Window window = getWindow();
            if (window != null) {
                // The size is set after super.show so the dialog window fills the screen. Any
                // exception while showing is printed and not rethrown.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
