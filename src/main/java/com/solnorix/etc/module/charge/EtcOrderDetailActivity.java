/*
 * Shows one ETC recharge order passed in the launching intent as a ChargeRecord under
 * "order_info", loads its server-side OrderDetail by order number, and lets the user act on it.
 * setupView binds the views and listeners, then calls loadOrderDetail, whose success callback
 * fills the screen and sets the mode field. The single action button (tvGo) reads mode to start
 * payment, reload the detail, or save order info and open order creation. The feedback button
 * reveals an overlay whose submit posts a JSON attribute list built from the loaded orderDetail.
 * orderDetail stays null until the first successful load, so the mode-3 action and the feedback
 * content both depend on that load having finished.
 */
package com.solnorix.etc.module.charge;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnorix.analytics.Analytics;
import com.solnorix.common.toast.ToastManager;
import com.solnorix.etc.constanct.DateFormats;
import com.solnorix.etc.http.task.BaseHttpTask;
import com.solnorix.etc.http.task.OrderDetailTask;
import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.model.BindCardStore;
import com.solnorix.etc.model.entities.BindCardInfo;
import com.solnorix.etc.model.entities.ChargeRecord;
import com.solnorix.etc.model.entities.EtcOrderInfo;
import com.solnorix.etc.model.entities.OrderDetail;
import com.solnorix.etc.module.common.BaseActivity;
import com.solnorix.etc.plugins.EtcPublicFun;
import com.solnorix.etc.utils.CommonUtils;
import com.solnorix.etc.utils.EtcHelper;
import com.solnorix.etc.utils.ReportErrorEnum;
import com.solnorix.phantom.plugin.etc.R;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class EtcOrderDetailActivity extends BaseActivity {
    /**
     * Analytics group shared by all four tracking events below.
     */
    private static final String TRACK_GROUP = "etc_data";
    private static final String TRACK_EVENT_REFRESH = "label_rc_order_detail_click_refresh";
    private static final String TRACK_EVENT_RE_WRITE = "label_rc_order_detail_click_again";
    private static final String TRACK_EVENT_FEED_PAY = "label_rc_order_detail_click_new_feedback";
    private static final String TRACK_EVENT_FEED_FAIL = "label_rc_order_detail_click_fail_feedback";

    private TextView tvAmount;
    private TextView tvStatus;
    private TextView tvStatusTip;
    private TextView tvOrderId;
    private TextView tvPlate;
    private TextView tvEtcCardNo;
    private TextView tvPayTime;
    private LinearLayout llPayTime;
    private TextView tvWriteCardTime;
    private LinearLayout llWriteCardTime;
    private TextView tvRefundTime;
    private LinearLayout llRefundTime;
    private EditText etFeedContent;
    private TextView tvInputNum;
    private FrameLayout flDialog;
    /**
     * Read from the intent in setupView; when null, no detail is loaded and the action button does
     * nothing.
     */
    private ChargeRecord chargeRecord;
    private LinearLayout llContent;
    private TextView tvFeed;

    private TextView tvGo;
    private LinearLayout llServiceFee;
    private TextView tvServiceFee;

    /**
     * Set only inside loadOrderDetail's success callback, and only for a non-null result; read by
     * the mode-3 action and by submitFeedback.
     */
    private OrderDetail orderDetail;
    /**
     * Starts at 3 and is recomputed on every successful load; the feedback button only tells 2
     * apart from any other value.
     */
    private int mode = 3;//1：支付成功，写卡中、2：下单成功，再次刷新 3：订单失败，继续充值

    @Override
    protected int getTitleResourceId() {
        return R.string.order_detail;
    }

    @Override
    public String getPageAlias() {
        return "pv_etc_order_detail";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void registerListeners() {
        super.registerListeners();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 获得布局文件ID
     */
    @Override
    protected int getContentViewLayout() {
        return R.layout.etc_activity_order_detail;
    }

    /**
     * 初始化View
     */
    @Override
    protected void setupView() {
        super.setupView();

        // A missing extra or a different type yields null here (or a cast failure for a
        // non-ChargeRecord), which the later null checks handle.
        chargeRecord = (ChargeRecord) getIntent().getSerializableExtra("order_info");
        tvAmount = findViewById(R.id.tv_amount);
        tvStatus = findViewById(R.id.tv_status);
        tvStatusTip = findViewById(R.id.tv_status_tip);
        tvOrderId = findViewById(R.id.tv_order_id);
        tvPlate = findViewById(R.id.tv_plate);
        tvEtcCardNo = findViewById(R.id.tv_etc_card_no);
        tvPayTime = findViewById(R.id.tv_pay_time);
        llPayTime = findViewById(R.id.ll_pay_time);
        tvWriteCardTime = findViewById(R.id.tv_write_card_time);
        llWriteCardTime = findViewById(R.id.ll_write_card_time);
        tvRefundTime = findViewById(R.id.tv_refund_time);
        tvServiceFee = findViewById(R.id.tv_service_fee);
        llServiceFee = findViewById(R.id.ll_service_fee);
        llRefundTime = findViewById(R.id.ll_tv_refund_time);
        etFeedContent = findViewById(R.id.et_feed_context);
        tvInputNum = findViewById(R.id.tv_input_num);
        tvFeed = findViewById(R.id.tv_feed);
        llContent = findViewById(R.id.ll_content);
        tvGo = findViewById(R.id.tv_go);
        flDialog = findViewById(R.id.fl_dialog);
        // Live character counter for the feedback box.
        etFeedContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the field rather than s; both hold the same text. Example: typing "abc"
                // gives len 3, so "3" is put into feed_text_limit, which is parsed as HTML so the
                // resource can carry markup.
                String text = etFeedContent.getText().toString();
                int len = 0;
                if (!TextUtils.isEmpty(text)) {
                    len = text.length();
                }
                String displayText = mActivity.getString(R.string.feed_text_limit, String.valueOf(len));
                tvInputNum.setText(Html.fromHtml(displayText));
            }
        });
        tvGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every mode needs the intent's record, so without it the click is ignored.
                if (null == chargeRecord) {
                    return;
                }
                // Mode 1 pays with the order number, amount, payMethod and thirdOrders from the
                // intent's record, not from the loaded orderDetail.
                if (mode == 1) {
                    //走支付充值
                    EtcHelper.startOrderPayment(getBaseContext(), chargeRecord.getOrderNo(), chargeRecord
                            .getAmount(), chargeRecord.payMethod, chargeRecord.thirdOrders);
                } else if (mode == 2) {
                    // Mode 2 reloads the same order; the success callback recomputes mode and the
                    // button text.
                    loadOrderDetail(chargeRecord.orderNo);
                    Analytics.getInstance().trackEvent(TRACK_GROUP, TRACK_EVENT_REFRESH);
                } else if (mode == 3) {
                    // Mode 3 needs the loaded detail for its card number, so a click before the
                    // first successful load does nothing.
                    if (null != orderDetail) {
                        //新下单
                        saveOrderInfo(chargeRecord.amount, orderDetail.cardNo);
                        EtcHelper.startCreateOrder(mActivity);
                        Analytics.getInstance().trackEvent(TRACK_GROUP, TRACK_EVENT_RE_WRITE);
                    }
                }
            }
        });

        tvFeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the feedback overlay; the event logged depends on whether the order is in
                // the refresh state.
                flDialog.setVisibility(View.VISIBLE);
                if (mode == 2) {
                    Analytics.getInstance().trackEvent(TRACK_GROUP, TRACK_EVENT_FEED_PAY);
                } else {
                    Analytics.getInstance().trackEvent(TRACK_GROUP, TRACK_EVENT_FEED_FAIL);
                }
            }
        });

        findViewById(com.lorvonix.lib.advert.view.R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the overlay without clearing the typed text.
                flDialog.setVisibility(View.GONE);
            }
        });
        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The overlay closes only when submitFeedback returns true, which happens as soon
                // as the request is sent, not when it succeeds.
                if (submitFeedback()) {
                    flDialog.setVisibility(View.GONE);
                }
            }
        });
        // Initial load of the screen's data; nothing in the content area is filled until it
        // succeeds.
        if (null != chargeRecord) {
            loadOrderDetail(chargeRecord.orderNo);
        }
    }

    /**
     * Builds the order info for a new order: amount as given, plus the owner and plate of the
     * bound card whose cardNo equals the given one. The first match wins; with no match or no
     * bound cards it falls back to the current card.
     */
    private void saveOrderInfo(String amount, String cardNo) {
        //保存订单
        EtcOrderInfo orderInfo = new EtcOrderInfo();
        orderInfo.amount = amount;
        BindCardInfo cardInfo = BindCardStore.getCurrentCard();
        List<BindCardInfo> list = BindCardStore.getBindCards();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                BindCardInfo info = list.get(i);
                if (info.cardNo.equals(cardNo)) {
                    cardInfo = info;
                    break;
                }
            }
        }
        orderInfo.cardNo = cardInfo.cardNo;
        orderInfo.cardOwner = cardInfo.cardUserName;
        orderInfo.plateNumber = cardInfo.plateNumber;
        BindCardStore.saveOrderInfo(orderInfo);
    }

    /**
     * Requests the detail with orderNo as the only parameter; all screen updates happen in
     * onSucceed, and onError only delegates to the base task.
     */
    private void loadOrderDetail(String orderNo) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("orderNo", orderNo);
        OrderDetailTask httpTask = new OrderDetailTask(mActivity) {
            @Override
            protected void onSucceed(OrderDetail orderDetail) {
                super.onSucceed(orderDetail);
                // A null result leaves the screen untouched; llContent is made visible only here.
                if (orderDetail != null && null != llContent) {
                    showOrderDetail(orderDetail);
                    llContent.setVisibility(View.VISIBLE);
                    // Defaults applied before the status branches: mode 3, tip and feedback
                    // hidden, status colour color_AC7, button text recharge_again. Statuses 3, 4,
                    // 6, 7 and unknown ones keep these, apart from any colour their branch sets.
                    mode = 3;
                    tvStatusTip.setVisibility(View.GONE);
                    EtcOrderDetailActivity.this.orderDetail = orderDetail;
                    tvFeed.setVisibility(View.GONE);
                    tvStatus.setTextColor(mActivity.getResources().getColor(R.color.color_AC7));
                    tvGo.setText(mActivity.getString(R.string.recharge_again));
                    // The amount comes from the intent's record, not from orderDetail; a
                    // non-numeric value throws NumberFormatException, leaving the amount text
                    // unchanged.
                    String amount = chargeRecord.getAmount();
                    if (!TextUtils.isEmpty(amount)) {
                        try {
                            String displayAmount = EtcHelper.divideFormat2(amount, 1L);
                            tvAmount.setText(mActivity.getString(R.string.money, displayAmount));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    // Order status "0" is split by payStatus: "0" or "3" gives mode 3 with the
                    // feedback button, "1" gives mode 2 (refresh), "2" gives mode 1. Any other
                    // payStatus keeps the defaults and leaves tvStatus text as it was.
                    if ("0".equals(orderDetail.orderStatus)) {
                        if ("0".equals(orderDetail.payStatus) || "3".equals(orderDetail.payStatus)) {
                            tvStatus.setText(mActivity.getString(R.string.text_title_pay_failed));
                            tvStatusTip.setText(mActivity.getString(R.string.order_paying_fail_tip));
                            tvStatusTip.setVisibility(View.VISIBLE);
                            tvGo.setText(mActivity.getString(R.string.re_write_card));
                            tvFeed.setVisibility(View.VISIBLE);
                            mode = 3;
                        } else if ("1".equals(orderDetail.payStatus)) {
                            tvStatus.setText(mActivity.getString(R.string.text_title_pay_failed));
                            tvStatusTip.setText(mActivity.getString(R.string.order_paying_tip));
                            tvStatusTip.setVisibility(View.VISIBLE);
                            tvGo.setText(mActivity.getString(R.string.refresh_order));
                            tvFeed.setVisibility(View.VISIBLE);
                            mode = 2;
                        } else if ("2".equals(orderDetail.payStatus)) {
                            tvStatus.setText(mActivity.getString(R.string.has_payed));
                            tvStatusTip.setVisibility(View.GONE);
                            tvGo.setText(mActivity.getString(R.string.write_card));
                            tvFeed.setVisibility(View.GONE);
                            mode = 1;
                        }
                    } else if ("1".equals(orderDetail.orderStatus)) {
                        // Statuses "1", "2" and "5" all switch the button to mode 1.
                        mode = 1;
                        tvStatus.setText(ChargeRecord.OrderState
                                .getTextByValue(orderDetail.orderStatus));
                        tvGo.setText(mActivity.getString(R.string.write_card));
                    } else if ("2".equals(orderDetail.orderStatus)) {
                        mode = 1;
                        // Status "2" also overrides the default status colour.
                        tvStatus.setTextColor(mActivity.getResources().getColor(R.color.color_AC4));
                        tvStatus.setText(ChargeRecord.OrderState
                                .getTextByValue(orderDetail.orderStatus));
                        tvGo.setText(mActivity.getString(R.string.write_card));
                    } else if ("3".equals(orderDetail.orderStatus)) {
                        tvStatus.setText(ChargeRecord.OrderState
                                .getTextByValue(orderDetail.orderStatus));
                    } else if ("4".equals(orderDetail.orderStatus)) {
                        tvStatus.setText(ChargeRecord.OrderState
                                .getTextByValue(orderDetail.orderStatus));
                    } else if ("5".equals(orderDetail.orderStatus)) {
                        // Status "5" adds the write-fail tip and the feedback button on top of
                        // mode 1.
                        mode = 1;
                        tvStatusTip.setText(mActivity.getString(R.string.order_write_fail_tip));
                        tvStatusTip.setVisibility(View.VISIBLE);
                        tvGo.setText(mActivity.getString(R.string.rewrite));
                        tvStatus.setText(ChargeRecord.OrderState
                                .getTextByValue(orderDetail.orderStatus));
                        tvFeed.setVisibility(View.VISIBLE);
                    } else if ("6".equals(orderDetail.orderStatus)) {
                        // Status "6" overrides the default status colour.
                        tvStatus.setTextColor(mActivity.getResources().getColor(R.color.color_AC1));
                        tvStatus.setText(ChargeRecord.OrderState
                                .getTextByValue(orderDetail.orderStatus));
                    } else if ("7".equals(orderDetail.orderStatus)) {
                        tvStatus.setText(ChargeRecord.OrderState
                                .getTextByValue(orderDetail.orderStatus));
                    } else {
                        // Unlisted statuses still get text from the same OrderState lookup.
                        tvStatus.setText(ChargeRecord.OrderState
                                .getTextByValue(orderDetail.orderStatus));
                    }
                    tvOrderId.setText(orderDetail.orderNo);
                    tvPlate.setText(orderDetail.vanNumber);
                    // The card number is shown masked by CommonUtils.maskIdCard, not raw.
                    tvEtcCardNo.setText(CommonUtils.maskIdCard(orderDetail.cardNo));

                    // -1 is the fallback: a null or non-numeric payTime throws and keeps it, so
                    // the row is hidden; zero or negative values are hidden too. Positive values
                    // are read as milliseconds by Date(long).
                    long payTimeLong = -1;
                    try {
                        payTimeLong = Long.parseLong(orderDetail.payTime);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (payTimeLong > 0) {
                        llPayTime.setVisibility(View.VISIBLE);
                        tvPayTime.setText(DateFormats.minuteFormat.get().format(new Date(payTimeLong)));
                    } else {
                        llPayTime.setVisibility(View.GONE);
                    }
                    // Same parse-or-hide rule as payTime, applied to applyTime for the write-card
                    // row.
                    long applyTimeLong = -1;
                    try {
                        applyTimeLong = Long.parseLong(orderDetail.applyTime);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (applyTimeLong > 0) {
                        llWriteCardTime.setVisibility(View.VISIBLE);
                        tvWriteCardTime.setText(DateFormats.minuteFormat.get().format(new Date(applyTimeLong)));
                    } else {
                        llWriteCardTime.setVisibility(View.GONE);
                    }
                    // The refund row is only considered for statuses "6" and "7", using the same
                    // parse-or-hide rule; all other statuses hide it.
                    if ("6".equals(orderDetail.orderStatus) || "7".equals(orderDetail.orderStatus)) {
                        long refundTimeLong = -1;
                        try {
                            refundTimeLong = Long.parseLong(orderDetail.refundTime);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (refundTimeLong > 0) {
                            llRefundTime.setVisibility(View.VISIBLE);
                            tvRefundTime.setText(DateFormats.minuteFormat.get().format(new Date
                                    (refundTimeLong)));
                        } else {
                            llRefundTime.setVisibility(View.GONE);
                        }
                    } else {
                        llRefundTime.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            protected void onError() {
                super.onError();
            }
        };
        httpTask.execute(new RequestParams(paramsMap));
    }

    /**
     * Shows the service-fee row only when depositOrderFee exists and its status is non-empty and
     * neither "0" nor "2". This method never hides the row, so once shown it stays visible after
     * later reloads.
     */
    private void showOrderDetail(OrderDetail orderDetail) {
        if (orderDetail != null) {
            if (null != orderDetail.depositOrderFee) {
                if (!TextUtils.isEmpty(orderDetail.depositOrderFee.status) && !"0".equals
                        (orderDetail.depositOrderFee.status) && !"2".equals(orderDetail
                        .depositOrderFee.status)) {
                    llServiceFee.setVisibility(View.VISIBLE);
                    tvServiceFee.setText(getString(R.string.money, EtcHelper.divideFormat2(orderDetail
                            .depositOrderFee.feeAmount, 1L)));
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns false with a toast when the text is empty; otherwise it sends the request and
     * returns true at once. When etFeedContent is null, the empty-text check is skipped.
     */
    public boolean submitFeedback() {
        Map<String, Object> params = new HashMap<>();
        if (null != etFeedContent && TextUtils.isEmpty(etFeedContent.getText().toString())) {
            ToastManager.getInstance().show(R.string.please_fill_problem);
            return false;
        }
        params.put("formId", ReportErrorEnum.ERR_ORDER.serverParam);
        params.put("feedbackChannel", 2);
        params.put("versionNum", "3.6.4");
        // Content is an array of {"attr","value"} objects, e.g.
        // [{"attr":"motor_number","value":plate},{"attr":"order_id","value":orderNo},...], filled
        // only when the detail has loaded.
        JSONArray contentJson = new JSONArray();
        if (orderDetail != null) {
            try {
                contentJson.put(buildJsonParam("motor_number", orderDetail.vanNumber));
                contentJson.put(buildJsonParam("order_id", orderDetail.orderNo));
                // errorDesc is always sent with an empty value.
                contentJson.put(buildJsonParam("errorDesc", ""));
                if (null != etFeedContent) {
                    String text = etFeedContent.getText().toString();
                    // problem_desc is added only for non-empty text; the earlier check already
                    // rejects empty text when the field exists.
                    if (!TextUtils.isEmpty(text)) {
                        contentJson.put(buildJsonParam("problem_desc", text));
                    }
                }
                // Wrapped separately so that a failure reading the session skips only the phone
                // entry, not the model entry after it.
                try {
                    contentJson.put(buildJsonParam("phone", EtcPublicFun.getInstance().getSession
                            ().user.bindMobile));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                contentJson.put(buildJsonParam("model", android.os.Build.MODEL));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Without a loaded orderDetail this sends "[]" as the content.
        params.put("contentStr", contentJson.toString());
        // Success shows a toast; failures go only to the base task's handling.
        BaseHttpTask<Void> submitTask = new BaseHttpTask<Void>(mActivity) {
            @Override
            protected void onSucceed(Void result) {
                super.onSucceed(result);
                ToastManager.getInstance().show(R.string.submit_success_tip);
            }

            @Override
            protected void onError() {
                super.onError();
            }
        };
        submitTask.execute(new RequestParams(params));
        return true;
    }

    /**
     * Wraps one attribute as {"attr": attr, "value": value}. With org.json, putting a null value
     * removes the key, so a null value yields an object with only "attr".
     */
    private JSONObject buildJsonParam(String attr, String value) {
        JSONObject json = new JSONObject();
        try {
            json.put("attr", attr);
            json.put("value", value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }
}
