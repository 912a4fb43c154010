/*
 * Collects a receiver's name, phone and address and submits a postal request for a batch of
 * invoice items handed over in the launching intent. setupView reads the items, refills the
 * receiver fields saved for the signed-in account, and then starts two requests keyed by the
 * items' order ids. One request fills the title list and the other fills the mail fee, while the
 * plate, count and amount summary is worked out locally. The pay button checks the fields, saves
 * them, and posts the apply request. A returned postage fee with a trade number starts wallet
 * payment; otherwise the flow ends in navigateAfterMailSuccess. onActivityResult handles the
 * region picker (9528) and request code 10000.
 */
package com.solnorix.etc.module.xingyun;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solnorix.etc.config.ConfigManager;
import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.module.common.BaseActivity;
import com.solnorix.etc.module.common.RegionSelectActivity;
import com.solnorix.etc.module.xingyun.api.BatchPostageApplyTask;
import com.solnorix.etc.module.xingyun.api.BatchPostageFeeTask;
import com.solnorix.etc.module.xingyun.api.GetApplyTitleListTask;
import com.solnorix.etc.module.xingyun.beans.InvoiceApplyItem;
import com.solnorix.etc.module.xingyun.beans.InvoiceApplyTitle;
import com.solnorix.etc.module.xingyun.beans.InvoiceMailOrder;
import com.solnorix.etc.module.xingyun.beans.XingyunFee;
import com.solnorix.etc.module.xingyun.events.InvoiceRefreshCache;
import com.solnorix.etc.module.xingyun.widget.InvoiceTitleListView;
import com.solnorix.etc.plugins.EtcPublicFun;
import com.solnorix.etc.router.EtcRouter2;
import com.solnorix.etc.utils.ActivityStack;
import com.solnorix.etc.utils.DecimalUtils;
import com.solnorix.etc.utils.WalletPayHelper;
import com.solnorix.etc.widget.PreventOverFastClickListener;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.utils.collection.CollectionUtils;
import com.solnorix.utils.convert.number.NumberParser;
import com.solnorix.utils.io.PreferenceHelper;
import com.solnorix.utils.validation.PhoneValidator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 多笔开票邮寄申请页面
 */
public class XingyunBatchMailActivity extends BaseActivity {
    private TextView plateNoView;
    private InvoiceTitleListView invoiceTitleList;
    private TextView invoiceCountView;
    private TextView invoiceMoneyView;
    private TextView mailFeeView;

    private EditText receiverNameInput;
    private EditText receiverTelInput;
    private TextView receiverRegionView;
    private EditText receiverDetailAddrInput;

    private TextView payView;

    /**
     * Set only from the intent extra and stays null when the extra is absent. Every loader checks
     * it with CollectionUtils.isEmpty and returns early, so an empty or missing list leaves the
     * summary, titles and fee at their layout defaults.
     */
    private ArrayList<InvoiceApplyItem> invoiceItems;

    /**
     * The list travels as a Serializable extra under "items", the same key loadItemsFromIntent
     * reads back, so the two keys must change together.
     */
    public static void openBatchMail(Activity activity, ArrayList<InvoiceApplyItem> invoiceItems) {
        Intent intent = new Intent(activity, XingyunBatchMailActivity.class);
        intent.putExtra("items", invoiceItems);
        activity.startActivity(intent);
    }

    private void loadItemsFromIntent() {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("items")) {
            this.invoiceItems = (ArrayList<InvoiceApplyItem>) intent.getSerializableExtra("items");
        }
    }

    /**
     * loadItemsFromIntent has to run before the loaders, which all read invoiceItems. The views
     * have to be found before restoreReceiverInfo, which writes saved values into them.
     */
    @Override protected void setupView() {
        super.setupView();
        loadItemsFromIntent();
        plateNoView = (TextView) findViewById(R.id.tv_plate_no);
        invoiceTitleList = (InvoiceTitleListView) findViewById(R.id.v_invoice_title);

        invoiceCountView = (TextView) findViewById(R.id.tv_invoice_count);
        invoiceMoneyView = (TextView) findViewById(R.id.tv_invoice_money);
        mailFeeView = (TextView) findViewById(R.id.tv_mail_fee);

        receiverNameInput = (EditText) findViewById(R.id.et_receiver_name);
        receiverTelInput = (EditText) findViewById(R.id.et_receiver_tel);
        receiverRegionView = (TextView) findViewById(R.id.tv_receiver_region);
        receiverDetailAddrInput = (EditText) findViewById(R.id.et_receiver_detail_addr);

        payView = (TextView) findViewById(R.id.tv_btn_pay);

        restoreReceiverInfo();
        loadInvoiceTitles();
        loadMailFee();
        refreshInvoiceSummary();
    }

    @Override protected void registerListeners() {
        super.registerListeners();
        receiverRegionView.setOnClickListener(new PreventOverFastClickListener() {
            @Override public void onPerformClick(View v) {
                Intent intent = new Intent(mActivity, RegionSelectActivity.class);
                // 9528 is the request code onActivityResult matches to read the chosen "address"
                // extra back into the region view.
                startActivityForResult(intent, 9528);
            }
        });

        payView.setOnClickListener(new PreventOverFastClickListener() {
            @Override public void onPerformClick(View v) {
                submitMailApply();
            }
        });
    }

    @SuppressWarnings("ConstantConditions")
    private void refreshInvoiceSummary() {
        if (CollectionUtils.isEmpty(invoiceItems)) {
            return;
        }
        plateNoView.setText(getPlateNumbers());

        double moneyTotal = 0;
        int cardNum = 0;
        for (InvoiceApplyItem item : invoiceItems) {
            // An empty invoiceNum is skipped, and a non-numeric one parses to 0, so neither stops
            // the loop.
            if (!TextUtils.isEmpty(item.invoiceNum)) {
                cardNum += NumberParser.parseIntOrDefault(item.invoiceNum, 0);
            }
            moneyTotal = DecimalUtils.add(moneyTotal, item.getInvoiceAmount());
        }
        invoiceMoneyView.setText(getString(R.string.label_writeup_money, String.valueOf(moneyTotal / 100)));
        invoiceCountView.setText(getString(R.string.card_num, String.valueOf(cardNum)));
    }

    /**
     * Sends the order ids as a JSON array under "paramStr" and hands the returned titles to the
     * title list view.
     */
    @SuppressWarnings({ "unchecked", "ConstantConditions" }) private void loadInvoiceTitles() {
        if (CollectionUtils.isEmpty(invoiceItems)) {
            return;
        }
        HashMap<String, Object> requestMap = new HashMap<>();
        List<String> orderIdList = new ArrayList<>();
        for (InvoiceApplyItem item : invoiceItems) {
            orderIdList.add(item.orderId);
        }
        requestMap.put("paramStr", new JSONArray(orderIdList));

        new GetApplyTitleListTask(this) {
            @Override
            protected void onSucceed(ArrayList<InvoiceApplyTitle> result) {
                showTitles(result);
            }

            protected void showTitles(ArrayList<InvoiceApplyTitle> titles) {
                // The base task's success handling runs first, then the view is updated.
                super.onSucceed(titles);
                invoiceTitleList.setTitles(titles);
            }
        }.execute(new RequestParams(requestMap));
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 9528:
                    if (data != null) {
                        String addr = data.getStringExtra("address");
                        if (!TextUtils.isEmpty(addr)) {
                            receiverRegionView.setText(addr);
                        }
                    }
                    break;
                // A successful result for request code 10000 ends the flow the same way as a free
                // mailing does.
                case 10000:
                    navigateAfterMailSuccess();
                    break;
            }
        } else if (10000 == requestCode) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * Clears InvoiceRefreshCache and closes both this screen and every XingyunBatchInvoiceActivity
     * on the activity stack. If the config key "etc_invoice_mail_success_page" is non-empty, it
     * then opens that page.
     */
    private void navigateAfterMailSuccess() {
        InvoiceRefreshCache.getInstance().setValue(null);
        finish();
        ActivityStack.getInstance().finishActivitiesByClass(XingyunBatchInvoiceActivity.class);

        String afterMailPage = ConfigManager.getString("etc_invoice_mail_success_page", "");
        if (!TextUtils.isEmpty(afterMailPage)) {
            EtcRouter2.openUrlInCurrent(afterMailPage);
        }
    }

    /**
     * The checks run in order: name, phone presence, phone format, region, then detail address.
     * The first failure shows its toast and returns, so nothing is saved or sent.
     */
    private void submitMailApply() {

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            String receiver = receiverNameInput.getText().toString();

            if (TextUtils.isEmpty(receiver)) {
                showToast(getString(R.string.error_no_receiver));
                return;
            }
            String tel = receiverTelInput.getText().toString();
            if (TextUtils.isEmpty(receiverTelInput.getText().toString())) {
                showToast(getString(R.string.error_no_tel));
                return;
            } else if (!PhoneValidator.isLandline(tel) && !PhoneValidator.isMobile(tel)) {
                showToast(getString(R.string.error_tel));
                return;
            }

            String region = receiverRegionView.getText().toString();
            // A region still showing the label_pls_choose placeholder text counts as not chosen.
            if (TextUtils.isEmpty(region) || getString(R.string.label_pls_choose).equals(region)) {
                showToast(getString(R.string.error_no_city));
                return;
            }

            String detailAddr = receiverDetailAddrInput.getText().toString();
            if (TextUtils.isEmpty(detailAddr)) {
                showToast(getString(R.string.error_no_detail_addr));
                return;
            }

            jsonObject.put("receiver", receiver);
            jsonObject.put("receiverTel", tel);
            // Region and detail address are joined with no separator, so "RegionX" plus "Street 5"
            // becomes "RegionXStreet 5".
            jsonObject.put("receiverAddress", region + detailAddr);

            // When there are no items, "orderIdList" is left out of the request body.
            if (!CollectionUtils.isEmpty(invoiceItems)) {
                List<String> orderIdList = new ArrayList<>();
                for (InvoiceApplyItem item : invoiceItems) {
                    orderIdList.add(item.orderId);
                }
                jsonObject.put("orderIdList", new JSONArray(orderIdList));
            }

            // The receiver details are saved before the request is sent, so they are kept even if
            // the request fails.
            saveReceiverInfo(receiver, tel, region, detailAddr);
            submitMailOrder(jsonObject);
        } catch (Exception pE) {
            pE.printStackTrace();
        }
    }

    private void submitMailOrder(JSONObject jsonObject) {
        HashMap<String, Object> map = new HashMap<>();
        // The whole JSON body is sent as one string under "paramStr".
        map.put("paramStr", jsonObject.toString());
        new BatchPostageApplyTask(this) {
            @Override
            protected void onSucceed(InvoiceMailOrder result) {
                handleMailOrder(result);
            }

            protected void handleMailOrder(InvoiceMailOrder mailOrder) {
                super.onSucceed(mailOrder);
                // A missing order or an empty sourceId shows the toast_auth_fail message and stops
                // without paying or navigating.
                if (mailOrder == null || TextUtils.isEmpty(mailOrder.sourceId)) {
                    XingyunBatchMailActivity.this.showToast(XingyunBatchMailActivity.this.getString(R.string.toast_auth_fail));
                    return;
                }

                // Payment starts only when both a positive postage amount and a trade number are
                // present. A zero fee or a missing tradeNo is treated as finished.
                if (mailOrder.getPostageMoney() > 0 && !TextUtils.isEmpty(mailOrder.tradeNo)) {
                    // 需要支付
                    WalletPayHelper.startPay(mActivity, mailOrder.tradeNo, "", mailOrder.sourceId, "", null);
                } else {
                    navigateAfterMailSuccess();
                }
            }
        }.execute(new RequestParams(map));
    }

    /**
     * Collects the items' vanNumber values in first-seen order with duplicates removed, and joins
     * them with "、". For example, items A, B, A give "A、B", because the trailing separator is cut
     * off by subSequence.
     */
    @SuppressWarnings("ConstantConditions") public String getPlateNumbers() {
        if (CollectionUtils.isEmpty(invoiceItems)) {
            return "";
        }
        List<String> plateNumbers = new ArrayList<>();
        for (int i = 0; i < invoiceItems.size(); i++) {
            InvoiceApplyItem invoiceApplyItem = invoiceItems.get(i);
            if (i == 0) {
                plateNumbers.add(invoiceApplyItem.vanNumber);
            } else {
                if (!plateNumbers.contains(invoiceApplyItem.vanNumber)) {
                    plateNumbers.add(invoiceApplyItem.vanNumber);
                }
            }
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < plateNumbers.size(); i++) {
            stringBuilder.append(plateNumbers.get(i))
                    .append("、");
        }
        if (stringBuilder.length() > 0) {
            return stringBuilder.subSequence(0, stringBuilder.length() - 1).toString();
        }
        return "";
    }

    /**
     * Requests the total postage for the same order ids and shows it divided by 100. For example,
     * a fee of 800 is shown as "8.0".
     */
    @SuppressWarnings({ "unchecked", "ConstantConditions" }) private void loadMailFee() {
        if (CollectionUtils.isEmpty(invoiceItems)) {
            return;
        }
        HashMap<String, Object> requestMap = new HashMap<>();
        List<String> orderIdList = new ArrayList<>();
        for (InvoiceApplyItem item : invoiceItems) {
            orderIdList.add(item.orderId);
        }
        requestMap.put("paramStr", new JSONArray(orderIdList));

        new BatchPostageFeeTask(this) {
            @Override
            protected void onSucceed(XingyunFee result) {
                showMailFee(result);
            }

            protected void showMailFee(XingyunFee invoiceMailTitles) {
                super.onSucceed(invoiceMailTitles);
                double postageMoney = invoiceMailTitles.getPostageMoney();
                // A negative fee leaves the fee view unchanged. A fee of 0 is still shown.
                if (postageMoney >= 0) {
                    mailFeeView.setText(XingyunBatchMailActivity.this.getString(R.string.format_mail_service_fee, String.valueOf(postageMoney / 100)));
                }
            }
        }.execute(new RequestParams(requestMap));
    }

    @Override protected int getContentViewLayout() {
        return R.layout.activity_batch_mail;
    }

    @Override public String getPageAlias() {
        return "XingyunBatchMailActivity";
    }

    @Override protected int getTitleResourceId() {
        return R.string.title_batch_mail;
    }

    /**
     * The preference keys end with the session's bound mobile, so each account keeps its own
     * receiver details. Any exception is logged, and the fields keep whatever they already showed.
     */
    private void restoreReceiverInfo() {
        try {
            String phone = EtcPublicFun.getInstance().getSession().user.bindMobile;

            receiverNameInput.setText(PreferenceHelper.open(this).getString("key_rcv_name_" + phone, ""));
            receiverTelInput.setText(PreferenceHelper.open(this).getString("key_rcv_phone_" + phone, ""));

            String city = PreferenceHelper.open(this).getString("key_rcv_city_" + phone, "");
            // The city is written only when a value is stored, so the region view keeps its
            // placeholder otherwise, and submitMailApply's placeholder check still catches it.
            if (!TextUtils.isEmpty(city)) {
                receiverRegionView.setText(city);
            }

            receiverDetailAddrInput.setText(PreferenceHelper.open(this).getString("key_rcv_addr_" + phone, ""));
        } catch (Exception pE) {
            pE.printStackTrace();
        }
    }

    /**
     * Writes to the same four keys that restoreReceiverInfo reads, with the same bound-mobile
     * suffix.
     */
    private void saveReceiverInfo(String name, String tel, String city, String addr) {
        try {
            String phone = EtcPublicFun.getInstance().getSession().user.bindMobile;
            PreferenceHelper.open(this).putString("key_rcv_name_" + phone, name);
            PreferenceHelper.open(this).putString("key_rcv_phone_" + phone, tel);
            PreferenceHelper.open(this).putString("key_rcv_city_" + phone, city);
            PreferenceHelper.open(this).putString("key_rcv_addr_" + phone, addr);
        } catch (Exception pE) {
            pE.printStackTrace();
        }
    }
}
