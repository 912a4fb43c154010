/*
 * Shows a CardUpdatePopView as the dialog's whole content and ties the dialog's life to that view,
 * so that when the view hides itself the dialog closes too.
 */
package com.solnorix.etc.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import com.solnorix.phantom.plugin.etc.R;

/**
 * 卡升级引导弹窗：内容是 CardUpdatePopView，视图点击后隐藏自己时弹窗随之关闭
 */
public class CardUpdatePopDialog extends Dialog {
    private final Activity mActivity;

    public CardUpdatePopDialog(Activity activity) {
        super(activity, R.style.write_dialog);
        mActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new CardUpdatePopView(mActivity) {
            @Override
            public void setVisibility(int visibility) {
                super.setVisibility(visibility);
                // Only GONE closes the dialog; INVISIBLE still calls super but leaves the empty
                // dialog showing.
                if (visibility == GONE) {
                    dismiss();
                }
            }
        });
    }
}
