/*
 * Shows a finished charge, with the amount and balance from the intent extras formatted to two
 * decimals and the current time. An order on the "BAITIAO" channel gets different tip texts. The
 * done button, the bar left click and back all go through exitFlow, which notifies session
 * listeners, so subscribed pages such as the charge record list finish, then prepares the result
 * activity and closes. Destroying the page removes the "UserCard" cache entry.
 */
package com.solnorix.etc.module.charge;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.storage.cache.CacheStore;
import com.solnorix.common.wiget.FlatButton;
import com.solnorix.etc.constanct.DateFormats;
import com.solnorix.etc.model.BindCardStore;
import com.solnorix.etc.model.SessionManager;
import com.solnorix.etc.module.common.BaseActivity;
import com.solnorix.etc.utils.RechargeResultHelper;
import com.solnorix.phantom.plugin.etc.R;

import java.text.DecimalFormat;
import java.util.Date;

public class ChargeSucceedActivity extends BaseActivity {

    TextView balanceText;
    TextView amountText;
    TextView timeText;
    TextView tipText;
    TextView tip2Text;
    FlatButton doneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setupView() {
        super.setupView();
        balanceText = (TextView) findViewById(R.id.tv_balance);
        amountText = (TextView) findViewById(R.id.tv_amount);
        timeText = (TextView) findViewById(R.id.tv_time);
        tipText = (TextView) findViewById(R.id.tv_tip);
        tip2Text = (TextView) findViewById(R.id.tv_tip2);
        doneButton = (FlatButton) findViewById(R.id.btn_done);
        // The back arrow is hidden, but barLeftClick still leads to exitFlow.
        setBarLeftVisibility(View.GONE);

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDone();
            }
        });
        // The null check guards the channel read, since the order info may be absent here.
        if (BindCardStore.getOrderInfo() != null && "BAITIAO".equals(BindCardStore.getOrderInfo().chanel)) {
            tipText.setText(R.string.bai_load_success);
            tip2Text.setText(R.string.bai_load_success_tip2);
        }
        String amount = getIntent().getStringExtra("amount");
        if (amount != null) {
            try {
                // "#0.00" keeps at least one integer digit and two decimals, so "12.5" shows as
                // "12.50"; text that cannot be parsed is shown as it is.
                amountText.setText(new DecimalFormat("#0.00").format(Double.parseDouble(amount)));
            } catch (Exception ex) {
                amountText.setText(amount);
            }

        }
        String balance = getIntent().getStringExtra("balance");
        if (balance != null) {
            try {
                balanceText.setText(new DecimalFormat("#0.00").format(Double.parseDouble(balance)));
            } catch (Exception ex) {
                balanceText.setText(balance);
            }
        }
        // The time shown is when this page was built, not a time taken from the charge.
        timeText.setText(DateFormats.minuteFormat.get().format(new Date()));
    }

    @Override
    protected void barLeftClick() {
        exitFlow();
    }

    @Override
    protected void registerListeners() {
        super.registerListeners();
    }

    private void exitFlow() {
        // Listeners are notified before this page finishes, so pages earlier in the flow close
        // too.
        SessionManager.getInstance().notifyListeners();
        RechargeResultHelper.prepareActivity(mActivity);
        finish();
    }

    void onDone() {
        exitFlow();
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, then exitFlow, so back still notifies listeners.
        super.onBackPressed();
        exitFlow();
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.etc_charge_succeed;
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_charge_succeed;
    }

    @Override
    public String getPageAlias() {
        return "ChargeSucceedActivity";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CacheStore.remove("UserCard");
    }
}
