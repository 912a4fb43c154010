/*
 * Inflates the recharge service-fee explanation panel. setFeeInfo fills the four value rows from
 * ready-made strings, and setClickListener wires both buttons to a single listener.
 */
package com.solnorix.etc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnorix.phantom.plugin.etc.R;

/**
 * 充值服务费说明：充值金额、可用余额、费率和服务费，返回与去支付两个按钮
 */
public class SignFeeExplainView extends LinearLayout {

    public SignFeeExplainView(Context context) {
        this(context, null);
    }

    public SignFeeExplainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.v_sign_fee_explain, this, true);
    }

    /**
     * Amounts are shown as given; rate is the fee percentage. isCeiling says the fee hit its upper
     * limit.
     */
    public void setFeeInfo(String amount, String availableBalance, String rate, String feeAmount, boolean isCeiling) {
        // No number is parsed or computed. Each string goes as given into a string resource
        // format, and rate uses its own percent format.
        Context context = getContext();
        ((TextView) findViewById(R.id.tv_explain_amount)).setText(context.getString(R.string.money, amount));
        ((TextView) findViewById(R.id.tv_explain_balance)).setText(context.getString(R.string.money, availableBalance));
        ((TextView) findViewById(R.id.tv_explain_rate)).setText(context.getString(R.string.fee_rate_percent, rate));
        ((TextView) findViewById(R.id.tv_explain_fee)).setText(context.getString(
                isCeiling ? R.string.fee_amount_ceiling : R.string.money, feeAmount));
    }

    /**
     * Both buttons share the listener, which has to tell back from pay by view id.
     */
    public void setClickListener(OnClickListener listener) {
        findViewById(R.id.tv_explain_back).setOnClickListener(listener);
        findViewById(R.id.tv_explain_go_pay).setOnClickListener(listener);
    }
}
