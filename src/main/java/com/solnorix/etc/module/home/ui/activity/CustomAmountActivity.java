/*
 * Lets the user type a custom recharge amount and hands it back to the screen that started this
 * activity. The keyboard opens on the amount field at setup. Submitting checks the text with
 * EtcHelper.validateChargeAmount, and only a valid amount is returned with RESULT_OK. Tapping the
 * background or closing the soft keyboard ends the page without setting a result. The keyboard
 * watcher's listeners are removed in onDestroy.
 */
package com.solnorix.etc.module.home.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.solnorix.etc.module.common.BaseActivity;
import com.solnorix.etc.utils.EtcHelper;
import com.solnorix.etc.utils.KeyboardUtils;
import com.solnorix.etc.widget.PreventOverFastClickListener;
import com.solnorix.etc.widget.SoftKeyboardStateWatcher;
import com.solnorix.phantom.plugin.etc.R;

/**
 * 自定义金额界面
 */
public class CustomAmountActivity extends BaseActivity {

    private View rootView;

    private View submitView;

    private EditText moneyEdit;

    private SoftKeyboardStateWatcher keyboardWatcher;

    @Override
    protected void setupView() {
        super.setupView();
        rootView = findViewById(R.id.rl_custom_amount_root);
        submitView = findViewById(R.id.tv_summit);
        moneyEdit = (EditText) findViewById(R.id.et_money);

        submitView.setOnClickListener(new PreventOverFastClickListener() {
            @Override
            public void onPerformClick(View v) {
                String strAmount = moneyEdit.getText().toString();
                // An invalid amount leaves the page open. Any message for the user is up to
                // validateChargeAmount.
                if (EtcHelper.validateChargeAmount((Context) mActivity, strAmount)) {
                    KeyboardUtils.hideKeyboard(mActivity);
                    Intent intent = new Intent();
                    // The raw typed text, not a parsed number, goes back under the key
                    // "recharge_custom_amount". The caller must read it with that exact key.
                    intent.putExtra("recharge_custom_amount", strAmount);
                    setResult(Activity.RESULT_OK, intent);
                    closePage();
                }

            }
        });
        // No setResult here, so the caller receives the activity's default result and no amount.
        rootView.setOnClickListener(new PreventOverFastClickListener() {
            @Override
            public void onPerformClick(View v) {
                KeyboardUtils.hideKeyboard(mActivity);
                closePage();
            }
        });
        // The null check keeps a repeated setupView from registering a second watcher.
        if (keyboardWatcher == null) {
            keyboardWatcher = new SoftKeyboardStateWatcher(rootView);
            keyboardWatcher.addSoftKeyboardStateListener(new com.solnorix.etc.widget.SoftKeyboardStateWatcher.SoftKeyboardStateListener() {
                @Override
                public void onSoftKeyboardOpened(int keyboardHeightInPx) {

                }

                @Override
                public void onSoftKeyboardClosed() {
                    // Closing the keyboard by any means, such as the back key, also closes the
                    // page.
                    closePage();
                }
            });
        }
        KeyboardUtils.showKeyboard(moneyEdit);
    }

    /**
     * The root is hidden before finish() so the content disappears at once instead of lingering
     * through the close.
     */
    private void closePage(){
        if(rootView != null){
            rootView.setVisibility(View.GONE);
        }
        finish();
    }

    @Override
    protected int getTitleResourceId() {
        return 0;
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_custom_amount;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listeners stops the watcher from calling closePage on a destroyed activity.
        if (keyboardWatcher != null) {
            keyboardWatcher.removeAllSoftKeyboardStateListener();
        }
    }

    @Override
    public String getPageAlias() {
        return "CustomAmountActivity";
    }
}
