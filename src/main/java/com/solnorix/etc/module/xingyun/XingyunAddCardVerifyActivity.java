/*
 * Final step of adding a card: it shows the card, plate and phone from an AddCardBean, sends an
 * SMS code to that phone, and binds the card once the user enters the code. setupView reads the
 * bean and fills the views, and filling them also looks up a support contact by the card's first
 * four characters. registerListeners wires the send-code button to SendBindCardCodeTask and the
 * confirm button to BindCardNewTask. A successful bind notifies ShortcutCache and
 * InvoiceRefreshCache, then closes this screen and any open XingyunAddCardActivity.
 */
package com.solnorix.etc.module.xingyun;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.module.common.BaseActivity;
import com.solnorix.etc.module.xingyun.api.BindCardNewTask;
import com.solnorix.etc.module.xingyun.api.SendBindCardCodeTask;
import com.solnorix.etc.module.xingyun.beans.AddCardBean;
import com.solnorix.etc.module.xingyun.beans.InvoiceCardContactBean;
import com.solnorix.etc.module.xingyun.events.InvoiceRefreshCache;
import com.solnorix.etc.module.xingyun.events.ShortcutCache;
import com.solnorix.etc.utils.ActivityStack;
import com.solnorix.etc.utils.CustomerServiceUtils;
import com.solnorix.etc.widget.PreventOverFastClickListener;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.utils.phone.PhoneUtils;
import com.solnorix.wlresources.widget.dialog.HcbDialog;

import java.util.HashMap;

/**
 * Add card final verify code
 */
public class XingyunAddCardVerifyActivity extends BaseActivity {
    private TextView cardNumberView;
    private TextView plateNumberView;
    private TextView phoneView;
    private TextView confirmButton;
    private TextView sendCodeButton;

    private EditText verifyCodeInput;
    private TextView notReceiveSmsView;

    /**
     * Card data received through start; all screen text and both requests read from it, so it must
     * be non-null before any view is filled.
     */
    private AddCardBean addCardBean;

    /**
     * Stores the bean under the "data" extra, the same key setupView reads back with
     * getSerializableExtra.
     */
    public static void start(final Activity activity, AddCardBean data) {
        Intent intent = new Intent(activity, XingyunAddCardVerifyActivity.class);
        intent.putExtra("data", data);
        activity.startActivity(intent);
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.title_add_card;
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_xingyun_add_card_verify;
    }

    @Override
    protected void setupView() {
        super.setupView();
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("data")) {
            addCardBean = (AddCardBean) intent.getSerializableExtra("data");
        }
        // A missing extra or a failed read both leave the bean null, so the screen closes with an
        // error toast before any view is looked up.
        if (addCardBean == null) {
            showToast(getString(R.string.error_unknown_data_error));
            finish();
            return;
        }

        cardNumberView = (TextView) findViewById(R.id.tv_etc_card_number);
        plateNumberView = (TextView) findViewById(R.id.tv_plate_number);
        phoneView = (TextView) findViewById(R.id.tv_phone);
        confirmButton = (TextView) findViewById(R.id.tv_confirm);
        sendCodeButton = (TextView) findViewById(R.id.tv_send_verify_code);
        verifyCodeInput = (EditText) findViewById(R.id.et_verify_code);
        notReceiveSmsView = (TextView) findViewById(R.id.tv_not_receive_sms_code);

        // The right title button opens customer service through CustomerServiceUtils.
        setRightBtnText(getString(R.string.label_customer_service));
        setRightBtnVisibility(View.VISIBLE);
        setRightBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomerServiceUtils.onCustomerServiceClick(mActivity);
            }
        });

        fillCardInfo();
    }

    private void fillCardInfo() {
        cardNumberView.setText(formatCardNumber(addCardBean.cardNo));
        plateNumberView.setText(addCardBean.plateNum);
        phoneView.setText(addCardBean.mobile);

        // The contact lookup starts as soon as the card number is shown, so the "not received"
        // link can appear only after its request returns.
        loadCardContact(addCardBean.cardNo);
    }

    /**
     * Adds a space after every fourth character: "1234567890" becomes "1234 5678 90", and an
     * eight-character number gives "1234 5678 " with a trailing space. Empty or null input is
     * returned unchanged.
     */
    private String formatCardNumber(String cardNo) {
        if (TextUtils.isEmpty(cardNo)) {
            return cardNo;
        }

        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < cardNo.length(); i++) {
            stringBuilder.append(cardNo.charAt(i));
            if ((i + 1) % 4 == 0) {
                stringBuilder.append(" ");
            }
        }
        return stringBuilder.toString();
    }

    private void loadCardContact(String cardNo) {
        // A number shorter than four characters makes no request, so this screen never makes the
        // "not received" link visible.
        if (!TextUtils.isEmpty(cardNo) && cardNo.length() >= 4) {
            String temp = cardNo.substring(0, 4);
            HashMap<String, Object> map = new HashMap<>();
            map.put("cardPrefix", temp);
            new InvoiceCardContactTask(this) {
                // onSucceed forwards to handleContact, which calls the base onSucceed first so the
                // task's own success handling still runs.
                @Override protected void onSucceed(InvoiceCardContactBean result) {
                    handleContact(result);
                }

                protected void handleContact(final InvoiceCardContactBean contact) {
                    super.onSucceed(contact);
                    // A null contact leaves the link untouched; otherwise the link is shown and
                    // opens the contact dialog, with PreventOverFastClickListener handling the
                    // taps.
                    if (contact == null) {
                        return;
                    }
                    notReceiveSmsView.setVisibility(View.VISIBLE);
                    notReceiveSmsView.setOnClickListener(new PreventOverFastClickListener() {
                        @Override public void onPerformClick(View v) {
                            showContactDialog(contact);
                        }
                    });
                }
            }.execute(new RequestParams(map));
        }
    }

    public void showContactDialog(final InvoiceCardContactBean contact) {
        // The message fills the format_card_contact template with the contact's province and phone
        // number.
        String contactInfo = getString(R.string.format_card_contact, contact.province, contact.tell);
        new HcbDialog()
                .setTitle(R.string.can_not_receive_sms_code)
                .setMessage(contactInfo)
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Returning false leaves every key, back included, to the dialog's default
                        // handling.
                        return false;
                    }
                })
                .setPositiveButton(R.string.btn_invocie_call_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The call button dials only when the contact has a phone number; with an
                        // empty number it does nothing.
                        if (!TextUtils.isEmpty(contact.tell)) {
                            PhoneUtils.dial(mActivity, contact.tell);
                        }
                    }
                })
                .show(this);
    }

    @Override
    protected void registerListeners() {
        super.registerListeners();
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestVerifyCode();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is trimmed, so input made only of spaces counts as empty and no bind
                // request is sent.
                String verifyCode = verifyCodeInput.getText().toString().trim();
                if (TextUtils.isEmpty(verifyCode)) {
                    showToast(getString(R.string.err_auth_code_required));
                    return;
                }
                new BindCardNewTask(mActivity) {
                    @Override protected void onSucceed(Void result) {
                        handleAddCardSucceeded(result);
                    }

                    protected void handleAddCardSucceeded(Void result) {
                        super.onSucceed(result);
                        // Both caches are notified with null, signalling a change without passing
                        // any data.
                        ShortcutCache.getInstance().notifyChanged(null);
                        InvoiceRefreshCache.getInstance().notifyChanged(null);
                        showToast(getString(R.string.toast_add_card_success));
                        finish();
                        // Also closes any XingyunAddCardActivity still in ActivityStack, so
                        // leaving this screen does not land on the card-entry form.
                        ActivityStack.getInstance().finishActivitiesByClass(XingyunAddCardActivity.class);
                    }
                }.bindNewCard(addCardBean.mobile, addCardBean.cardNo, verifyCode, addCardBean.plateNum);
            }
        });
    }

    private void requestVerifyCode() {
        // Sends a code to the bean's mobile for this card; the toast and timer start only after
        // the send succeeds.
        new SendBindCardCodeTask(mActivity) {
            @Override
            protected void onSucceed(Void result) {
                handleCodeSent(result);
            }

            protected void handleCodeSent(Void result) {
                super.onSucceed(result);
                showToast(getString(R.string.label_phone_code, addCardBean.mobile));
                // A new AuthCodeTimer is started on the send button after each successful send.
                new AuthCodeTimer(sendCodeButton, mActivity).start();
            }
        }.sendBindCardCode(addCardBean.mobile, addCardBean.cardNo);
    }

    @Override
    public String getPageAlias() {
        // Fixed alias string that this page returns to the base activity.
        return "Access_addetcinformation";
    }
}
