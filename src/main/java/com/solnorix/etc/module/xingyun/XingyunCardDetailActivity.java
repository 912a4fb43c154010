/*
 * A bottom dialog that shows one ETC card's plate, masked number, issuer icon and invoice title,
 * using an InvoiceMainCardItem passed in by openCardDetail. setupView closes the dialog at once
 * when the item is missing. Otherwise it switches between a has-title layout and a no-title layout
 * based on titleName. The click handler routes "make invoice" to the transaction record screen,
 * binding the card first when isBind is not "1". Delete asks for confirmation first, and edit or
 * link title goes through XingyunCardNavigator. A successful bind or delete clears ShortcutCache
 * and CardBindCache.
 */
package com.solnorix.etc.module.xingyun;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnorix.analytics.Analytics;
import com.solnorix.common.dialog.AlertDialogBuilder;
import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.module.common.BottomBaseDialogActivity;
import com.solnorix.etc.module.xingyun.api.DeleteEtcCardTask;
import com.solnorix.etc.module.xingyun.api.SubmitBindCardTask;
import com.solnorix.etc.module.xingyun.beans.BindCardBean;
import com.solnorix.etc.module.xingyun.beans.InvoiceMainCardItem;
import com.solnorix.etc.module.xingyun.events.CardBindCache;
import com.solnorix.etc.module.xingyun.events.ShortcutCache;
import com.solnorix.etc.utils.CommonUtils;
import com.solnorix.etc.widget.EtcChannelEnum;
import com.solnorix.phantom.plugin.etc.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XingyunCardDetailActivity extends BottomBaseDialogActivity implements View.OnClickListener {
    private TextView plateNoView;
    private TextView cardNumberView;
    private ImageView cardIconView;
    private TextView invoiceTitleView;
    private TextView taxNoView;
    private TextView openInvoiceMoneyView;
    private LinearLayout taxNumLayout;

    /**
     * Read from the intent in setupView. When it is null the screen finishes before any view is
     * bound.
     */
    private InvoiceMainCardItem cardItem;

    public static void openCardDetail(Activity activity, InvoiceMainCardItem cardItem) {
        Intent intent = new Intent(activity, XingyunCardDetailActivity.class);
        intent.putExtra("extra_invoice_card_item", cardItem);
        activity.startActivity(intent);
    }

    @Override protected void setupView() {
        super.setupView();
        cardItem = (InvoiceMainCardItem) getIntent().getSerializableExtra("extra_invoice_card_item");
        if (cardItem == null) {
            finish();
            return;
        }

        taxNumLayout = (LinearLayout) findViewById(R.id.ll_tax_num);
        plateNoView = (TextView) findViewById(R.id.tv_plate_no);
        cardNumberView = (TextView) findViewById(R.id.tv_card_number);
        cardIconView = (ImageView) findViewById(R.id.iv_etc_icon);
        taxNoView = (TextView) findViewById(R.id.tv_invoice_taxno);
        openInvoiceMoneyView = (TextView) findViewById(R.id.tv_open_invoice_money);
        invoiceTitleView = (TextView) findViewById(R.id.tv_invoice_title);

        // An empty titleName shows the no-title actions and tip and hides the title detail block.
        // Otherwise the reverse applies, and the title, tax number and invoice amount fields are
        // filled in.
        if (TextUtils.isEmpty(cardItem.titleName)) {
            findViewById(R.id.ll_operate_has_title).setVisibility(View.GONE);
            findViewById(R.id.ll_operate_no_title).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_title_detail).setVisibility(View.GONE);
            findViewById(R.id.tv_invoice_tip).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ll_operate_has_title).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_operate_no_title).setVisibility(View.GONE);
            findViewById(R.id.ll_title_detail).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_invoice_tip).setVisibility(View.GONE);
            // The tax number row is hidden when taxNum is empty, though its text is still set.
            taxNumLayout.setVisibility(TextUtils.isEmpty(cardItem.taxNum) ? View.GONE : View.VISIBLE);
            taxNoView.setText(cardItem.taxNum);
            invoiceTitleView.setText(cardItem.titleName);

            // Debit cards show a fixed tip in colour mc2 instead of the open-invoice amount.
            if (cardItem.isDebitCard()) {
                openInvoiceMoneyView.setTextColor(getResources().getColor(R.color.mc2));
                openInvoiceMoneyView.setText(R.string.tip_invoice_debit_card);
            } else {
                openInvoiceMoneyView.setTextColor(getResources().getColor(R.color.ac4));
                openInvoiceMoneyView.setText(cardItem.getOpenInvoiceMoneyDesc());
            }
        }

        // The first four characters of cardNo choose the icon through EtcChannelEnum. A card
        // number that is null or shorter than four characters keeps the layout's default icon.
        if (!TextUtils.isEmpty(cardItem.cardNo) && cardItem.cardNo.length() >= 4) {
            cardIconView.setImageResource(EtcChannelEnum.getListIconByNetNo(cardItem.cardNo.substring(0, 4)));
        }
        cardNumberView.setText(cardItem.cardName + " " + CommonUtils.maskIdCard(cardItem.cardNo));
        plateNoView.setText(cardItem.plateNumber);
    }

    @Override protected void registerListeners() {
        super.registerListeners();
        findViewById(R.id.fl_close).setOnClickListener(this);
        findViewById(R.id.tv_make_invoice).setOnClickListener(this);
        findViewById(R.id.tv_delete_etc_card).setOnClickListener(this);
        findViewById(R.id.tv_delete_etc_card_two).setOnClickListener(this);
        findViewById(R.id.tv_edit_etc_card).setOnClickListener(this);
        findViewById(R.id.tv_link_title).setOnClickListener(this);

    }

    @Override public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.fl_close:
                finish();
                break;
            case R.id.tv_make_invoice:
                Analytics.getInstance().trackEvent("etc_data", "invoice_application");
                // isBind is compared as the string "1". Any other value, including null, sends a
                // bind request before moving on.
                if ("1".equals(cardItem.isBind)) {
                    openTransRecordSelect(cardItem);
                } else {
                    requestBindCard(cardItem);
                }
                break;
            case R.id.tv_delete_etc_card:
            case R.id.tv_delete_etc_card_two:
                Analytics.getInstance().trackEvent("etc_data", "invoice_deletecard");
                confirmDeleteCard(cardItem);
                break;
            case R.id.tv_edit_etc_card:
                Analytics.getInstance().trackEvent("etc_data", "invoice_replacetitle");
                XingyunCardNavigator.openCard(this, cardItem);
                break;
            case R.id.tv_link_title:
                Analytics.getInstance().trackEvent("etc_data", "invoice_choosetitle2");
                XingyunCardNavigator.openCard(this, cardItem);
                break;
            default:
                break;
        }
    }

    /**
     * This dialog finishes before the record screen starts, so going back from that screen does
     * not return here.
     */
    private void openTransRecordSelect(InvoiceMainCardItem cardItem) {
        finish();
        Intent intent = new Intent(this, TransRecordSelectActivity.class);
        intent.putExtra("key_card_info", cardItem);
        startActivity(intent);
    }

    /**
     * Posts the card id as a one-element JSON array. On success it opens the record selection and
     * clears the shortcut and bind caches.
     */
    private void requestBindCard(final InvoiceMainCardItem cardItem) {
        SubmitBindCardTask task = new SubmitBindCardTask(mActivity) {
            @Override
            protected void onSucceed(BindCardBean response) {
                onBindCardSucceeded(response);
            }

            protected void onBindCardSucceeded(BindCardBean bean) {
                super.onSucceed(bean);

                if (bean != null) {
                    // userType from the bind response is copied onto the item passed to the next
                    // screen. A null response keeps the old value.
                    cardItem.userType = bean.userType;
                }
                XingyunCardDetailActivity.this.openTransRecordSelect(cardItem);
                ShortcutCache.getInstance().setValue(null);
                CardBindCache.getInstance().setValue(null);
            }
        };
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("ticketId", TicketIdStore.getTicketId(mActivity));//get ticketid;
        paramsMap.put("isPlatformCard", cardItem.isPlatformCard);
        // paramStr=[{"cardId":',cardId1,'},{"cardId":',cardId2,'}......]
        JSONArray array;
        // If building the JSON fails, the error is logged and the request is still sent without
        // "paramStr".
        try {
            array = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cardId", cardItem.cardNo);
            array.put(jsonObject);
            paramsMap.put("paramStr", array.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        task.execute(new RequestParams(paramsMap));
    }

    /**
     * The right button dismisses the dialog, deletes the card and logs "Click_Unbinding". The left
     * button only dismisses.
     */
    private void confirmDeleteCard(final InvoiceMainCardItem cardItem) {
        AlertDialogBuilder builder = new AlertDialogBuilder(mActivity)
                .setDoubleButton(true)
                .setLeftButtonText(getString(R.string.cancel))
                .setRightButtonText(getString(R.string.delete))
                .setContentText(getString(R.string.label_pls_confirm_unbind))
                .setRightButtonTextColor(R.color.c8_blue_color);
        builder.setRightButtonListener(new AlertDialogBuilder.DialogClickListener() {
            @Override public void onClick(AlertDialogBuilder dialog) {
                dialog.dismiss();
                deleteCard(cardItem);
                Analytics.getInstance().trackEvent("etc_data", "Click_Unbinding");
            }
        }).setLeftButtonListener(new AlertDialogBuilder.DialogClickListener() {
            @Override public void onClick(AlertDialogBuilder dialog) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * The delete call identifies the card by ticket id, cardNo and userType, so userType must be
     * current when this runs.
     */
    private void deleteCard(final InvoiceMainCardItem cardItem) {
        new DeleteEtcCardTask(this) {
            @Override
            protected void onSucceed(Void result) {
                // The delete task carries no payload.
                onDeleteCardSucceeded(result);
            }

            protected void onDeleteCardSucceeded(Void v) {
                super.onSucceed(v);
                // On success the dialog closes, both caches are cleared, and a success toast is
                // shown.
                XingyunCardDetailActivity.this.finish();
                ShortcutCache.getInstance().setValue(null);
                CardBindCache.getInstance().setValue(null);
                XingyunCardDetailActivity.this.showToast(XingyunCardDetailActivity.this.getString(R.string.toast_delete_success));
            }
        }.deleteCard(TicketIdStore.getTicketId(this), cardItem.cardNo, cardItem.userType);

    }

    @Override protected int getContentViewLayout() {
        return R.layout.activity_invoice_card_detail;
    }

    @Override public String getPageAlias() {
        return "XingyunCardDetailActivity";
    }

    @Override protected int getTitleResourceId() {
        return R.string.title_card_detail;
    }
}
