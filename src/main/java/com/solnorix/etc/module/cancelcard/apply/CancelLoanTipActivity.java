/*
 * Tells the user about an outstanding debt found during cancellation and offers a way to deal with
 * it. The intent selects the mode. For a billing-card cancellation with a LoanResult, the title
 * and tips come from that result and the button opens its backUrl. Otherwise the layout's own
 * texts stay and the button starts the wallet IOU payment with the session token. Each route that
 * completes finishes this page.
 */
package com.solnorix.etc.module.cancelcard.apply;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solnorix.etc.module.cancelcard.bean.LoanResult;
import com.solnorix.etc.module.common.BaseActivity;
import com.solnorix.etc.plugins.EtcPublicFun;
import com.solnorix.etc.plugins.Session;
import com.solnorix.etc.router.EtcRouter2;
import com.solnorix.etc.track.MbTrackHelper;
import com.solnorix.etc.utils.DialogUtils;
import com.solnorix.etc.utils.WalletPayHelper;
import com.solnorix.etc.widget.PreventOverFastClickListener;
import com.solnorix.phantom.plugin.etc.R;

/**
 * 解约时核实欠款信息的提示页面
 */
public class CancelLoanTipActivity extends BaseActivity {
    TextView titleView;
    TextView tipsView;
    TextView payLoanButton;

    private LoanResult loanResult;
    /**
     * Set from the cancel_billing_card extra and false when the extra is missing; together with
     * loanResult it selects the billing-card texts and the button action.
     */
    private boolean cancelBillingCard = false;

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_cancel_loan_tip;
    }

    @Override
    public String getPageAlias() {
        return "pv_cancel_loan_tip";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void setupView() {
        analyseTransData();
        super.setupView();
        MbTrackHelper.trackErrorDeprecatedCode(getPageAlias());
        titleView = (TextView) findViewById(R.id.tv_loan_title);
        tipsView = (TextView) findViewById(R.id.tv_loan_tips);
        payLoanButton = (TextView) findViewById(R.id.tv_pay_loan);

        //账务卡解约需要显示特殊的内容
        if (cancelBillingCard && loanResult != null) {
            DialogUtils.setTextOrEmpty(loanResult.bigDes, titleView);
            DialogUtils.setTextOrEmpty(loanResult.litDes, tipsView);
            payLoanButton.setText(R.string.btn_desc_check_my_bill);
        }
    }

    @Override
    protected void analyseTransData(Intent intent) {
        if (null != intent) {
            cancelBillingCard = intent.getBooleanExtra("cancel_billing_card", false);
            loanResult = (LoanResult) intent.getSerializableExtra("cancel_loan_bean");
        }
    }

    @Override
    protected void registerListeners() {
        super.registerListeners();
        // payLoanButton is looked up in setupView, which must run before this or the call throws.
        payLoanButton.setOnClickListener(new PreventOverFastClickListener() {
            @Override
            public void onPerformClick(View v) {
                proceed();
            }
        });
        findViewById(R.id.tv_back).setOnClickListener(new PreventOverFastClickListener() {
            @Override
            public void onPerformClick(View v) {
                barLeftClick();
            }
        });
    }

    private void proceed() {
        // In billing-card mode without a LoanResult the tap does nothing and the page stays open.
        if (cancelBillingCard) {
            if (loanResult != null) {
                //账务卡解约的跳转
                EtcRouter2.openUrlInCurrent(loanResult.backUrl);
                this.finish();
            }
        } else {//普通卡还款
            Session session;
            try {
                // getSession(true) can throw; a null session or an exception leaves the page open
                // without any message, and only the stack trace is printed.
                session = EtcPublicFun.getInstance().getSession(true);
                if (session != null) {
                    WalletPayHelper.startIous(mActivity, session.getTk());
                    this.finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    protected int getTitleResourceId() {
        return R.string.check_cancel_info;
    }


}
