/*
 * Shows the current bound card's plate, owner, card number and balance above a RechargeView amount
 * picker. On submit it builds an EtcOrderInfo from the chosen amount and the current card, stores
 * it in BindCardStore and opens EtcCreateOrderActivity with a readCharge flag. The activity is
 * registered with UIMessageCenter from onCreate until onDestroy, and in that time a LASTCHARGE
 * message closes it. Views are looked up in registerListeners rather than in onCreate.
 */
package com.solnorix.etc.module.common;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.solnorix.etc.model.BindCardStore;
import com.solnorix.etc.model.entities.EtcOrderInfo;
import com.solnorix.etc.track.TrackerDataReport;
import com.solnorix.etc.utils.EtcHelper;
import com.solnorix.etc.widget.IonMessage;
import com.solnorix.etc.widget.RechargeView;
import com.solnorix.etc.widget.UIMessageCenter;
import com.solnorix.phantom.plugin.etc.R;

public class RechargeByReadActivity extends BaseActivity implements IonMessage {

    /**
     * Message code that onMessage treats as a request to close this screen.
     */
    private static final int LASTCHARGE = 2;

    private RechargeView rechargeView;
    private TextView balanceView;
    private TextView plateNumberView;
    private TextView cardOwnerView;
    private TextView cardNoView;

    @Override
    protected int getContentViewLayout() {
        return R.layout.recharge_by_read_activity;
    }

    @Override
    protected int getTitleResourceId() {
        return 0;
    }


    @Override
    public String getPageAlias() {
        return "RechargeByReadActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeFun in onDestroy; onMessage can be called only between these two
        // calls.
        UIMessageCenter.getInstance().registerFun(this);
    }

    @Override
    protected void registerListeners() {
        super.registerListeners();
        plateNumberView = findViewById(R.id.tv_card_info);
        cardOwnerView = findViewById(R.id.tv_card_owner);
        cardNoView = findViewById(R.id.tv_card_no);
        balanceView = findViewById(R.id.tv_card_balance);
        // Card details are filled in only when a bound card exists; otherwise the text views keep
        // the text from the layout.
        if (BindCardStore.hasBindCard()) {
            if (plateNumberView != null) {
                plateNumberView.setText(BindCardStore.getCurrentCard().plateNumber);
            }
            if (cardOwnerView != null) {
                cardOwnerView.setText(BindCardStore.getCurrentCard().cardUserName);
            }
            if (cardNoView != null) {
                cardNoView.setText(BindCardStore.getCurrentCard().cardNo);
            }
            if (balanceView != null) {
                // The card's balance goes through formatFenToYuan, and then the yuan string
                // resource is appended to it.
                String balance = EtcHelper.formatFenToYuan(BindCardStore.getCurrentCard().balance) + getString(R.string.yuan);
                balanceView.setText(balance);
            }
        }
        rechargeView = findViewById(R.id.charge_view);
        if (rechargeView != null) {
            rechargeView.setSummitLister(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns early when isFastClick reports a repeated tap, so a quick double tap
                    // doesn't open the order screen twice.
                    if (EtcHelper.isFastClick()) {
                        return;
                    }
                    TrackerDataReport.startReport();
                    if (rechargeView != null) {
                        // Card fields are copied from whichever card is current at tap time; with
                        // no bound card, only the amount is set.
                        EtcOrderInfo etcOrderInfo = new EtcOrderInfo();
                        etcOrderInfo.amount = rechargeView.getAmount();
                        if (BindCardStore.hasBindCard()) {
                            etcOrderInfo.cardNo = BindCardStore.getCurrentCard().cardNo;
                            etcOrderInfo.cardOwner = BindCardStore.getCurrentCard().cardUserName;
                            etcOrderInfo.plateNumber = BindCardStore.getCurrentCard().plateNumber;
                            etcOrderInfo.balance = BindCardStore.getCurrentCard().balance;
                        }

                        // The order reaches the next screen through BindCardStore; only the
                        // readCharge flag is passed in the intent extras.
                        BindCardStore.saveOrderInfo(etcOrderInfo);
                        Intent intent = new Intent(mActivity, EtcCreateOrderActivity.class);
                        intent.putExtra("readCharge", true);
                        mActivity.startActivity(intent);
                    }
                }
            });
            rechargeView.setWriteOrderLister(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (EtcHelper.isFastClick()) {
                        return;
                    }
                }
            });
            rechargeView.disableFocus();
            rechargeView.setRollingListening(new RechargeView.RollingListening() {
                @Override
                public void rollingToBottom() {
                    // 滚动到底
                }
            });
        }
    }

    @Override
    protected void setupView() {
        super.setupView();
        // The title is set here from the charge string because getTitleResourceId returns 0.
        setTitleText(getResources().getString(R.string.etc_home_charge));

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        UIMessageCenter.getInstance().removeFun(this);
    }

    @Override
    public void onMessage(Message msg) {
        // Only LASTCHARGE is handled; every other message code is ignored.
        if (msg.what == LASTCHARGE) {
            finish();
        }
    }


}
