/*
 * Confirmation screen for an invoice application. It takes the prepared application bean from the
 * intent, shows its amount, type, plate number and titles, and can collect a postal receiver whose
 * details are remembered per bound mobile number in preferences. submitApply validates the
 * optional email and, when mailing is on, every receiver field; postApply then adds the bean's
 * fields and sends one request. A response with a sourceId marks the application as succeeded and
 * either starts wallet payment for a positive post fee or finishes with success. Back navigation
 * and activity results pass that success to the caller as RESULT_OK.
 */
package com.solnorix.etc.module.xingyun;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnorix.analytics.Analytics;
import com.solnorix.dialog.AbsWLQQDialog;
import com.solnorix.dialog.WLQQDialogUtil;
import com.solnorix.dialog.listener.OnSingleBtnClickListener;
import com.solnorix.dialog.model.DialogLevel;
import com.solnorix.dialog.model.DialogParams;
import com.solnorix.etc.config.ConfigManager;
import com.solnorix.etc.http.task.ErrorCode;
import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.module.common.BaseActivity;
import com.solnorix.etc.module.common.RegionSelectActivity;
import com.solnorix.etc.module.xingyun.api.InvoiceApplyTask;
import com.solnorix.etc.module.xingyun.beans.XingyunInvoiceApplyDataBean;
import com.solnorix.etc.module.xingyun.events.InvoiceRefreshCache;
import com.solnorix.etc.module.xingyun.widget.InvoiceTitleListView;
import com.solnorix.etc.plugins.EtcPublicFun;
import com.solnorix.etc.router.EtcRouter2;
import com.solnorix.etc.utils.CommonUtils;
import com.solnorix.etc.utils.EmailUtil;
import com.solnorix.etc.utils.WalletPayHelper;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.utils.convert.number.NumberParser;
import com.solnorix.utils.io.PreferenceHelper;
import com.solnorix.utils.validation.PhoneValidator;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 確認開票信息界面
 */
public class XingyunSubmitApplyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the region picker, matched in onActivityResult.
     */
    private static final int REQUEST_CODE_SELECT_REGION = 9528;

    // 支付页面的请求码
    private static final int REQUEST_CODE_PAYMENT = 10000;

    private EditText emailEdit;
    private TextView mailFeeView;
    private TextView invoiceMoneyView;
    private TextView invoiceTypeView;
    private TextView plateNoView;
    private LinearLayout receiverInfoLayout;
    private EditText receiverNameEdit;
    private EditText receiverTelEdit;
    private TextView receiverRegionView;
    private EditText receiverDetailEdit;
    private ImageView mailSwitchView;
    private TextView payButton;
    private InvoiceTitleListView invoiceTitleList;

    @Override
    public String getPageAlias() {
        return "Access_Information_confirmed";
    }

    /**
     * Starts false, so the receiver section is hidden until the switch icon is tapped.
     */
    private boolean mailEnabled = false;
    private XingyunInvoiceApplyDataBean applyData;

    /**
     * 申请是否已提交成功
     */
    private boolean applySucceeded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing or wrong-type extra shows a toast and finishes before any view is bound; the
        // return stops the code below from reading a null bean.
        Serializable serializableExtra = getIntent().getSerializableExtra("key_apply_data");
        if (serializableExtra == null || !(serializableExtra instanceof XingyunInvoiceApplyDataBean)) {
            showToast(getString(R.string.toast_auth_fail));
            finish();
            return;
        }
        applyData = (XingyunInvoiceApplyDataBean) serializableExtra;
        // Views must be found first, since restoreReceiverInfo writes into them.
        initViews();
        restoreReceiverInfo();
        // Defaults to "1", which shows the mail row; any other value hides it and mailing stays
        // off.
        String mailSwitch = ConfigManager.getValue("etc_invoice_mail_switch", "1");
        findViewById(R.id.rl_mail).setVisibility("1".equals(mailSwitch) ? View.VISIBLE : View.GONE);
        // Applies the initial off state to the icon, receiver layout and fee text.
        setMailEnabled(mailEnabled);
        bindInvoiceInfo();
    }

    private void initViews() {
        receiverInfoLayout = (LinearLayout) findViewById(R.id.ll_post_receiver_info);
        receiverNameEdit = (EditText) findViewById(R.id.et_receiver_name);
        receiverTelEdit = (EditText) findViewById(R.id.et_receiver_tel);
        receiverRegionView = (TextView) findViewById(R.id.tv_receiver_region);
        receiverDetailEdit = (EditText) findViewById(R.id.et_receiver_detail_addr);
        mailFeeView = (TextView) findViewById(R.id.tv_mail_fee);
        payButton = (TextView) findViewById(R.id.tv_btn_pay);
        plateNoView = (TextView) findViewById(R.id.tv_plate_no);
        invoiceTitleList = (InvoiceTitleListView) findViewById(R.id.v_invoice_title);
        invoiceTypeView = (TextView) findViewById(R.id.tv_invoice_type);
        invoiceMoneyView = (TextView) findViewById(R.id.tv_invoice_money);
        emailEdit = (EditText) findViewById(R.id.et_email);
        mailSwitchView = (ImageView) findViewById(R.id.iv_switch_mail);
        mailSwitchView.setOnClickListener(this);

    }

    /**
     * Keeps the flag, switch icon, receiver section and fee text in step.
     */
    private void setMailEnabled(boolean mailEnabled) {
        this.mailEnabled = mailEnabled;
        if (mailEnabled) {
            mailSwitchView.setImageResource(R.drawable.icon_switch_on);
            receiverInfoLayout.setVisibility(View.VISIBLE);
        } else {
            mailSwitchView.setImageResource(R.drawable.icon_switch_off);
            receiverInfoLayout.setVisibility(View.GONE);
        }
        refreshMailFee();

    }

    private void refreshMailFee() {
        if (mailEnabled) {
            mailFeeView.setTextColor(getResources().getColor(R.color.color_F4582A));
            // postFee is in cents: 1250 shows "12.5", 1000 shows "10.0", and zero or less shows
            // "0".
            String feeText = applyData.postFee > 0 ? String.valueOf(applyData.postFee / 100.0) : "0";
            mailFeeView.setText(getString(R.string.format_mail_service_fee, feeText));
        } else {
            mailFeeView.setTextColor(getResources().getColor(R.color.color_999999));
            mailFeeView.setText(R.string.label_mail_paper_tip);
        }
    }

    private void bindInvoiceInfo() {
        invoiceTitleList.setTitles(applyData.invoiceApplyTitles);
        // The amount string is parsed as cents with 0 as the fallback, so "12345" shows 123.45.
        long invoiceAmonut = NumberParser.parseLong(applyData.invoiceAmount, 0);
        invoiceMoneyView.setText(getString(R.string.money,
                String.valueOf((float) invoiceAmonut / 100)));

        plateNoView.setText(applyData.vanNumber);
        // 1：充值发票，2：消费发票
        if ("1".equals(applyData.invoiceType)) {
            invoiceTypeView.setText(getString(R.string.recharge_invoice));
        } else if ("2".equals(applyData.invoiceType)) {
            invoiceTypeView.setText(getString(R.string.consume_invoice));
        } else {
            // Any type other than "1" or "2" leaves the label empty.
            invoiceTypeView.setText("");
        }

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitApply();
            }
        });
        receiverRegionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker returns its choice in the "address" extra, read in onActivityResult.
                Intent intent = new Intent(XingyunSubmitApplyActivity.this, RegionSelectActivity.class);
                startActivityForResult(intent, REQUEST_CODE_SELECT_REGION);
            }
        });
    }

    /**
     * Validates the form in screen order and stops at the first failure with a toast; only the
     * receiver fields and optional email go into the JSON here, and postApply adds the rest.
     */
    private void submitApply() {
        try {
            JSONObject paramJson = new JSONObject();
            // The email is optional; it is only checked and sent when it is not empty.
            String emailAddress = emailEdit.getText().toString();
            // 填写了邮箱时校验邮箱格式
            if (!TextUtils.isEmpty(emailAddress) && !EmailUtil.isValidEmail(emailAddress)) {
                showToast(R.string.toast_error_email);
                return;
            }

            if (mailEnabled) {
                String receiverName = receiverNameEdit.getText().toString();
                if (TextUtils.isEmpty(receiverName)) {
                    showToast(getString(R.string.error_no_receiver));
                    return;
                }

                String receiverTel = receiverTelEdit.getText().toString();
                if (TextUtils.isEmpty(receiverTel)) {
                    showToast(getString(R.string.error_no_tel));
                    return;
                }

                // Either a landline or a mobile format is accepted.
                if (!PhoneValidator.isLandline(receiverTel) && !PhoneValidator.isMobile(receiverTel)) {
                    showToast(getString(R.string.error_tel));
                    return;
                }

                String provinceAndCity = receiverRegionView.getText().toString();
                // The placeholder label counts as no region chosen.
                if (TextUtils.isEmpty(provinceAndCity)
                        || getString(R.string.label_pls_choose).equals(provinceAndCity)) {
                    showToast(getString(R.string.error_no_city));
                    return;
                }

                String detail = receiverDetailEdit.getText().toString();
                if (TextUtils.isEmpty(detail)) {
                    showToast(getString(R.string.error_no_detail_addr));
                    return;
                }

                paramJson.put("receiver", receiverName);
                paramJson.put("receiverTel", receiverTel);
                // Region and detail are joined with no separator.
                paramJson.put("receiverAddress", provinceAndCity + detail);

                // Saved once validation passes and before the request is sent, so the details are
                // kept even if the request fails.
                saveReceiverInfo(receiverName, receiverTel, provinceAndCity, detail);
            }
            if (!TextUtils.isEmpty(emailAddress)) {
                paramJson.put("mailAddress", emailAddress);
            }

            // postageStatus 是否快递，1：快递，0：不快递
            paramJson.put("postageStatus", mailEnabled ? 1 : 0);
            postApply(paramJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the bean's fields to the JSON built by submitApply and sends everything as one request.
     */
    private void postApply(JSONObject paramJson) {
        try {
            paramJson.put("month", applyData.month);
            paramJson.put("vanNumber", applyData.vanNumber);
            paramJson.put("cardNo", applyData.cardNo);
            // 1：充值发票，2：消费发票
            paramJson.put("invoiceType", applyData.invoiceType);
            paramJson.put("titleId", applyData.titleId);
            paramJson.put("titleName", applyData.titleName);
            // 纳税人识别号
            paramJson.put("taxNum", applyData.taxNum);

            paramJson.put("address", applyData.address);

            paramJson.put("tel", applyData.tel);
            paramJson.put("bank", applyData.bank);
            paramJson.put("bankAccount", applyData.bankAccount);
            paramJson.put("invoiceAmount", applyData.invoiceAmount);
            // 开票手续费
            paramJson.put("commission", applyData.commission);

            // Trade ids are sent as a JSON array.
            paramJson.put("tradeIds", new JSONArray(applyData.tradeIds));
            paramJson.put("versionNum", "1");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        InvoiceApplyTask applyTask = new InvoiceApplyTask(this) {
            @Override
            protected void onSucceed(String object) {
                handleResult(object);
            }

            // Calls the base onSucceed first, then reads the ids the flow needs from the response
            // JSON.
            protected void handleResult(String resultData) {
                super.onSucceed(resultData);
                String sourceId = "";
                String tradeNo = "";
                if (!TextUtils.isEmpty(resultData)) {
                    try {
                        JSONObject jsonObject = new JSONObject(resultData);
                        sourceId = jsonObject.optString("sourceId", "");
                        tradeNo = jsonObject.optString("tradeNo", "");
                        // Stored in the activity field that finishWithSuccess reads to build the
                        // success page link.
                        orderId = jsonObject.optString("orderId", "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // An empty response, a parse failure or a missing sourceId all count as failure.
                if (TextUtils.isEmpty(sourceId)) {
                    showToast(getString(R.string.toast_auth_fail));
                } else {
                    // Set before payment starts, so leaving afterwards still reports RESULT_OK.
                    applySucceeded = true;
                    // Payment starts only when mailing is on, the post fee is positive and a
                    // tradeNo came back; otherwise the flow finishes at once.
                    if (mailEnabled && applyData.postFee > 0 && !TextUtils.isEmpty(tradeNo)) {
                        WalletPayHelper.startPay(mActivity, tradeNo, "", sourceId, "", null);
                    } else {
                        finishWithSuccess();
                    }
                }
            }

            @Override
            protected void onError(ErrorCode errorCode) {
                super.onError(errorCode);
                // The dialog appears only when the error carries a non-empty message.
                if (errorCode != null && !TextUtils.isEmpty(errorCode.getMessage())) {
                    DialogParams params = new DialogParams("",
                            errorCode.getMessage(),
                            DialogLevel.ALERT,
                            mActivity.getString(R.string.i_know));
                    WLQQDialogUtil.createSingleBtnDialog(mActivity, params, new OnSingleBtnClickListener() {
                        @Override
                        public void onSingleBtnClick(AbsWLQQDialog dialog, View view) {
                            dialog.dismiss();
                        }
                    }).show();
                }
            }
        };
        HashMap<String, Object> taskParams = new HashMap<>();
        // The whole JSON goes to the task as one string under "paramStr".
        taskParams.put("paramStr", paramJson.toString());
        applyTask.execute(new RequestParams(taskParams));
        Analytics.getInstance().trackEvent("etc_data", "Click_Payment");

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful payment result goes through finishWithSuccess; a region result updates the
        // label.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 9527:
                    setResult(RESULT_OK);
                    finish();
                    break;
                case REQUEST_CODE_PAYMENT:
                    finishWithSuccess();
                    break;
                case REQUEST_CODE_SELECT_REGION:
                    // An empty or missing address keeps the current region text.
                    if (data != null) {

                        String regionName = data.getStringExtra("address");
                        if (!TextUtils.isEmpty(regionName)) {
                            receiverRegionView.setText(regionName);
                        }
                    }
                    break;
                default:
                    break;
            }
        } else {
            // A non-OK payment result still returns RESULT_OK, because the application was already
            // submitted, but skips the cache clear and the success page.
            if (REQUEST_CODE_PAYMENT == requestCode) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is reported only after a successful submission.
        if (applySucceeded) {
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    protected void barLeftClick() {
        if (applySucceeded) {
            setResult(RESULT_OK);
        }
        finish();

    }

    /**
     * Empty or null until a response is parsed; if it stays empty, no success page opens.
     */
    private String orderId;

    /**
     * finish() does not stop this method, so the cache clear and the page opening below still run.
     */
    private void finishWithSuccess() {
        setResult(RESULT_OK);
        finish();
        InvoiceRefreshCache.getInstance().clear(null);
        // 开票成功后跳转的页面链接，取自配置项
        String successPageUrl = ConfigManager.getValue("etc_invoice_apply_success_page", "");
        // The page opens only when the config has a URL, the response gave an orderId and the bean
        // is present.
        if (!TextUtils.isEmpty(successPageUrl) && !TextUtils.isEmpty(orderId) && applyData != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("cardNo", applyData.cardNo);
            params.put("vanNumber", applyData.vanNumber);
            params.put("orderId", orderId);
            // Card number, plate number and orderId are appended to the configured URL as query
            // parameters.
            EtcRouter2.openWebUrl(CommonUtils.appendQueryParams(successPageUrl, params));
        }

    }

    /**
     * Preference keys carry the bound mobile number, so each account has its own saved receiver;
     * any exception leaves the fields as they are.
     */
    private void restoreReceiverInfo() {
        try {
            String phone = EtcPublicFun.getInstance().getSession().user.bindMobile;
            receiverNameEdit.setText(PreferenceHelper.open(this).getString("key_rcv_name_" + phone, ""));
            receiverTelEdit.setText(PreferenceHelper.open(this).getString("key_rcv_phone_" + phone, ""));
            String regionName = PreferenceHelper.open(this).getString("key_rcv_city_" + phone, "");
            // The region label is replaced only when a saved region exists, so the layout's
            // placeholder stays otherwise.
            if (!TextUtils.isEmpty(regionName)) {
                receiverRegionView.setText(regionName);
            }
            receiverDetailEdit.setText(PreferenceHelper.open(this).getString("key_rcv_addr_" + phone, ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the four receiver values under the same per-mobile keys that restoreReceiverInfo
     * reads.
     */
    private void saveReceiverInfo(String receiverName, String receiverTel, String city, String addr) {
        try {
            String phone = EtcPublicFun.getInstance().getSession().user.bindMobile;
            PreferenceHelper.open(this).putString("key_rcv_name_" + phone, receiverName);
            PreferenceHelper.open(this).putString("key_rcv_phone_" + phone, receiverTel);
            PreferenceHelper.open(this).putString("key_rcv_city_" + phone, city);
            PreferenceHelper.open(this).putString("key_rcv_addr_" + phone, addr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Only the mail switch uses this activity as its click listener.
        switch (view.getId()) {
            case R.id.iv_switch_mail:
                setMailEnabled(!mailEnabled);
                break;
            default:
                break;
        }

    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_submit_apply;
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.title_confirm_open_invoice_info;
    }

}
