/*
 * Builds the dialog text from a fixed first step, an optional second step and an optional phone
 * line. Both setters rebuild the whole text from the current state, so they may be called in
 * either order.
 */
package com.solnorix.etc.widget;

import android.content.Context;
import android.text.TextUtils;

import com.solnorix.phantom.plugin.etc.R;

import java.util.List;

/**
 * 储值卡圈存提示：列出可咨询的电话，需要时追加第二步说明
 */
public class LongCardDialogTip extends DialogTip {
    private List<String> mPhoneList;
    private boolean mShowStepTwo;

    /**
     * The content is not built here; it first appears when either setter runs.
     */
    public LongCardDialogTip(Context context) {
        super(context);
        mContext = context;
        showCancelButton(false);
    }

    public void setPhoneList(List<String> phoneList) {
        mPhoneList = phoneList;
        updateContent();
    }

    public void setShowStepTwo(boolean showStepTwo) {
        mShowStepTwo = showStepTwo;
        updateContent();
    }

    private void updateContent() {
        StringBuilder content = new StringBuilder(mContext.getString(R.string.long_card_tip_step_one));
        if (mShowStepTwo) {
            content.append('\n').append(mContext.getString(R.string.long_card_tip_step_two));
        }
        // A null or empty list leaves the phone line out. A list of "a" and "b" is joined as "a,
        // b".
        if (mPhoneList != null && !mPhoneList.isEmpty()) {
            content.append('\n').append(mContext.getString(R.string.long_card_tip_phones, TextUtils.join(", ", mPhoneList)));
        }
        setContentText(content.toString());
    }
}
