/*
 * Edits an existing invoice title passed in the intent and lists the cards linked to it. onCreate
 * rejects a missing or unreadable title, then binds views, fills the form and requests the linked
 * cards. The title type decides which fields show, are validated and are submitted: type "1" uses
 * only the name. Saving validates the input, asks for confirmation and sends the update. On
 * success it notifies ShortcutCache and CardBindCache and closes with RESULT_OK.
 */
package com.solnorix.etc.module.xingyun;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnorix.common.dialog.AlertDialogBuilder;
import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.module.common.BaseActivity;
import com.solnorix.etc.module.xingyun.api.InvoiceTitleCardTask;
import com.solnorix.etc.module.xingyun.api.UpdateInvoiceTitleTask;
import com.solnorix.etc.module.xingyun.beans.XingyunLinkedCardsBean;
import com.solnorix.etc.module.xingyun.beans.XingyunTaitouItem;
import com.solnorix.etc.module.xingyun.events.CardBindCache;
import com.solnorix.etc.module.xingyun.events.ShortcutCache;
import com.solnorix.etc.module.xingyun.widget.LinkedCardView;
import com.solnorix.etc.utils.EmailUtil;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.common.toast.ToastManager;

import java.util.HashMap;

/**
 * 编辑抬头页面
 */
public class XingyunEditTaitouActivity extends BaseActivity {

    /**
     * Title being edited, taken from the intent. Its titleType picks which fields are shown,
     * checked and sent, and its titleId keys both the linked-card request and the update request.
     */
    private XingyunTaitouItem taitouItem;
    private EditText titleNameEdit;
    private EditText phoneEdit;
    private EditText companyAddrEdit;
    private EditText bankEdit;
    private EditText bankAccountEdit;
    /**
     * Tax number is shown as read-only text and is never sent back by submitEdit.
     */
    private TextView taxNumberView;
    private LinearLayout taxNumberLayout;
    private LinearLayout companyAddrLayout;
    private LinearLayout phoneLayout;
    private LinearLayout bankLayout;
    private LinearLayout bankAccountLayout;
    private TextView doneButton;
    /**
     * Linked-card result kept by loadLinkedCards for showLinkedCards to render.
     */
    private XingyunLinkedCardsBean linkedCards;
    private LinearLayout linkedCardsLayout;
    private TextView noLinkTipView;

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_edit_taitou;
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.title_edit_title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing extra yields null and a wrong type throws. Both cases end in the same error
        // toast and close the page before any view is touched.
        try {
            taitouItem = (XingyunTaitouItem) intent.getSerializableExtra("key_extra_tiatou");
        } catch (Exception e) {
            e.printStackTrace();
            showToast(getString(R.string.error_unknown_data_error));
            finish();
            return;
        }
        if(taitouItem == null) {
            showToast(getString(R.string.error_unknown_data_error));
            finish();
            return;
        }
        initViews();
        fillFields();
        loadLinkedCards();
    }

    private void initViews() {
        noLinkTipView = (TextView) findViewById(R.id.tv_no_link_tip);
        doneButton = (TextView) findViewById(R.id.tv_btn_edit_done);
        taxNumberView = (TextView) findViewById(R.id.tv_tax_number);
        titleNameEdit = (EditText) findViewById(R.id.et_title_name);
        companyAddrEdit = (EditText) findViewById(R.id.et_company_addr);
        phoneEdit = (EditText) findViewById(R.id.et_phone_number);
        bankEdit = (EditText) findViewById(R.id.et_bank);
        bankAccountEdit = (EditText) findViewById(R.id.et_bank_account);
        taxNumberLayout = (LinearLayout) findViewById(R.id.ll_tax_number);
        companyAddrLayout = (LinearLayout) findViewById(R.id.ll_company_addr);
        phoneLayout = (LinearLayout) findViewById(R.id.ll_phone_number);
        bankLayout = (LinearLayout) findViewById(R.id.ll_bank);
        bankAccountLayout = (LinearLayout) findViewById(R.id.ll_bank_account);
        linkedCardsLayout = (LinearLayout) findViewById(R.id.ll_container_linked_cards);
        // Saving takes two steps: local checks first, then a confirmation dialog. Only the right
        // button submits; the left one just closes the dialog.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(validateInput()) {
                    new AlertDialogBuilder(mActivity).setCancelable(true)
                            .setLeftButtonText(mActivity.getString(R.string.i_thinking))
                            .setRightButtonText(mActivity.getString(R.string.ok))
                            .setContent(mActivity.getString(R.string.alert_taitou_edit))
                            .setRightButtonTextColor(R.color.c8_blue_color)
                            .setRightButtonClickListener(new AlertDialogBuilder.DialogClickListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialogBuilder) {
                                    dialogBuilder.dismiss();
                                    submitEdit();
                                }
                            }).setLeftButtonClickListener(new AlertDialogBuilder.DialogClickListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialogBuilder) {
                            dialogBuilder.dismiss();
                        }
                    }).show();
                }
            }
        });
    }

    /**
     * Hidden rows are left empty, and submitEdit skips them as well for type "1".
     */
    private void fillFields() {
        // 类型 1：只显示抬头名称
        if ("1".equals(taitouItem.titleType)) {
            titleNameEdit.setText(taitouItem.name);
            taxNumberLayout.setVisibility(View.GONE);
            companyAddrLayout.setVisibility(View.GONE);
            phoneLayout.setVisibility(View.GONE);
            bankLayout.setVisibility(View.GONE);
            bankAccountLayout.setVisibility(View.GONE);
        } else {
            // Any other type fills every row, including the read-only tax number.
            titleNameEdit.setText(taitouItem.name);
            taxNumberView.setText(taitouItem.taxNum);
            companyAddrEdit.setText(taitouItem.address);
            phoneEdit.setText(taitouItem.tel);
            bankEdit.setText(taitouItem.bank);
            bankAccountEdit.setText(taitouItem.bankAccount);
        }
    }

    private void loadLinkedCards() {
        HashMap<String,Object> param = new HashMap<>();
        InvoiceTitleCardTask task = new InvoiceTitleCardTask(this) {
            @Override
            protected void onSucceed(XingyunLinkedCardsBean linkedCardsBean) {
                super.onSucceed(linkedCardsBean);
                // The result is stored in the field first because showLinkedCards reads it from
                // there.
                linkedCards = linkedCardsBean;
                showLinkedCards();
            }
        };
        param.put("ticketId",TicketIdStore.getTicketId(this));
        param.put("titleId",taitouItem.titleId);
        task.execute(new RequestParams(param));
    }

    private void showLinkedCards() {
        // A null or empty list shows the no-link tip. Otherwise one LinkedCardView per card is
        // appended to the container, in list order.
        if (linkedCards.items != null && linkedCards.items.size() > 0) {
            noLinkTipView.setVisibility(View.GONE);
            linkedCardsLayout.setVisibility(View.VISIBLE);
            for(XingyunLinkedCardsBean.CardItem item : linkedCards.items) {
                LinkedCardView cardView = new LinkedCardView(this,item.plateNum,item.cardId,item.cardName);
                linkedCardsLayout.addView(cardView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            }
        } else {
            noLinkTipView.setVisibility(View.VISIBLE);
            linkedCardsLayout.setVisibility(View.GONE);
        }
    }

    private boolean validateInput() {
        // The name is required for every type. For other types the phone is optional, but a
        // non-empty phone must pass EmailUtil.isPhoneNumber. Address, bank and account are not
        // checked.
        if("1".equals(taitouItem.titleType)) {
            if (TextUtils.isEmpty(titleNameEdit.getText())) {
                ToastManager.getInstance().show(getString(R.string.tips_invoice_title_mandatory));
                return false;
            }
        } else {
            if (TextUtils.isEmpty(titleNameEdit.getText())) {
                ToastManager.getInstance().show(getString(R.string.tips_invoice_title_mandatory));
                return false;
            }
            String phoneNo = phoneEdit.getText().toString();
            if (!TextUtils.isEmpty(phoneNo)) {
                if (!EmailUtil.isPhoneNumber(phoneNo)) {
                    ToastManager.getInstance().show(getString(R.string.tips_phone_no_error));
                    return false;
                }
            }
        }
        return true;
    }

    private void submitEdit() {
        HashMap<String,Object> param = new HashMap<>();
        param.put("titleId",taitouItem.titleId);
        param.put("ticketId",TicketIdStore.getTicketId(this));
        // Type "1" sends only the name. Other types also send address, tel, bank and bankAccount
        // exactly as typed, empty strings included. The tax number is never sent.
        if ("1".equals(taitouItem.titleType)) {
            param.put("name", titleNameEdit.getText().toString());
        } else {
            param.put("name", titleNameEdit.getText().toString());
            param.put("address", companyAddrEdit.getText().toString());
            param.put("tel", phoneEdit.getText().toString());
            param.put("bank", bankEdit.getText().toString());
            param.put("bankAccount", bankAccountEdit.getText().toString());
        }

        UpdateInvoiceTitleTask task = new UpdateInvoiceTitleTask(this) {
            @Override
            protected void onSucceed(Void aVoid) {
                super.onSucceed(aVoid);
                // The ShortcutCache notification makes an open XingyunCardManagerActivity refresh
                // its list. CardBindCache is notified as well. RESULT_OK makes
                // XingyunChooseTitleActivity reload its titles for request code 3001.
                ShortcutCache.getInstance().notifyChanged(null);
                CardBindCache.getInstance().notifyChanged(null);
                showToast(getString(R.string.toast_edit_succeed));
                setResult(Activity.RESULT_OK);
                finish();
            }
        };
        task.execute(new RequestParams(param));
    }

    @Override
    public String getPageAlias() {
        return "XingyunEditTaitouActivity";
    }
}
