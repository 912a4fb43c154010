/*
 * Form that creates a company invoice title and can then link it to one card. onCreate reads the
 * "is_link" flag and "card_no" from the intent; link mode applies only when both are set, and it
 * changes the save label and the success path. Pressing add validates the fields and posts them
 * through AddInvoiceTitleTask. In link mode the returned titleId goes to
 * AddInvoiceTitleAssociatedUserCardTask. One loading dialog, shown by this screen rather than by
 * the tasks, covers both requests, and once the title is saved the screen returns RESULT_OK and
 * finishes even if linking fails.
 */
package com.solnorix.etc.module.xingyun;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solnorix.analytics.Analytics;
import com.solnorix.common.toast.ToastManager;
import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.module.common.BaseActivity;
import com.solnorix.etc.module.xingyun.api.AddInvoiceTitleAssociatedUserCardTask;
import com.solnorix.etc.module.xingyun.api.AddInvoiceTitleTask;
import com.solnorix.etc.module.xingyun.events.CardBindCache;
import com.solnorix.etc.module.xingyun.events.ShortcutCache;
import com.solnorix.etc.module.xingyun.widget.TitleSearchBinder;
import com.solnorix.etc.utils.EmailUtil;
import com.solnorix.phantom.plugin.etc.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class XingyunAddTaitouActivity extends BaseActivity {
    private EditText companyInput;
    private EditText taxNumberInput;
    private EditText companyAddrInput;
    private EditText phoneInput;
    private EditText bankInput;
    private EditText bankAccountInput;
    private ListView titleListView;
    private LinearLayout titleThinkLayout;

    private ScrollView scrollView;
    private TextView addButton;

    /**
     * True when the caller asked to link the new title to cardNo; it has no effect while cardNo is
     * empty.
     */
    private boolean linkMode;
    private String cardNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both extras are read before initViews, because updateSaveButton uses them to choose the
        // button label.
        linkMode = getIntent().getBooleanExtra("is_link", false);
        cardNo = getIntent().getStringExtra("card_no");
        initViews();
    }

    private void initViews() {
        companyInput = (EditText) findViewById(R.id.et_taitou_company);
        taxNumberInput = (EditText) findViewById(R.id.et_tax_number);
        companyAddrInput = (EditText) findViewById(R.id.et_company_addr);
        phoneInput = (EditText) findViewById(R.id.et_phone_number);
        bankInput = (EditText) findViewById(R.id.et_bank);
        bankAccountInput = (EditText) findViewById(R.id.et_bank_account);
        scrollView = (ScrollView) findViewById(R.id.sv_taitou_company_info);
        addButton = (TextView) findViewById(R.id.tv_btn_add);

        titleListView = (ListView) findViewById(R.id.whlv_title_think);
        titleThinkLayout = (LinearLayout) findViewById(R.id.ll_title_think);

        scrollView.setVisibility(View.VISIBLE);

        bindListeners();
        updateSaveButton();
    }

    private void updateSaveButton() {
        int textId = R.string.save;
        // Link mode with a card number gets the save-and-link label; every other case gets the
        // plain save label.
        if (linkMode && !TextUtils.isEmpty(cardNo)) {
            textId = R.string.btn_save_link;
        }
        addButton.setText(textId);

        // TitleSearchBinder receives the suggestion layout and list together with the company, tax
        // number, address and phone inputs.
        TitleSearchBinder.bindTitleSearch(mActivity, titleThinkLayout, titleListView, companyInput, taxNumberInput,
                companyAddrInput, phoneInput);
    }

    @Override protected int getTitleResourceId() {
        return R.string.title_add_taitou;
    }

    @Override protected int getContentViewLayout() {
        return R.layout.activity_add_taitou;
    }

    protected void bindListeners() {
        // Calls the base registerListeners before attaching the add handler.
        super.registerListeners();
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The analytics event is tracked on every press before validation, so rejected
                // attempts are counted too.
                Analytics.getInstance().trackEvent("etc_data", "invoice_confirmtitle");
                validateAndSubmit();
            }
        });
    }

    private void validateAndSubmit() {
        // Checks run in order and stop at the first failure, each with its own toast: company
        // name, tax number present, tax number format, then phone.
        if (TextUtils.isEmpty(companyInput.getText().toString())) {
            ToastManager.getInstance().show(getString(R.string.tips_invoice_title_mandatory));
            return;
        }
        if (TextUtils.isEmpty(taxNumberInput.getText().toString())) {
            ToastManager.getInstance().show(getString(R.string.tips_invoice_tax_no_mandatory));
            return;
        }
        // The tax number is upper-cased before the format check, which matches the upper-cased
        // value that buildTitleParams sends.
        if (!EmailUtil.isValidTaxNumber(taxNumberInput.getText().toString().toUpperCase())) {
            ToastManager.getInstance().show(getString(R.string.tips_invoice_tax_no_error));
            return;
        }
        String phone = phoneInput.getText().toString();
        // The phone is optional and is checked only when non-empty; the address and bank fields
        // are not checked at all.
        if (!TextUtils.isEmpty(phone) && !EmailUtil.isValidPhone(phone)) {
            ToastManager.getInstance().show(getString(R.string.tips_phone_no_error));
            return;
        }
        submitTitle();
    }

    private void submitTitle() {
        // This screen's own loading dialog is used because both tasks turn off their progress
        // dialog, so each outcome must dismiss it by hand.
        showDialog(getString(R.string.msg_loading));
        new AddInvoiceTitleTask(this) {
            @Override protected boolean isShowProgressDialog() {
                return false;
            }

            @Override protected void onSucceed(String result) {
                handleTitleId(result);
            }

            protected void handleTitleId(String result) {
                super.onSucceed(result);
                String titleId = "";
                // A reply that is not a JSON object, or one that has no titleId, leaves titleId
                // empty.
                try {
                    JSONObject object = new JSONObject(result);
                    titleId = object.optString("titleId");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (linkMode && !TextUtils.isEmpty(cardNo)) {
                    // In link mode an empty titleId means the card cannot be linked; the title
                    // itself was saved, so the screen still returns RESULT_OK after the failure
                    // toast.
                    if (TextUtils.isEmpty(titleId)) {
                        dismissDialog();
                        showToast(getString(R.string.toast_link_fail));
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        // The loading dialog stays open here, and the link task's callbacks close
                        // it.
                        linkCard(titleId);
                    }
                } else {
                    dismissDialog();
                    showToast(getString(R.string.toast_add_title_succeed));
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }

            // A failed title save only closes the dialog, which leaves the form open for another
            // try.
            @Override protected void onError() {
                super.onError();
                dismissDialog();
            }
        }.execute(new RequestParams(buildTitleParams()));
    }

    /**
     * Links cardNo to titleId by sending ticketId, titleId and appTitleCardInfosModelStr, a JSON
     * array holding one object; for cardNo "123" the array is [{"cardId":"123"}].
     */
    private void linkCard(String titleId) {
        HashMap<String, Object> params = new HashMap<>();
        AddInvoiceTitleAssociatedUserCardTask task = new AddInvoiceTitleAssociatedUserCardTask(this) {
            @Override protected void onSucceed(Void result) {
                handleLinkSucceeded(result);
            }

            @Override protected boolean isShowProgressDialog() {
                return false;
            }

            protected void handleLinkSucceeded(Void result) {
                super.onSucceed(result);
                dismissDialog();
                ShortcutCache.getInstance().notifyChanged(null);
                // Both caches are notified with null, signalling a change without passing any
                // data.
                CardBindCache.getInstance().notifyChanged(null);
                showToast(getString(R.string.toast_link_card_succeed));

                setResult(Activity.RESULT_OK);
                finish();
            }

            // A failed link still sets RESULT_OK because the title was already created.
            @Override protected void onError() {
                super.onError();
                dismissDialog();
                showToast(getString(R.string.toast_link_fail));

                setResult(Activity.RESULT_OK);
                finish();
            }
        };
        params.put("ticketId", TicketIdStore.getTicketId(this));
        params.put("titleId", titleId);

        JSONArray array = new JSONArray();
        try {
            JSONObject object = new JSONObject();
            object.put("cardId", cardNo);
            array.put(object);
        } catch (Exception e) {
            e.printStackTrace();
            // If building the JSON fails, the link request is not sent.
            return;
        }
        params.put("appTitleCardInfosModelStr", array.toString());
        task.execute(new RequestParams(params));
    }

    private HashMap<String, Object> buildTitleParams() {
        HashMap<String, Object> params = new HashMap<>();
        // The same fixed title type is sent with every request from this screen.
        params.put("titleType", 2);
        // name, address, tel, bank and bankAccount are stored as the EditText contents; only
        // taxNum is converted to an upper-cased String.
        params.put("name", companyInput.getText());
        params.put("taxNum", taxNumberInput.getText().toString().toUpperCase());
        params.put("address", companyAddrInput.getText());
        params.put("tel", phoneInput.getText());
        params.put("bank", bankInput.getText());
        params.put("bankAccount", bankAccountInput.getText());
        params.put("ticketId", TicketIdStore.getTicketId(this));
        return params;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returned result, whatever its request or result code, makes this screen return
        // RESULT_OK and finish.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public String getPageAlias() {
        return "XingyunAddTaitouActivity";
    }
}
