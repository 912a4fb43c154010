/*
 * Collects an ETC card number, checks its format locally, then asks the server whether it can be
 * bound. A non-null answer is forwarded to the verify screen. setupView binds the input and
 * confirm views and adds a customer-service button to the title bar. registerListeners attaches
 * the confirm handler, which relies on confirmBtn already being assigned by setupView.
 */
package com.solnorix.etc.module.xingyun;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solnorix.etc.module.common.BaseActivity;
import com.solnorix.etc.module.xingyun.api.BindCardCheckTask;
import com.solnorix.etc.module.xingyun.beans.AddCardBean;
import com.solnorix.etc.utils.CustomerServiceUtils;
import com.solnorix.phantom.plugin.etc.R;

public class XingyunAddCardActivity extends BaseActivity {

    private EditText etcNumberInput;
    private TextView confirmBtn;

    /**
     * Starts this screen from the given activity without extras or a request code.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, XingyunAddCardActivity.class));
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_xingyun_add_card;
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.title_invoice_add_card;
    }

    @Override
    protected void setupView() {
        super.setupView();
        etcNumberInput = (EditText) findViewById(R.id.et_etc_number);
        confirmBtn = (TextView) findViewById(R.id.tv_confirm);

        // The right title button opens customer service rather than any card action.
        setRightBtnText(getString(R.string.label_customer_service));
        setRightBtnVisibility(View.VISIBLE);
        setRightBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomerServiceUtils.onCustomerServiceClick(mActivity);
            }
        });
    }


    @Override
    protected void registerListeners() {
        super.registerListeners();
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is trimmed first, so surrounding spaces do not count toward the length. An
                // empty value shows the input hint. Any length other than exactly 20 characters
                // shows the format error and sends nothing.
                final String cardNumber = etcNumberInput.getText().toString().trim();
                if (TextUtils.isEmpty(cardNumber)) {
                    showToast(getString(R.string.hint_input_etc_card));
                    return;
                } else if (cardNumber.length() != 20) {
                    showToast(getString(R.string.toast_etc_number_error));
                    return;
                }
                new BindCardCheckTask(mActivity) {
                    @Override
                    protected void onSucceed(AddCardBean result) {
                        super.onSucceed(result);
                        // A null result stops silently. Otherwise the typed number is stored on
                        // the result before it is passed on, so the verify screen gets the number
                        // together with the server's answer.
                        if (result == null) {
                            return;
                        }
                        result.cardNo = cardNumber;
                        XingyunAddCardVerifyActivity.start(mActivity, result);
                    }
                }.checkBindCard(cardNumber);
            }
        });
    }

    @Override
    public String getPageAlias() {
        return "Access_addetc";
    }
}
