/*
 * Runs one ETC card recharge from checking the stored order to starting payment; it returns no
 * receipt itself. setupView validates the shared order info in BindCardStore, then chains
 * asynchronous tasks: preCheck, an optional device query, an image check for Guangdong cards, and
 * protocol loading, which fills the agreement view. Agreement event 100 runs checkOrderAmount.
 * That step reuses a known order, creates a new one, or asks the server for a pending one, and
 * then hands off to guideLoanThenPay. guideLoanThenPay opens either the loan guide screen or
 * wallet payment through launchCouponPay. BindCardStore.getOrderInfo() is mutable state shared
 * along the whole path (orderId, sourceId, amount, businessCode, lsLoanJump), and the tradeOrder
 * and sourceId fields carry values between steps. Every finish() in the class goes through
 * finishWithHide.
 */
package com.solnorix.etc.module.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.storage.cache.CacheStore;
import com.solnorix.analytics.Analytics;
import com.solnorix.etc.config.ConfigManager;
import com.solnorix.etc.http.task.CheckOrderTask;
import com.solnorix.etc.http.task.DepositPreCheckTask;
import com.solnorix.etc.http.task.ErrorCode;
import com.solnorix.etc.http.task.GdImageIsFullTask;
import com.solnorix.etc.http.task.GetUserCouponTask;
import com.solnorix.etc.http.task.GuidePageTask;
import com.solnorix.etc.http.task.PayFirstCheckDepositTask;
import com.solnorix.etc.http.task.QueryProtocolTask;
import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.http.task.TaskResult;
import com.solnorix.etc.model.BindCardStore;
import com.solnorix.etc.model.DeviceInfoRepository;
import com.solnorix.etc.model.ResultCallback;
import com.solnorix.etc.model.entities.CheckOrder;
import com.solnorix.etc.model.entities.DepositPreCheckInfo;
import com.solnorix.etc.channel.bean.DeviceInfo;
import com.solnorix.etc.model.entities.EtcCoupon;
import com.solnorix.etc.model.entities.GdPicInfo;
import com.solnorix.etc.model.entities.GuideResVO;
import com.solnorix.etc.model.entities.LoanCouponInfo;
import com.solnorix.etc.model.entities.ProtocolInfo;
import com.solnorix.etc.model.entities.TradeOrder;
import com.solnorix.etc.plugins.EtcPublicFun;
import com.solnorix.etc.plugins.LocationInfo;
import com.solnorix.etc.track.TrackerDataReport;
import com.solnorix.etc.utils.EtcHelper;
import com.solnorix.etc.utils.ErrorReporter;
import com.solnorix.etc.utils.HostAppChecker;
import com.solnorix.etc.utils.LoginUtils;
import com.solnorix.etc.utils.WalletPayHelper;
import com.solnorix.etc.card.CardHandleClient;
import com.solnorix.etc.card.TerminalIdHelper;
import com.solnorix.etc.widget.SignAgreementView;
import com.solnorix.etc.widget.UIMessageCenter;
import com.solnorix.etc.widget.YueLoadPicView;
import com.solnorix.json.GsonHelper;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.wlresources.widget.dialog.HcbDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 该界面只处理etc创建订单以及支付界面跳转，并不返回回执结果
 * 以设备处理结果（充值回执）界面来决定是否显示，
 */
public class EtcCreateOrderActivity extends BaseActivity {

    /**
     * Dismissed and cleared in onDestroy when it is set.
     */
    private Dialog dialog;
    /**
     * Order being paid. It is set from a type "1" old order in preCheck, from the createTradeOrder
     * response, by payWithCheckOrder, or for already-paid orders in handleCheckOrder.
     * goToOrderResult, buildResultIntent and the guide callback read it.
     */
    private TradeOrder tradeOrder;
    /**
     * Copied from the stored order info by checkOrderAmount only after the amount passes
     * validation. It is sent as amount in checkOrder and as price in createTradeOrder.
     */
    private String amount;
    /**
     * Payment source. It is filled from stored order info on repay, from the CheckOrder response,
     * or from the created TradeOrder. payWithCheckOrder refuses to pay while it is empty.
     */
    private String sourceId = "";
    /**
     * Sent as bizType when a non-loan-jump order is created. It is replaced from the intent only
     * when readCharge is true. onActivityResult checks it for "01" or "02" before reporting the
     * loan campaign events.
     */
    private String bizType = "00";
    /**
     * Read from the loan_quick_pay extra when agreement event 100 arrives. When true,
     * guideLoanThenPay skips the loan guide query and goes straight to wallet payment.
     */
    private boolean loanQuickPay = false;
    /**
     * Formatted price of the first coupon returned by preCheck, passed to the agreement view. It
     * stays "0" when preCheck returns no coupon list or an empty one.
     */
    private String couponAmount = "0";
    /**
     * Last preCheck result. The pay-tip OK button reads its old-order type and order, and
     * loadProtocol passes it to the agreement view. It is cleared when preCheck fails.
     */
    private DepositPreCheckInfo preCheckInfo;

    /**
     * Overlay that showPayTip shows when preCheck reports an old order of type "1" to "4"; its two
     * buttons choose between paying that order and closing.
     */
    private LinearLayout payTipLayout;
    private TextView payTipContent;
    private LinearLayout payTipPlateAmountLayout;
    private TextView payTipPlate;
    private TextView payTipAmount;
    private TextView payTipCancel;
    private TextView payTipOk;

    /**
     * Prompt shown for Guangdong cards whose images are reported as not full; its buttons either
     * open the upload screen or resume the setup chain.
     */
    private YueLoadPicView yueLoadPicView;
    /**
     * Agreement panel whose events drive the flow: 100 starts order checking, 101 reruns preCheck,
     * 102 closes. When the layout lacks it, loadProtocol closes the screen instead.
     */
    private SignAgreementView signAgreementView;
    /**
     * Hidden by finishWithHide just before finish().
     */
    private View rootView;

    @Override
    protected int getContentViewLayout() {
        return R.layout.etc_create_order_activity;
    }

    @Override
    public String getPageAlias() {
        return "pv_create_order";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openViewTrack();
    }

    @Override
    protected int getTitleResourceId() {
        return 0;
    }

    @Override
    protected void init() {
        super.init();
    }

    @Override
    protected void setupView() {
        // The first findViewById only checks that a title bar exists; getTitleResourceId returns 0
        // for this screen as well.
        if (findViewById(R.id.title_bar) != null) {
            findViewById(R.id.title_bar).setVisibility(View.GONE);
        }

        payTipLayout = (LinearLayout) findViewById(R.id.ll_order_pay_tip);
        payTipContent = (TextView) findViewById(R.id.tv_pay_tip_content);
        payTipPlateAmountLayout = (LinearLayout) findViewById(R.id.ll_pay_tip_plate_amount);
        payTipPlate = (TextView) findViewById(R.id.tv_pay_tip_plate);
        payTipAmount = (TextView) findViewById(R.id.tv_pay_tip_amount);
        payTipCancel = (TextView) findViewById(R.id.tv_pay_tip_cancel);
        payTipOk = (TextView) findViewById(R.id.tv_pay_tip_ok);
        // Cancel on the pay tip closes the screen without paying the old order.
        payTipCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payTipLayout.setVisibility(View.GONE);
                finishWithHide();
            }
        });

        // OK on the pay tip. Only type "1" leads to payment; for types "2" to "4" showPayTip
        // labels this button as a plain acknowledgement, and it just closes.
        payTipOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payTipLayout.setVisibility(View.GONE);

                if (preCheckInfo != null && "1".equals(preCheckInfo.qlOldorderType)) {
                    // A type "1" tip without its order cannot be paid, so the screen closes with
                    // the same toast as missing order info.
                    if (preCheckInfo.qlOldorder == null) {
                        showToast(R.string.order_info_null);
                        finishWithHide();
                        return;
                    }

                    // Before paying, the stored order info is pointed at the old order, so its id,
                    // source and amount replace what was entered for this recharge.
                    BindCardStore.getOrderInfo().sourceId = preCheckInfo.qlOldorder.sourceId;//设置支付来源
                    BindCardStore.getOrderInfo().orderId = preCheckInfo.qlOldorder.orderNo;
                    BindCardStore.getOrderInfo().amount = preCheckInfo.qlOldorder.amount;

                    // Pays the old order directly. Order creation and the loan guide are skipped;
                    // only the coupon lookup in launchCouponPay still runs.
                    launchCouponPay(mActivity, preCheckInfo.qlOldorder.getOrderNo(),
                            preCheckInfo.qlOldorder.amount, preCheckInfo.qlOldorder.sourceId);

                } else {
                    finishWithHide();
                }
            }
        });

        rootView = findViewById(R.id.fl_root);

        // Both panels are optional in the layout and are bound before validation, because their
        // callbacks drive the later steps.
        this.signAgreementView = (SignAgreementView) findViewById(R.id.sign_new_view);
        if (signAgreementView != null) {
            bindSignAgreementView();
        }

        this.yueLoadPicView = (YueLoadPicView) findViewById(R.id.yue_load_pic_view);
        if (yueLoadPicView != null) {
            bindYueLoadPicView();
        }

        // Validation order matters: the later checks read cardNo, so the null check on order info
        // comes first. Each failure shows a toast and closes before any request is sent.
        if (BindCardStore.getOrderInfo() == null) {
            showToast(R.string.order_info_null);
            finishWithHide();
            return;
        }

        if (TextUtils.isEmpty(BindCardStore.getOrderInfo().cardNo)) {
            showToast(R.string.etc_card_no_null);
            finishWithHide();
            return;
        }

        // Debit cards cannot be recharged here, whatever the amount.
        if (CardHandleClient.isDebitCard(BindCardStore.getOrderInfo().cardNo)) {
            showToast(R.string.debit_can_not_recharge);
            finishWithHide();
            return;
        }

        // For the logistics host, cards starting with the LIAO_NING net number are rejected while
        // the config etc_ymm_support_channel_2101 is "false". That is also its default, so a
        // missing key rejects; any other value lets the card through.
        if (HostAppChecker.isLogisticsHost() //若不支持2101，需要判断etc号码前四位
                && BindCardStore.getOrderInfo().cardNo.startsWith(CardHandleClient.EtcChannel.LIAO_NING.getNetNo())
                && "false".equals(ConfigManager.getConfig("etc_ymm_support_channel_2101", "false"))) {
            showToast(R.string.on_support_2101_channel);
            finishWithHide();
            return;
        }

        // Starts the chain preCheck, checkDeviceInfo, checkGdPicInfo, loadProtocol. Each step runs
        // from the previous task's callback, not in sequence here.
        preCheck();
    }

    /**
     * Each agreement event must pass the login check first; when checkLoginWithRedirect returns
     * false the event is dropped, and the card-tab route is the target given to it.
     */
    private void bindSignAgreementView() {
        signAgreementView.setIEventListener(new SignAgreementView.IEventListener() {
            @Override
            public void callEvent(int eventCode) {
                if (!LoginUtils.checkLoginWithRedirect("wlqq://activity/etc_service?_module_=etc&tab=card")) {
                    return;
                }

                switch (eventCode) {
                    case 101:
                        preCheck();
                        break;
                    case 100:
                        // Intent extras are read only here, so loanQuickPay and bizType keep their
                        // defaults until event 100 arrives.
                        loanQuickPay = getIntent().getBooleanExtra("loan_quick_pay", false);
                        if (getIntent().getBooleanExtra("readCharge", false)) {
                            // A readCharge launch may carry its own bizType; a missing or empty
                            // extra falls back to "00".
                            bizType = getIntent().getStringExtra("bizType");

                            if (TextUtils.isEmpty(bizType)) {
                                bizType = "00";
                            }
                        }

                        checkOrderAmount();
                        break;
                    case 102:
                        finishWithHide();
                        break;
                }
            }
        });
    }

    /**
     * The known button closes this screen and opens the upload screen with the prompt's pic info.
     * The back button closes when the upload is forced; otherwise it resumes the chain at
     * loadProtocol, where checkGdPicInfo paused.
     */
    private void bindYueLoadPicView() {
        if (yueLoadPicView == null) {
            return;
        }

        yueLoadPicView.setCallListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!LoginUtils.checkLoginWithRedirect("wlqq://activity/etc_service?_module_=etc&tab=card")) {
                    return;
                }

                switch (v.getId()) {
                    case R.id.btn_yue_load://知道啦点击
                        finishWithHide();
                        // finishWithHide runs before startActivity; finish() only schedules the
                        // end of this activity, so the upload screen still starts.
                        Intent intent = new Intent(mActivity, EtcYueLoadPicActivity.class);
                        intent.putExtra("pic_info", yueLoadPicView.getPicInfo());
                        startActivity(intent);
                        break;
                    case R.id.btn_yue_cancel://返回点击
                        if (yueLoadPicView.forceLoadPic()) {
                            finishWithHide();
                        } else {
                            loadProtocol();
                        }
                        break;
                }
            }
        });
    }

    private void preCheck() {
        // cardNo and money come from the stored order info; if that is null, the request goes out
        // with an empty map.
        HashMap<String, Object> map = new HashMap<>();
        if (BindCardStore.getOrderInfo() != null) {
            map.put("cardNo", BindCardStore.getOrderInfo().cardNo);
            map.put("money", BindCardStore.getOrderInfo().amount);
        }

        new DepositPreCheckTask(mActivity) {
            @Override
            protected void onSucceed(Object data) {
                // Delegates to handlePreCheck, which calls the task's base onSucceed itself before
                // handling the result.
                handlePreCheck((DepositPreCheckInfo) data);
            }

            protected void handlePreCheck(DepositPreCheckInfo info) {
                super.onSucceed(info);
                if (info != null) {
                    preCheckInfo = info;

                    // Only the first coupon's price counts toward couponAmount; divideFormat2 with
                    // divisor 1L produces the formatted text.
                    if (info.couponLst != null && info.couponLst.size() > 0) {
                        couponAmount = EtcHelper.divideFormat2(info.couponLst.get(0).price, 1L);
                    }

                    // Branch order: a closed deposit ("false") wins over any old order. Old-order
                    // types "1" to "4" show the pay tip. Any other type, including null, continues
                    // to the device check.
                    if ("false".equals(info.canDeposit)) {
                        showCloseRechargeDialog(info.reason);
                    } else if ("1".equals(info.qlOldorderType)
                            || "2".equals(info.qlOldorderType)
                            || "3".equals(info.qlOldorderType)
                            || "4".equals(info.qlOldorderType)) {

                        if ("1".equals(info.qlOldorderType)
                                && info.qlOldorder != null) {
                            // Only type "1" with an order keeps it as tradeOrder. Its trade number
                            // is copied into the order number, as createTradeOrder also does,
                            // because the later steps read getOrderNo.
                            tradeOrder = info.qlOldorder;
                            tradeOrder.setOrderNo(tradeOrder.getTradeNo());
                        }

                        showPayTip(info);
                    } else {
                        checkDeviceInfo();//校验qlOldorderType不为null的场景操作需要考虑到
                    }
                } else {
                    // A null result is treated like "no old order" and continues the chain.
                    checkDeviceInfo();
                }
            }

            @Override
            protected void onError() {
                // A failed precheck clears preCheckInfo and closes; isShowToast returns true, so
                // the task base class is told to show its error toast.
                super.onError();
                preCheckInfo = null;
                finishWithHide();
            }

            @Override
            protected boolean isShowToast() {
                return true;
            }
        }.execute(new RequestParams(map));
    }

    /**
     * Outside touches do not cancel the dialog. Both buttons close this screen; the positive one
     * first opens the default fill-info page. The dialog here is a local variable, separate from
     * the dialog field.
     */
    private void showCloseRechargeDialog(String msg) {
        HcbDialog dialog = new HcbDialog();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle(R.string.etc_close_recharge_notice)
                .setMessage(msg)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishWithHide();
                    }
                })
                .setPositiveButton(R.string.etc_go_open_debit_card, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        H5EntryHelper.openDefaultFillInfo();
                        finishWithHide();
                    }
                })
                .show(mActivity);
    }

    /**
     * Type "1" shows the plate, the amount due, a cancel button and a go-pay label. Types "2" to
     * "4" hide the plate/amount row and cancel, leaving one button that only closes.
     */
    private void showPayTip(DepositPreCheckInfo info) {
        payTipLayout.setVisibility(View.VISIBLE);
        payTipContent.setText(info.qlOldorderMessage);

        if ("1".equals(info.qlOldorderType)) {
            if (BindCardStore.getOrderInfo() != null) {
                // Plate and amount are filled only when their sources exist, but the row is shown
                // either way.
                payTipPlate.setText(getResources().getString(R.string.order_charge_to, BindCardStore.getOrderInfo().plateNumber));
            }

            if (info.qlOldorder != null) {
                // The order_wait_pay string is parsed as HTML after the amount is substituted, so
                // the resource can carry markup.
                payTipAmount.setText(Html.fromHtml(getResources().getString(R.string.order_wait_pay, info.qlOldorder.amount)));
            }

            payTipPlateAmountLayout.setVisibility(View.VISIBLE);
            payTipCancel.setVisibility(View.VISIBLE);
            payTipOk.setText(getResources().getString(R.string.go_pay));//确认按钮：去支付
        } else if ("2".equals(info.qlOldorderType)
                || "3".equals(info.qlOldorderType)
                || "4".equals(info.qlOldorderType)) {
            payTipPlateAmountLayout.setVisibility(View.GONE);
            payTipCancel.setVisibility(View.GONE);
            payTipOk.setText(getResources().getString(R.string.know));//确认按钮：知道了
        }
    }

    private void checkDeviceInfo() {
        // When DeviceInfoRepository reports no query is needed, the device step is skipped
        // entirely.
        if (!DeviceInfoRepository.needQueryDevice()) {
            checkGdPicInfo();
            return;
        }

        DeviceInfoRepository.getInstance(DeviceInfoRepository.class).queryDeviceInfo(mActivity, true,
                new ResultCallback<DeviceInfo>() {
                    @Override
                    public void onSuccess(DeviceInfo deviceInfo) {
                        // A null device only shows a toast; the chain does not continue from here
                        // and the screen is not closed.
                        if (deviceInfo == null) {
                            showToast(R.string.query_device_info_fail);
                        } else {
                            CardHandleClient.logoffAndRelease();//校验完成后注销设备
                            checkGdPicInfo();
                        }
                    }

                    @Override
                    public void onFailure(ErrorCode errorCode) {
                        // A failed query both shows a toast and closes the screen.
                        showToast(R.string.query_device_info_fail);
                        finishWithHide();
                    }
                });
    }

    private void checkGdPicInfo() {
        String etcCardId = "";
        if (BindCardStore.getOrderInfo() != null) {
            etcCardId = BindCardStore.getOrderInfo().cardNo;
        }

        // Only card numbers starting with the GUANG_DONG net number query the image state; all
        // others go directly to loadProtocol.
        if (etcCardId.startsWith(CardHandleClient.EtcChannel.GUANG_DONG.getNetNo())) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("cardNo", etcCardId);

            new GdImageIsFullTask(mActivity) {
                @Override
                protected void onSucceed(GdPicInfo data) {
                    handleGdPicInfo(data);
                }

                protected void handleGdPicInfo(GdPicInfo info) {
                    super.onSucceed(info);
                    // The prompt appears only when isFull is exactly "false" and a card is bound.
                    // Before it is shown, info gets the bound card number. Any other answer, and
                    // any error, goes to loadProtocol; isShowToast returns false here.
                    if (info != null && "false".equals(info.isFull) && BindCardStore.hasBindCard()) {
                        info.cardNo = BindCardStore.getOrderInfo().cardNo;
                        yueLoadPicView.showLoadPicTip(info, BindCardStore.getOrderInfo().plateNumber);
                    } else {
                        loadProtocol();
                    }
                }

                @Override
                protected void onError() {
                    super.onError();
                    loadProtocol();
                }

                @Override
                protected boolean isShowToast() {
                    return false;
                }
            }.execute(new RequestParams(map));
        } else {
            loadProtocol();
        }
    }

    /**
     * Last step of the setup chain: it ends by filling the agreement view, or by closing when the
     * layout has no such view.
     */
    private void loadProtocol() {
        HashMap<String, Object> map = new HashMap<>();
        if (BindCardStore.hasBindCard()) {
            map.put("cardNo", BindCardStore.getOrderInfo().cardNo);
        }

        new QueryProtocolTask(mActivity) {
            @Override
            protected void onSucceed(Object data) {
                handleProtocol((ProtocolInfo) data);
            }

            protected void handleProtocol(ProtocolInfo info) {
                // An empty or missing protocol list is passed as null, the same input as on error;
                // couponAmount and preCheckInfo are passed in every case.
                super.onSucceed(info);if (signAgreementView != null) {
                    if (info != null && info.protocs != null && info.protocs.size() > 0) {
                        signAgreementView.setAgreementInfo(info, couponAmount, preCheckInfo);
                    } else {
                        signAgreementView.setAgreementInfo(null, couponAmount, preCheckInfo);
                    }
                } else {
                    finishWithHide();
                }
            }

            @Override
            protected void onError() {
                super.onError();

                if (signAgreementView != null) {
                    signAgreementView.setAgreementInfo(null, couponAmount, preCheckInfo);
                } else {
                    finishWithHide();
                }
            }

            @Override
            protected boolean isShowToast() {
                return false;
            }
        }.execute(new RequestParams(map));
    }

    private void checkOrderAmount() {
        if (BindCardStore.getOrderInfo() == null) {
            showToast(R.string.order_info_null);
            finishWithHide();
            return;
        }

        try {
            // multiplyToInt scales the amount by 100 to an integer: "0.01" gives 1 and passes, "0"
            // gives 0 and is rejected. An exception, for example from an unparsable amount, gets
            // the same toast and close.
            if (EtcHelper.multiplyToInt(BindCardStore.getOrderInfo().amount, "100") < 1) {
                showToast(R.string.amount_error);
                finishWithHide();
                return;
            }
        } catch (Exception e) {
            showToast(getString(R.string.amount_error));
            finishWithHide();
            return;
        }

        // The amount is copied only after validation, so checkOrder and createTradeOrder never
        // send a rejected value.
        amount = BindCardStore.getOrderInfo().amount;

        // Repay applies only when the intent asks for it and both the amount and a stored order id
        // exist. sourceId is taken from the stored order info.
        if (getIntent().getBooleanExtra("repay", false) && !TextUtils.isEmpty(amount) &&
                !TextUtils.isEmpty(BindCardStore.getOrderInfo().orderId)) {
            sourceId = BindCardStore.getOrderInfo().sourceId;
            // Only the order number is set, because payWithCheckOrder reads nothing else from the
            // CheckOrder.
            CheckOrder checkOrder = new CheckOrder();
            checkOrder.setOrderNo(BindCardStore.getOrderInfo().orderId);

            payWithCheckOrder(checkOrder, amount);
        } else if (BindCardStore.getOrderInfo().lsLoanJump) {//直接创建订单，不做重复跳转校验，若重复，服务返回重复错误码，以便于跳转空白界面--不需要创建订单，会生成脏数据
            createTradeOrder();
        } else {
            // Default path: asks the server whether an order for this card and amount already
            // exists.
            checkOrder();
        }
    }

    /**
     * 校验订单
     */
    private void checkOrder() {
        if (BindCardStore.getOrderInfo() != null) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("cardNo", BindCardStore.getOrderInfo().cardNo);
            map.put("amount", amount);

            new CheckOrderTask(mActivity) {
                @Override
                protected void onSucceed(Object data) {
                    handleCheckOrder((CheckOrder) data);
                }

                // Base onSucceed runs first; a null response closes the screen.
                protected void handleCheckOrder(CheckOrder checkOrder) {
                    super.onSucceed(checkOrder);
                    if (checkOrder == null) {
                        finishWithHide();
                        return;
                    }

                    String outOrderNo = checkOrder.getOrderNo();
                    // Stored before the status branches, so payWithCheckOrder, which reads the
                    // field, uses the server's source.
                    sourceId = checkOrder.getSourceId();

                    if (BindCardStore.getOrderInfo() != null) {
                        BindCardStore.getOrderInfo().businessCode = checkOrder.bizType;//校验订单后记录当前是正常发薪还是提前消费
                    }

                    if (TextUtils.isEmpty(outOrderNo) || checkOrder.getStatus() == CheckOrder.Status.CHARGE_SUCCESS.ordinal()) {
                        createTradeOrder();//订单不存在或者订单已经充值成功，需要重新创建订单
                    } else if (checkOrder.getStatus() == CheckOrder.Status.UN_PAY.ordinal()) {//订单未支付，则跳转支付渠道，传递订单相关信息
                        payWithCheckOrder(checkOrder, amount);
                    } else if (checkOrder.getStatus() == CheckOrder.Status.PAYED.ordinal()
                            || checkOrder.getStatus() == CheckOrder.Status.APPLY_WRITE_CARD.ordinal()) {
                        // Paid or card-write-pending orders skip payment. A TradeOrder carrying
                        // the existing number lets goToOrderResult store it and open the device
                        // screen.
                        tradeOrder = new TradeOrder();
                        tradeOrder.setAmount(amount);
                        tradeOrder.setOrderNo(outOrderNo);

                        goToOrderResult();//已支付跳转设备处理界面(应该不会出现这种现象)
                        finishWithHide();
                    }
                }

                @Override
                protected void onError() {
                    super.onError();
                    finishWithHide();
                }
            }.execute(new RequestParams(map));
        }
    }

    /**
     * 跳转设备处理过程界面
     */
    private void goToOrderResult() {
        // Needs tradeOrder with an order number; without one it only shows a toast, and both
        // callers still close afterwards.
        if (tradeOrder == null || TextUtils.isEmpty(tradeOrder.getOrderNo())) {
            showToast(R.string.order_info_null);
            return;
        }

        Intent intent = buildResultIntent(this);
        startActivity(intent);
        // Runs after the result screen is started, so listeners hear of the status change once the
        // hand-off has begun.
        UIMessageCenter.getInstance().notifyOrderStatusChangeMsg();
    }

    /**
     * rootView is hidden before finish(); it is null only if the layout has no fl_root.
     */
    private void finishWithHide() {
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
        finish();
    }

    private Intent buildResultIntent(Context context) {
        // Passes the choice value 1 and the base class's mIsSupportNFC to EtcHelper.
        Intent intent = EtcHelper.buildObuIntentWithChoice(context, 1, mIsSupportNFC);

        if (BindCardStore.getOrderInfo() != null && tradeOrder != null) {
            // Side effect: writes tradeOrder's number back into the stored order info whenever
            // both exist.
            BindCardStore.getOrderInfo().orderId = tradeOrder.getOrderNo();
        }
        return intent;
    }

    /**
     * 创建或者强制创建订单
     */
    private void createTradeOrder() {
        if (BindCardStore.getOrderInfo() != null) {
            try {
                HashMap<String, Object> map = new HashMap<>();
                map.put("cardNo", BindCardStore.getOrderInfo().cardNo);
                map.put("price", amount);

                // cardNetNo is the first four characters of the card number and is sent only when
                // the number is longer than four; "12345678" sends "1234".
                if (BindCardStore.getOrderInfo().cardNo != null && BindCardStore.getOrderInfo().cardNo.length() > 4) {
                    map.put("cardNetNo", BindCardStore.getOrderInfo().cardNo.substring(0, 4));
                }

                map.put("vanNumber", BindCardStore.getOrderInfo().plateNumber);
                map.put("deviceNo", TerminalIdHelper.getTerminalIdByCardNo(BindCardStore.getOrderInfo().cardNo));
                // deviceTime is the current time in milliseconds since the epoch.
                map.put("deviceTime", System.currentTimeMillis());

                LocationInfo locationInfo = EtcPublicFun.getInstance().getLocation();
                if (locationInfo != null) {
                    StringBuilder location = new StringBuilder();
                    // location is sent as "lon,lat" text: lon 120.1 and lat 30.2 give
                    // "120.1,30.2". No location means both fields are left out.
                    location.append(String.valueOf(locationInfo.lon)).append(",").append(String.valueOf(locationInfo.lat));
                    map.put("location", location.toString());
                    map.put("depositAddress", locationInfo.formattedAddress);
                }

                // The app name comes from the widget library's R class, not this plugin's.
                map.put("depositApp", getString(com.xiwei.ymm.widget.R.string.app_name));
                map.put("depositChannel", CacheStore.getString("ReaderType"));
                map.put("channel", "2");

                // Loan-jump orders send the stored parameters as extJson and always use bizType
                // "03", whatever the bizType field holds.
                if (BindCardStore.getOrderInfo().lsLoanJump) {
                    map.put("extJson", BindCardStore.getOrderInfo().parameters);
                    map.put("bizType", "03");
                } else {
                    map.put("bizType", bizType);
                }

                new PayFirstCheckDepositTask(mActivity) {
                    @Override
                    protected void onSucceed(TradeOrder data) {
                        handleTradeOrder(data);
                    }

                    protected void handleTradeOrder(TradeOrder order) {
                        // Base onSucceed runs first; a null order closes the screen.
                        super.onSucceed(order);
                        if (order == null) {
                            finishWithHide();
                        } else {
                            tradeOrder = order;
                            // The trade number is copied into the order number field, because the
                            // payment steps read getOrderNo.
                            tradeOrder.setOrderNo(tradeOrder.getTradeNo());

                            if (BindCardStore.getOrderInfo() != null) {
                                BindCardStore.getOrderInfo().businessCode = order.bizType;//创建订单后记录当前是正常发薪还是提前消费

                                // The server amount replaces the stored one unless
                                // etc_pay_use_server_amount is set to something other than "true".
                                // payWithTradeOrder takes the amount from the order object in both
                                // cases.
                                if ("true".equals(ConfigManager.getConfig("etc_pay_use_server_amount", "true"))) {
                                    BindCardStore.getOrderInfo().amount = order.amount;//使用服务器返回的订单金额
                                }
                            }

                            payWithTradeOrder(order);
                        }
                    }

                    @Override
                    protected void onError() {
                        super.onError();
                        finishWithHide();
                    }
                }.execute(new RequestParams(map));
            } catch (Exception e) {
                ErrorReporter.reportException(e, "ReadCard", "EtcCreateOrderActivity");
                e.printStackTrace();

                finishWithHide();
            }
        }
    }

    private void payWithTradeOrder(TradeOrder order) {
        // An order without a source id stops here with a toast; nothing is paid and the screen
        // stays open.
        String orderSourceId = order.getSourceId();
        if (TextUtils.isEmpty(orderSourceId)) {
            showToast(R.string.pay_source_null);
            return;
        }

        // The field is updated before the remaining checks, so it holds the new source even if the
        // order number check then stops the flow.
        sourceId = orderSourceId;//需要记录sourceId，orderResultActivity需要使用sourceId

        if (TextUtils.isEmpty(order.getOrderNo())) {
            showToast(R.string.order_id_null);
            return;
        }

        if (TextUtils.isEmpty(orderSourceId)) {
            showToast(R.string.source_id_null);
            return;
        }

        // An empty seller is given a fixed default before payment.
        if (TextUtils.isEmpty(order.getSeller())) {
            order.setSeller("1_1");
        }

        // The amount is turned into text with String.valueOf before the hand-off.
        guideLoanThenPay(mActivity, order.getOrderNo(), String.valueOf(order.getAmount()), orderSourceId);
    }

    private void payWithCheckOrder(CheckOrder checkOrder, String amount) {
        // tradeOrder is set before validation because the loan guide callback in guideLoanThenPay
        // reads its order number.
        tradeOrder = new TradeOrder();
        tradeOrder.setOrderNo(checkOrder.getOrderNo());
        tradeOrder.setAmount(amount);

        // An empty order number or an empty sourceId stops with a toast and starts no payment.
        if (TextUtils.isEmpty(checkOrder.getOrderNo())) {
            showToast(R.string.order_id_null);
            return;
        }

        if (TextUtils.isEmpty(sourceId)) {
            showToast(R.string.source_id_null);
            return;
        }

        guideLoanThenPay(mActivity, checkOrder.getOrderNo(), String.valueOf(amount), sourceId);
    }

    /**
     * 启动钱包支付界面
     */
    private void launchCouponPay(Activity activity, String orderId, String amount, String channel) {
        // The click is tracked on every call. Coupons are fetched only when etc_support_coupon is
        // "true" (default "false"). Every outcome (coupons, an empty result, either kind of error)
        // starts wallet payment, with or without coupons.
        TrackerDataReport.reportClickedData("etc_charge_pay_wallet");
        if ("true".equals(ConfigManager.getConfig("etc_support_coupon", "false"))) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("orderNo", orderId);
            map.put("money", amount);

            new GetUserCouponTask(activity) {
                @Override
                protected void onSucceed(List<EtcCoupon> data) {
                    handleCoupons(data);
                }

                protected void handleCoupons(List<EtcCoupon> coupons) {
                    super.onSucceed(coupons);
                    if (coupons != null && !coupons.isEmpty()) {

                        // Loan-jump orders report the interrupt or normal tracking event first,
                        // then clear lsLoanJump and parameters on the stored order info before
                        // payment starts.
                        if (BindCardStore.getOrderInfo().lsLoanJump) {
                            if (BindCardStore.getOrderInfo().loanJumpInterrupt) {
                                TrackerDataReport.reportClickedData("loan_wlqq_pay_interrupt");
                            } else {
                                TrackerDataReport.reportClickedData("loan_wlqq_pay");
                            }

                            BindCardStore.getOrderInfo().lsLoanJump = false;
                            BindCardStore.getOrderInfo().parameters = "";

                            // When filtering finds a matching coupon, only that one is offered;
                            // otherwise the full list is.
                            List<EtcCoupon> loanCoupons = filterLoanCoupons(coupons);
                            if (loanCoupons.size() > 0) {
                                WalletPayHelper.startPayFinishOnError(mActivity, orderId, amount, channel, "", loanCoupons);
                            } else {
                                WalletPayHelper.startPayFinishOnError(mActivity, orderId, amount, channel, "", coupons);
                            }

                        } else {
                            WalletPayHelper.startPayFinishOnError(mActivity, orderId, amount, channel, "", coupons);
                        }
                    } else {
                        WalletPayHelper.startPayFinishOnError(mActivity, orderId, amount, channel, "", null);
                    }
                }

                @Override
                protected void onEmptyResult() {
                    super.onEmptyResult();
                    WalletPayHelper.startPayFinishOnError(mActivity, orderId, amount, channel, "", null);
                }

                @Override
                protected void onError(TaskResult.Status status) {
                    super.onError(status);
                    WalletPayHelper.startPayFinishOnError(mActivity, orderId, amount, channel, "", null);
                }

                @Override
                protected void onError(ErrorCode errorCode) {
                    super.onError(errorCode);
                    WalletPayHelper.startPayFinishOnError(mActivity, orderId, amount, channel, "", null);
                }
            }.execute(new RequestParams(map));
        } else {
            WalletPayHelper.startPayFinishOnError(mActivity, orderId, amount, channel, "", null);
        }
    }

    /**
     * Parses the stored parameters as LoanCouponInfo and keeps at most one coupon: the first whose
     * couponId equals bizCouponId. With ids [a, b, b] and bizCouponId b, the result holds only the
     * second entry. A parse failure or a missing id gives an empty list.
     */
    private List<EtcCoupon> filterLoanCoupons(List<EtcCoupon> coupons) {
        List<EtcCoupon> loanCoupons = new ArrayList<>();

        try {
            LoanCouponInfo info = GsonHelper.getInstance().fromJson(BindCardStore.getOrderInfo().parameters, LoanCouponInfo.class);
            if (info == null || TextUtils.isEmpty(info.bizCouponId)) {
                return loanCoupons;
            }

            for (int i = 0; i < coupons.size(); i++) {
                if (info.bizCouponId.equals(coupons.get(i).couponId)) {
                    loanCoupons.add(coupons.get(i));
                    break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return loanCoupons;
    }

    /**
     * 钱包支付结果返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10000 is handled; for it the screen closes in every case, including
        // when data is null, and then no success or failure is reported.
        if (requestCode == 10000) {
            if (data != null) {
                if (BindCardStore.getOrderInfo() != null) {
                    // The returned channel is saved on the stored order info before the result
                    // code is checked, so it is kept for failed payments too.
                    BindCardStore.getOrderInfo().chanel = data.getStringExtra("channel");//支付返回信息，需要记录，跳转空白界面使用
                }

                if (resultCode == RESULT_OK) {
                    TrackerDataReport.reportChargeData("etc_charge_pay_success");
                    // 微贷发薪贷充值成功埋点
                    if ("01".equals(bizType) || "02".equals(bizType)) {
                        TrackerDataReport.reportClickedData("EtcLoanCampaign_支付成功");
                        if (BindCardStore.getOrderInfo() != null) {
                            TrackerDataReport.reportClickedData("EtcLoanCampaign_支付金额", BindCardStore.getOrderInfo().amount);
                        }
                    }

                    // On success the device result screen opens first; finishWithHide below then
                    // closes this one.
                    goToOrderResult();

                    // Counts one successful charge under the charge_success_rate event.
                    Analytics.getInstance().trackEvent("etc_data", "charge_success_rate", "charge_success_time", 1);
                } else {
                    TrackerDataReport.reportChargeData("etc_charge_pay_fail");
                }
            }

            finishWithHide();
        }
    }

    /**
     * 需要跳转之前先判断是否支持跳转，若支持跳转，需要调用跳转接口判断当前是否可以跳转,
     * 不管怎么样都要进支付
     */
    private void guideLoanThenPay(final Activity activity, final String orderId, final String amount, final String channel) {
        // sourceId is written to the stored order info before any branch, so every payment route
        // sees the same source.
        BindCardStore.getOrderInfo().sourceId = channel;

        // orderType 1 pays through the wallet with the SPECIAL_BALANCE_ETC tag and no coupons,
        // skipping both the loan guide and the coupon lookup.
        if (BindCardStore.getOrderInfo().orderType == 1) {
            WalletPayHelper.startPayFinishOnError(mActivity, orderId, amount, channel, "SPECIAL_BALANCE_ETC", null);
            return;
        }

        // The guide is queried only when etc_support_loan_guide is "true" (its default) and
        // loanQuickPay is false; otherwise payment starts with the coupon lookup.
        if ("true".equals(ConfigManager.getConfig("etc_support_loan_guide", "true"))
                && !loanQuickPay) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("outOrderNo", orderId);
            params.put("amount", amount);

            if (TextUtils.isEmpty(BindCardStore.getOrderInfo().businessCode)) {//默认发薪贷充值
                params.put("businessCode", "100008");
            } else {
                params.put("businessCode", BindCardStore.getOrderInfo().businessCode);
            }

            params.put("etcCardNumber", BindCardStore.getOrderInfo().cardNo);

            if (BindCardStore.getOrderInfo().lsLoanJump) {//若是已经跳转临时借款后的充值，不重复跳转
                params.put("extJson", BindCardStore.getOrderInfo().parameters);
            }

            new GuidePageTask(mActivity) {
                @Override
                protected void onSucceed(GuideResVO result) {
                    handleGuide(result);
                }

                protected void handleGuide(GuideResVO guideResVO) {
                    super.onSucceed(guideResVO);

                    BindCardStore.getOrderInfo().orderId = tradeOrder.getOrderNo();//跳转到贷款界面，无法拿到支付类型及支付返回结果，因此只能保存当前订单号

                    // A null result or any canEnter other than "true" pays directly. Otherwise the
                    // loan campaign screen receives the guide result and this screen closes.
                    if (guideResVO == null || !"true".equals(guideResVO.canEnter)) {
                        payDirect(activity, orderId, amount, channel);
                    } else {
                        BindCardStore.getOrderInfo().orderId = tradeOrder.getOrderNo();//需要记录订单信息，跳转贷款界面不管是否支付成功都需要刷新充值结果，因此授权成功，记录当前订单并跳转贷款界面

                        Intent intent = new Intent(mActivity, EtcLoanCampaignActivityNew.class);
                        intent.putExtra("loan_guide", guideResVO);
                        mActivity.startActivity(intent);
                        finishWithHide();//跳转贷款界面需要finish当前界面
                    }
                }

                @Override
                protected void onError() {
                    // Guide errors fall back to wallet payment with no toast, since isShowToast
                    // returns false.
                    super.onError();
                    launchCouponPay(activity, orderId, amount, channel);
                }

                @Override
                protected boolean isShowToast() {
                    return false;
                }
            }.execute(new RequestParams(params));
        } else {
            launchCouponPay(activity, orderId, amount, channel);
        }
    }

    /**
     * 无法进入贷款引导时，直接跳转到支付
     */
    private void payDirect(final Activity activity, final String orderId, final String amount, final String channel) {
        // Sets the stored sourceId again before the coupon lookup and wallet payment.
        BindCardStore.getOrderInfo().sourceId = channel;
        launchCouponPay(activity, orderId, amount, channel);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The agreement view sees key events first; when it consumes one, the activity's own
        // handling is skipped.
        if (signAgreementView != null && signAgreementView.onKeyDown(keyCode, event)) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the field dialog when the activity is destroyed, and clears the field.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
