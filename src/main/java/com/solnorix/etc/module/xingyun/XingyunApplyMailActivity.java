/*
 * Mail-delivery request for an invoice. setupView takes an InvoiceApplyItem and a mail fee from
 * the intent and closes the screen if either is missing. It then restores the receiver address
 * last saved for the session user's bound mobile and fills in the invoice summary. The action
 * button validates and saves the address, then calls ApplyPostageTask; with a positive fee the
 * returned order is paid through WalletPayHelper, otherwise the request is complete. Region
 * picking and payment come back through onActivityResult, and every finishing path except an
 * invalid start notifies InvoiceRefreshCache.
 */
package com.solnorix.etc.module.xingyun;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solnorix.etc.module.common.BaseActivity;
import com.solnorix.etc.module.common.RegionSelectActivity;
import com.solnorix.etc.module.xingyun.api.ApplyPostageTask;
import com.solnorix.etc.module.xingyun.beans.InvoiceApplyItem;
import com.solnorix.etc.module.xingyun.beans.OrderBean;
import com.solnorix.etc.module.xingyun.events.InvoiceRefreshCache;
import com.solnorix.etc.plugins.EtcPublicFun;
import com.solnorix.etc.utils.WalletPayHelper;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.utils.io.PreferenceHelper;
import com.solnorix.utils.validation.PhoneValidator;

/**
 * Apply invoice by mail
 */
public class XingyunApplyMailActivity extends BaseActivity {
    private TextView invoiceTypeView;
    private TextView invoiceTitleView;
    private TextView cardNumberView;
    private TextView amountView;
    private EditText receiverNameInput;
    private EditText receiverTelInput;
    private TextView regionView;
    private EditText detailAddrInput;
    private TextView mailFeeView;
    private TextView actionButton;

    private InvoiceApplyItem applyItem;
    /**
     * The mail fee is divided by 100 for display, as the invoice amount is; -1 marks it missing, 0
     * means free delivery, and a positive value requires payment.
     */
    private double mailFee;

    @Override
    protected int getTitleResourceId() {
        return R.string.title_apply_mail;
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_apply_mail;
    }

    @Override
    protected void setupView() {
        super.setupView();
        Intent intent = getIntent();
        if (intent == null) {
            showToast(getString(R.string.error_unknown_data_error));
            finish();
            return;
        }

        applyItem = (InvoiceApplyItem) intent.getSerializableExtra("key_apply_item");
        // Defaults to -1 so that an absent extra fails the check below, while a fee of 0 passes
        // it.
        mailFee = intent.getDoubleExtra("key_MAIL_FEE", -1);

        if (mailFee < 0 || applyItem == null) {
            showToast(getString(R.string.error_unknown_data_error));
            finish();
            return;
        }

        // Views are looked up first because restoreSavedAddress and fillInvoiceInfo both write
        // into them.
        initViews();
        restoreSavedAddress();
        fillInvoiceInfo();
    }

    @Override
    protected void registerListeners() {
        super.registerListeners();
        regionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, RegionSelectActivity.class);
                // Request code 9528 is matched in onActivityResult to read the chosen region.
                startActivityForResult(intent, 9528);
            }
        });
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validateInput also stores the entered address, so the address is kept even if
                // the request below fails.
                if (validateInput()) {
                    final String receiverName = receiverNameInput.getText().toString();
                    final String receiverTel = receiverTelInput.getText().toString();
                    final String city = regionView.getText().toString();
                    final String detailAddr = detailAddrInput.getText().toString();

                    // The address is sent as the region text followed directly by the detail text
                    // with no separator, so "Region A" and "Room 5" become "Region ARoom 5";
                    // applyItem supplies the orderId and invoiceType.
                    new ApplyPostageTask(mActivity) {
                        @Override protected void onSucceed(OrderBean result) {
                            handleApplyResult(result);
                        }

                        protected void handleApplyResult(OrderBean result) {
                            super.onSucceed(result);
                            if (result == null) {
                                return;
                            }
                            // The fee from the intent chooses the branch; the returned order only
                            // supplies tradeNo and sourceId for the payment.
                            if (mailFee > 0) {
                                // pay mail fee
                                WalletPayHelper.startPay(mActivity, result.tradeNo, "", result.sourceId, "", null);
                            } else {
                                // free
                                showToast(getString(R.string.submit_success_tip));
                                clearAndFinish();
                            }
                        }
                    }.applyPostage(applyItem.orderId, receiverName, receiverTel, city + detailAddr,
                            applyItem.invoiceType);
                }
            }
        });
    }

    private void clearAndFinish() {
        // Notifies InvoiceRefreshCache with null, signalling changed invoice data, before the
        // screen closes.
        InvoiceRefreshCache.getInstance().notifyChanged(null);
        finish();
    }

    private void initViews() {
        invoiceTypeView = (TextView) findViewById(R.id.tv_invoice_type);
        invoiceTitleView = (TextView) findViewById(R.id.tv_invoice_title);
        cardNumberView = (TextView) findViewById(R.id.tv_etc_card_number);
        amountView = (TextView) findViewById(R.id.tv_invoice_amount);
        receiverNameInput = (EditText) findViewById(R.id.et_receiver_name);
        receiverTelInput = (EditText) findViewById(R.id.et_receiver_tel);
        regionView = (TextView) findViewById(R.id.tv_receiver_region);
        detailAddrInput = (EditText) findViewById(R.id.et_receiver_detail_addr);
        mailFeeView = (TextView) findViewById(R.id.tv_mail_fee);
        actionButton = (TextView) findViewById(R.id.tv_btn_action);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result for request 10000 still notifies the invoice cache and
        // closes the screen; other non-OK results are ignored.
        if (resultCode != RESULT_OK) {
            if (10000 == requestCode) {
                InvoiceRefreshCache.getInstance().notifyChanged(null);
                finish();
            }
            return;
        }

        switch (requestCode) {
            case 9528:
                if (data != null) {
                    final String address = data.getStringExtra("address");
                    // An empty or missing address leaves the current region text unchanged.
                    if (!TextUtils.isEmpty(address)) {
                        regionView.setText(address);
                    }
                }
                break;
            case 10000:
                // A successful result for request 10000 shows the pay-succeeded toast, then
                // notifies and finishes the same way as the free path.
                showToast(mActivity.getString(R.string.text_title_pay_succeed));
                clearAndFinish();
                break;
            default:
        }
    }

    /**
     * Checks run in order and stop at the first failure, each with its own toast: name, phone
     * present, phone format, region, then detail address.
     */
    private boolean validateInput() {
        final String receiverName = receiverNameInput.getText().toString();
        if (TextUtils.isEmpty(receiverName)) {
            showToast(getString(R.string.error_no_receiver));
            return false;
        }
        final String receiverTel = receiverTelInput.getText().toString();
        if (TextUtils.isEmpty(receiverTel)) {
            showToast(getString(R.string.error_no_tel));
            return false;
        }
        // The phone passes if PhoneValidator accepts it as either a landline or a mobile number.
        if (!PhoneValidator.isLandline(receiverTel) && !PhoneValidator.isMobile(receiverTel)) {
            showToast(getString(R.string.error_tel));
            return false;
        }
        final String city = regionView.getText().toString();
        // Region text that is empty or equals the label_pls_choose string counts as no region
        // chosen.
        if (TextUtils.isEmpty(city) || getString(R.string.label_pls_choose).equals(city)) {
            showToast(getString(R.string.error_no_city));
            return false;
        }
        final String detailAddr = detailAddrInput.getText().toString();
        if (TextUtils.isEmpty(detailAddr)) {
            showToast(getString(R.string.error_no_detail_addr));
            return false;
        }
        // Saving happens only when all checks pass, and it happens before the request is sent.
        saveAddress(receiverName, receiverTel, city, detailAddr);
        return true;
    }

    private void restoreSavedAddress() {
        try {
            // Keys end with the session user's bindMobile, so each bound number keeps its own
            // receiver address; for mobile "138" the name is read from "key_rcv_name_138".
            String mobile = EtcPublicFun.getInstance().getSession().user.bindMobile;
            receiverNameInput.setText(
                    PreferenceHelper.open(this).getString("key_rcv_name_" + mobile, ""));
            receiverTelInput.setText(
                    PreferenceHelper.open(this).getString("key_rcv_phone_" + mobile, ""));
            String city = PreferenceHelper.open(this).getString("key_rcv_city_" + mobile, "");
            // An empty saved city leaves the region view's current text in place.
            if (!TextUtils.isEmpty(city)) {
                regionView.setText(city);
            }
            detailAddrInput.setText(PreferenceHelper.open(this).getString("key_rcv_addr_" + mobile, ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the four values under the same bindMobile-suffixed keys that restoreSavedAddress
     * reads; a failure is only logged, so the submit goes on.
     */
    private void saveAddress(String receiverName, String receiverTel, String city, String addr) {
        try {
            String mobile = EtcPublicFun.getInstance().getSession().user.bindMobile;
            PreferenceHelper.open(this).putString("key_rcv_name_" + mobile, receiverName);
            PreferenceHelper.open(this).putString("key_rcv_phone_" + mobile, receiverTel);
            PreferenceHelper.open(this).putString("key_rcv_city_" + mobile, city);
            PreferenceHelper.open(this).putString("key_rcv_addr_" + mobile, addr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fillInvoiceInfo() {
        invoiceTypeView.setText(applyItem.getInvoiceTypeDesc(this));
        invoiceTitleView.setText(applyItem.titleName);
        cardNumberView.setText(applyItem.cardNo);
        // The amount is divided by 100 and printed with String.valueOf, so 1250 shows as "12.5"
        // and 800 as "8.0".
        amountView.setText(String.format(getString(R.string.text_rmb_prefix),
                String.valueOf(applyItem.getInvoiceAmount() / 100d)));

        // A positive fee is shown the same way and switches the button to the pay label; a zero
        // fee leaves the fee view as laid out and labels the button OK.
        if (mailFee > 0) {
            mailFeeView.setText(getString(R.string.format_mail_fee, String.valueOf(mailFee / 100d)));
            actionButton.setText(R.string.goto_pay);
        } else {
            actionButton.setText(R.string.ok);
        }
    }

    @Override
    public String getPageAlias() {
        return "Access_MAIL_APPLY";
    }
}
