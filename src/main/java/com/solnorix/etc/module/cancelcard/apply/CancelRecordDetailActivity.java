/*
 * Shows the detail of one card cancellation order and offers whichever follow-up actions its state
 * allows. The order arrives as a serialized CancelDetailInfo in the intent. setupView binds the
 * views and calls refreshView, which resets and fills each section through the show* helpers. A
 * branch on the status string then picks the background, the icon and the visible buttons, and
 * writes actionType and pendingActionMode for the click listeners to read later. Withdrawing the
 * application runs UndoCancelCardTask, then reloads the order through QueryCancelDetailTask and
 * repaints the page. For status "10" a CountDownTimer rewrites the remaining-time line every
 * second until cancellation succeeds or the page is destroyed.
 */
package com.solnorix.etc.module.cancelcard.apply;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnorix.etc.config.ConfigManager;
import com.solnorix.etc.constanct.DateFormats;
import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.module.cancelcard.bean.CancelDetailInfo;
import com.solnorix.etc.module.cancelcard.dataupload.CancelUploadFactory;
import com.solnorix.etc.module.cancelcard.dataupload.adapter.CancelPicAdapter;
import com.solnorix.etc.module.cancelcard.helper.CancelCardDialogs;
import com.solnorix.etc.module.cancelcard.helper.CancelCardHelper;
import com.solnorix.etc.module.cancelcard.helper.CancelNavigator;
import com.solnorix.etc.module.cancelcard.helper.ServiceModeChecker;
import com.solnorix.etc.module.cancelcard.task.QueryCancelDetailTask;
import com.solnorix.etc.module.cancelcard.task.UndoCancelCardTask;
import com.solnorix.etc.module.common.BaseActivity;
import com.solnorix.etc.module.debitcard.PrepaidCardHelper;
import com.solnorix.etc.module.debitcard.utiltool.DebitChannelEnum;
import com.solnorix.etc.router.EtcRouter2;
import com.solnorix.etc.track.MbTrackHelper;
import com.solnorix.etc.utils.CommonUtils;
import com.solnorix.etc.utils.EtcHelper;
import com.solnorix.etc.utils.DialogUtils;
import com.solnorix.etc.widget.PreventOverFastClickListener;
import com.solnorix.etc.widget.WrapHeightGridView;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.utils.text.StringUtils;
import java.util.Date;
import java.util.HashMap;

/**
 * 撤销卡详情页面
 */
public class CancelRecordDetailActivity extends BaseActivity {

    /**
     * Length of the single countdown run in milliseconds: 10 × 60 × 1000 = 600000, about 600
     * one-second ticks. onTick subtracts the part of this window already elapsed from the order's
     * remaining time; it does not display the window itself.
     */
    private static final long TIME_COUNT = 10 * 60 * 1000;
    /**
     * Codes stored in actionType and pendingActionMode. The action button listener switches on
     * them, so each value needs a matching case there or a click does nothing.
     */
    private static final int ACTION_TYPE_REOPEN = 1;
    private static final int ACTION_TYPE_RESUBMIT = 2;
    private static final int ACTION_TYPE_GO_PAY = 3;
    private static final int ACTION_TYPE_PROCESS_DETAIL = 4;
    private static final int ACTION_TYPE_REFUND_PROGRESS_CHECK = 5;
    private static final int ACTION_TYPE_LOGISTICS = 6;
    private static final int ACTION_TYPE_WITHDRAW = 7;
    private static final int ACTION_TYPE_HOW_TO_REPAY = 8;

    private ImageView statusIcon;
    private TextView statusTextOne;
    private TextView statusTextTwo;

    private FrameLayout topInfoLayout;
    private LinearLayout refundWaitLayout;
    private LinearLayout refundFailLayout;
    private LinearLayout refundSuccessLayout;

    private TextView plateText;
    private TextView cardTypeText;
    private TextView etcCardNoText;

    private TextView infoLabel1;
    private TextView info1;
    private LinearLayout infoLayout1;

    private TextView infoLabel2;
    private TextView info2;
    private LinearLayout infoLayout2;

    private TextView infoLabel3;
    private TextView info3;
    private LinearLayout infoLayout3;

    private TextView infoLabel4;
    private TextView info4;
    private LinearLayout infoLayout4;

    private TextView infoLabel5;
    private TextView info5;
    private LinearLayout infoLayout5;

    private TextView bankCardNoText;
    private TextView bankCardOwnerText;
    private TextView bankNameText;
    private TextView bankOpenAddressText;
    private TextView bankBranchNameText;
    private LinearLayout bankInfoLayout;

    private LinearLayout userMobileLayout;
    private TextView longMobileText;
    private LinearLayout userIdNoLayout;
    private TextView longIdNoText;

    private LinearLayout secondCarUserInfoLayout;
    private TextView applyNameText;
    private TextView applyIdNoText;

    private LinearLayout expressInfoLayout;
    private TextView expressNoText;
    private TextView expressCompanyText;

    private WrapHeightGridView picGridView;

    private TextView cancelBtn;
    private TextView actionBtn;
    private TextView processDetailText;

    private LinearLayout obuNoLayout;
    private TextView obuNoText;

    private LinearLayout payInfoLayout;
    private TextView payTypeText;
    private TextView payFeeText;
    private TextView orderNoText;
    private LinearLayout refundTimeLayout;
    private TextView refundTimeText;

    private CancelPicAdapter picAdapter;
    private CountDownTimer countDownTimer;

    /**
     * Order shown by the page, set from the intent and replaced on each successful reload. The
     * show* helpers read it and several dereference it unchecked, so they are reached only through
     * refreshView after its null guard.
     */
    private CancelDetailInfo detailInfo;
    /**
     * Decides what the action button does. Refresh branches overwrite it, and it keeps its last
     * value when a refresh assigns none.
     */
    private int actionType = ACTION_TYPE_REOPEN; // default
    /**
     * Decides what the cancel button does: at RESUBMIT it opens the bill page, at any other value
     * it requests cancellation. In the shown code only the withdraw branch of showProgress changes
     * it.
     */
    private int pendingActionMode = ACTION_TYPE_REOPEN;

    private LinearLayout sendBackInfoLayout;
    private TextView sendBackCompanyText;
    private TextView sendBackExpressNoText;

    private LinearLayout newExpressInfoLayout;
    private TextView newExpressCompanyText;
    private TextView newExpressNoText;

    @Override
    protected void analyseTransData(Intent intent) {
        super.analyseTransData(intent);
        if (intent != null) {
            // Stays null when the extra is absent. In that case refreshView draws nothing, and the
            // click handlers that check for null do nothing.
            detailInfo = (CancelDetailInfo) intent.getSerializableExtra("detail_info");
        }
    }

    /**
     * Binds every view field before calling refreshView, because the refresh helpers write to all
     * of them.
     */
    @Override
    protected void setupView() {
        super.setupView();

        MbTrackHelper.trackErrorDeprecatedCode(getPageAlias());

        statusIcon = (ImageView) findViewById(R.id.img_top_status_icon);
        statusTextOne = (TextView) findViewById(R.id.tv_top_status_one);
        statusTextTwo = (TextView) findViewById(R.id.tv_top_status_two);
        topInfoLayout = (FrameLayout) findViewById(R.id.fl_top_info);
        refundWaitLayout = (LinearLayout) findViewById(R.id.ll_top_refund_wait);
        refundFailLayout = (LinearLayout) findViewById(R.id.ll_top_refund_fail);
        refundSuccessLayout = (LinearLayout) findViewById(R.id.ll_top_refund_success);

        plateText = (TextView) findViewById(R.id.tv_plate);
        cardTypeText = (TextView) findViewById(R.id.tv_card_type);
        etcCardNoText = (TextView) findViewById(R.id.tv_etc_card_no);

        infoLabel1 = (TextView) findViewById(R.id.tv_info_label_1);
        info1 = (TextView) findViewById(R.id.tv_info_1);
        infoLayout1 = (LinearLayout) findViewById(R.id.ll_info_1);

        infoLabel2 = (TextView) findViewById(R.id.tv_info_label_2);
        info2 = (TextView) findViewById(R.id.tv_info_2);
        infoLayout2 = (LinearLayout) findViewById(R.id.ll_info_2);

        infoLabel3 = (TextView) findViewById(R.id.tv_info_label_3);
        info3 = (TextView) findViewById(R.id.tv_info_3);
        infoLayout3 = (LinearLayout) findViewById(R.id.ll_info_3);

        infoLabel4 = (TextView) findViewById(R.id.tv_info_label_4);
        info4 = (TextView) findViewById(R.id.tv_info_4);
        infoLayout4 = (LinearLayout) findViewById(R.id.ll_info_4);

        infoLabel5 = (TextView) findViewById(R.id.tv_info_label_5);
        info5 = (TextView) findViewById(R.id.tv_info_5);
        infoLayout5 = (LinearLayout) findViewById(R.id.ll_info_5);

        bankCardNoText = (TextView) findViewById(R.id.tv_bank_card_no);
        bankCardOwnerText = (TextView) findViewById(R.id.tv_bank_card_owner);
        bankNameText = (TextView) findViewById(R.id.tv_bank_name);
        bankOpenAddressText = (TextView) findViewById(R.id.tv_bank_open_address);
        bankBranchNameText = (TextView) findViewById(R.id.tv_bank_branch_name);
        bankInfoLayout = (LinearLayout) findViewById(R.id.ll_bank_info);

        secondCarUserInfoLayout = (LinearLayout) findViewById(R.id.ll_second_car_user_info);
        applyNameText = (TextView) findViewById(R.id.tv_apply_name);
        applyIdNoText = (TextView) findViewById(R.id.tv_apply_id_no);

        expressInfoLayout = (LinearLayout) findViewById(R.id.ll_express_info);
        expressNoText = (TextView) findViewById(R.id.tv_express_no);
        expressCompanyText = (TextView) findViewById(R.id.tv_express_company);

        picGridView = (WrapHeightGridView) findViewById(R.id.gv_cancel_pic);
        // The cancel button id comes from a different R class than the ids of the other views.
        cancelBtn = (TextView) findViewById(com.lorvonix.lib.advert.view.R.id.btn_cancel);
        actionBtn = (TextView) findViewById(R.id.btn_action);

        obuNoLayout = (LinearLayout) findViewById(R.id.ll_obu_no);
        obuNoText = (TextView) findViewById(R.id.tv_obu_no);

        payInfoLayout = (LinearLayout) findViewById(R.id.ll_pay_info);
        payTypeText = (TextView) findViewById(R.id.tv_pay_type);
        payFeeText = (TextView) findViewById(R.id.tv_pay_fee);
        orderNoText = (TextView) findViewById(R.id.tv_order_no);
        refundTimeLayout = (LinearLayout) findViewById(R.id.ll_refund_time);
        refundTimeText = (TextView) findViewById(R.id.tv_refund_time);

        sendBackInfoLayout = (LinearLayout) findViewById(R.id.ll_send_back_info);
        sendBackCompanyText = (TextView) findViewById(R.id.tv_send_back_company);
        sendBackExpressNoText = (TextView) findViewById(R.id.tv_send_back_express_no);

        newExpressInfoLayout = (LinearLayout) findViewById(R.id.ll_new_express_info);
        newExpressCompanyText = (TextView) findViewById(R.id.tv_new_express_company);
        newExpressNoText = (TextView) findViewById(R.id.tv_new_express_no);

        userMobileLayout = (LinearLayout) findViewById(R.id.ll_user_mobile);
        longMobileText = (TextView) findViewById(R.id.tv_long_mobile);
        userIdNoLayout = (LinearLayout) findViewById(R.id.ll_user_id_no);
        longIdNoText = (TextView) findViewById(R.id.tv_long_id_no);
        processDetailText = (TextView) findViewById(R.id.tv_process_detail);

        refreshView();
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_cancel_record;
    }

    @Override
    public String getPageAlias() {
        return "pv_etc_special_fund";
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.cancel_record;
    }

    /**
     * Opens the configured home page URL. When the config value is empty the method returns and
     * the click has no effect. The parameter map is empty, so appendQueryParams gets no extra
     * parameters.
     */
    private void openHomeUrl() {
        String url = ConfigManager.getString("etc_online_open_url_home", "");
        if (TextUtils.isEmpty(url)) {
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        url = CommonUtils.appendQueryParams(url, params);
        EtcRouter2.openWebUrl(url);
    }

    @Override
    protected void registerListeners() {
        super.registerListeners();

        // The same button either withdraws the application or, after the withdraw branch in
        // showProgress, opens the bill page; pendingActionMode at click time decides which.
        cancelBtn.setOnClickListener(new PreventOverFastClickListener() {
            @Override
            public void onPerformClick(View v) {
                if (pendingActionMode != ACTION_TYPE_RESUBMIT) {
                    if (detailInfo != null) {
                        // On success the request stops the countdown and reloads this order, which
                        // repaints the whole page.
                        requestCancel(detailInfo.orderId);
                    }
                } else {
                    PrepaidCardHelper.openBillPage();
                }
            }
        });

        processDetailText.setOnClickListener(new PreventOverFastClickListener() {
            @Override
            public void onPerformClick(View v) {
                if (detailInfo == null) {
                    return;
                }
                PrepaidCardHelper.openCancelProgress(detailInfo.orderId);
            }
        });

        actionBtn.setOnClickListener(new PreventOverFastClickListener() {
            @Override
            public void onPerformClick(View v) {
                // Dispatches on the actionType last written by refreshView, by showSendBackInfo,
                // or by the asynchronous showRepayButton callback.
                switch (actionType) {
                    case ACTION_TYPE_REOPEN:
                        openHomeUrl();
                        break;
                    case ACTION_TYPE_RESUBMIT:

                        // isVerifyRequired on hasCard chooses between the resubmit page, opened by
                        // order id, and the resubmit form, which receives the whole detail object.
                        // Either way this page then finishes.
                        if (CancelCardHelper.isVerifyRequired(detailInfo.hasCard)) {
                            CancelNavigator.openResubmitPage(detailInfo.orderId);
                        } else {
                            CancelNavigator.openResubmitForm(mActivity, detailInfo);
                        }
                        finish();
                        break;
                    case ACTION_TYPE_GO_PAY:
                        // openOrderPage also finishes this activity after launching the pay page.
                        if (mActivity != null && detailInfo != null) {
                            openOrderPage(detailInfo.orderId);
                        }
                        break;
                    case ACTION_TYPE_PROCESS_DETAIL:
                        if (mActivity != null && detailInfo != null) {
                            OpenProcessActivity.start(mActivity, detailInfo.cardNo);
                        }
                        break;
                    case ACTION_TYPE_REFUND_PROGRESS_CHECK:
                        String moneyManagerUrl = DebitChannelEnum.getMoneyManagerUrl();
                        EtcRouter2.openUrlInCurrent(moneyManagerUrl);
                        break;
                    case ACTION_TYPE_LOGISTICS:
                        CancelNavigator.openSendBack(mActivity, detailInfo.orderId);
                        break;
                    case ACTION_TYPE_WITHDRAW:
                        EtcRouter2.openUrlInCurrent("ymm://etc/prepaid-card-withdraw");
                        break;
                    case ACTION_TYPE_HOW_TO_REPAY:
                        CancelNavigator.openRepayGuide(detailInfo.orderId);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Repaints the page from detailInfo on first setup and after every reload. The order matters.
     * showTimeAndBank first hides both buttons, the refund layouts and info row 5. The status
     * branch then reveals what its state needs. showStatusDesc overwrites the two status lines,
     * and showSendBackInfo runs last so its mode four choices win. Example: status "10" in mode
     * four with subStatus 0 ends with the cancel button hidden, although the "10" branch showed
     * it.
     */
    private void refreshView() {
        if (detailInfo != null) {
            // The adapter is built only on the first refresh that has data. Later reloads keep the
            // picture list taken from that first detail.
            if (picAdapter == null) {
                picAdapter = new CancelPicAdapter(mActivity,
                        CancelUploadFactory.createStrategyFromDetail(detailInfo).getPicList());
                picGridView.setAdapter(picAdapter);
            }
            showUserInfo(detailInfo);
            showPayInfo(detailInfo);
            showRefundType();
            showTimeAndBank();
            showProcessDetail();
            // status
            String status = detailInfo.status;

            // Clears the clock first, so it appears only when the status "10" branch shows a
            // running countdown.
            setClockIcon(statusTextTwo, false);
            // Statuses are matched by exact text. A null value or any text outside "0" to "11"
            // matches no branch and keeps the defaults set by the helpers above.
            if ("0".equals(status)) {
                topInfoLayout.setBackground(getResources().getDrawable(R.drawable.cancel_record_blue_bg));
                statusIcon.setImageResource(R.drawable.c_record_dsh);
                // In mode four the cancel button is hidden here, though showSendBackInfo may show
                // it again when subStatus is 1.
                cancelBtn.setVisibility(ServiceModeChecker.isModeFour() ? View.GONE : View.VISIBLE); // 撤销申请
            } else if ("1".equals(status)) {
                showStatusBackground(detailInfo);
            } else if ("2".equals(status)) {
                showProgress(detailInfo);
            } else if ("3".equals(status)) {
                // Statuses "3" to "7", "9" and "11" share the gray background and icon. Only "3"
                // also reveals the cancellation-time row, and only "11" may show the cancel
                // button.
                topInfoLayout.setBackground(getResources().getDrawable(R.drawable.cancel_record_gray_bg));
                statusIcon.setImageResource(R.drawable.c_record_yxk);
                infoLayout5.setVisibility(View.VISIBLE);
            } else if ("4".equals(status)) {
                topInfoLayout.setBackground(getResources().getDrawable(R.drawable.cancel_record_gray_bg));
                statusIcon.setImageResource(R.drawable.c_record_yxk);
            } else if ("5".equals(status)) {
                topInfoLayout.setBackground(getResources().getDrawable(R.drawable.cancel_record_gray_bg));
                statusIcon.setImageResource(R.drawable.c_record_yxk);
            } else if ("6".equals(status)) {
                topInfoLayout.setBackground(getResources().getDrawable(R.drawable.cancel_record_gray_bg));
                statusIcon.setImageResource(R.drawable.c_record_yxk);
            } else if ("7".equals(status)) {
                topInfoLayout.setBackground(getResources().getDrawable(R.drawable.cancel_record_gray_bg));
                statusIcon.setImageResource(R.drawable.c_record_yxk);
            } else if ("8".equals(status)) {
                // Status "8" offers resubmission. The action type becomes RESUBMIT, whose handler
                // opens the resubmit flow and then finishes this page.
                topInfoLayout.setBackground(getResources().getDrawable(R.drawable.cancel_record_red_bg));
                statusIcon.setImageResource(R.drawable.c_record_shsb);
                cancelBtn.setVisibility(ServiceModeChecker.isModeFour() ? View.GONE : View.VISIBLE); // 撤销申请
                actionBtn.setVisibility(View.VISIBLE); // 重新提交
                actionBtn.setText(R.string.re_submit);
                actionType = ACTION_TYPE_RESUBMIT;
            } else if ("9".equals(status)) {
                topInfoLayout.setBackground(getResources().getDrawable(R.drawable.cancel_record_gray_bg));
                statusIcon.setImageResource(R.drawable.c_record_yxk);
            } else if ("10".equals(status)) {
                topInfoLayout.setBackground(getResources().getDrawable(R.drawable.cancel_record_red_bg));
                statusIcon.setImageResource(R.drawable.c_record_dtk);
                // Cleared before the parsing below, so a failure there does not leave text from an
                // earlier refresh.
                statusTextTwo.setText(""); // set clock text
                // The fee line is built from rate through divideFormat2 and rendered as HTML. Any
                // failure is logged, and the line then keeps whatever text it had.
                try {
                    // fee ex text
                    String feeEx = mActivity.getString(R.string.cancel_order_detail_fee_ex,
                            EtcHelper.divideFormat2(detailInfo.rate, 1L));
                    statusTextOne.setText(Html.fromHtml(feeEx));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                try {
                    // A missing or non-numeric remainingTime leaves the -1 fallback, and negative
                    // values are clamped to 0, so the formatter never receives a negative number.
                    long remainingTime = -1;
                    try {
                        remainingTime = Long.parseLong(detailInfo.remainingTime);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    if (remainingTime < 0) {
                        remainingTime = 0;
                    }

                    String countdown = EtcHelper.formatCountdown(remainingTime, mActivity);
                    // An empty formatter result is treated as expired and shown without the clock
                    // icon.
                    if (TextUtils.isEmpty(countdown)) { // expired
                        statusTextTwo.setText(R.string.label_cancel_order_expired);
                    } else {
                        String timeText = mActivity.getString(R.string.cancel_order_time_ex, countdown);
                        statusTextTwo.setText(Html.fromHtml(timeText));
                        setClockIcon(statusTextTwo, true);
                    }
                    // The timer starts only for a positive remaining time. At 0 the page shows a
                    // static label.
                    if (remainingTime > 0) {
                        startCountDown();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // In this branch the cancel button is shown in every mode, and the action button
                // leads to payment.
                cancelBtn.setVisibility(View.VISIBLE); // 撤销申请
                actionBtn.setVisibility(View.VISIBLE); // 去支付
                actionBtn.setText(R.string.go_pay);
                actionType = ACTION_TYPE_GO_PAY;
            } else if ("11".equals(status)) {
                topInfoLayout.setBackground(getResources().getDrawable(R.drawable.cancel_record_gray_bg));
                statusIcon.setImageResource(R.drawable.c_record_yxk);
                cancelBtn.setVisibility(ServiceModeChecker.isModeFour() ? View.GONE : View.VISIBLE); // 撤销申请
            }

            // The picture section is hidden in mode four whatever the status.
            findViewById(R.id.ll_pic_info).setVisibility(ServiceModeChecker.isModeFour() ? View.GONE : View.VISIBLE);
            // For status "10" this returns early, which keeps the fee and countdown text written
            // above.
            showStatusDesc(detailInfo, status);

            showSendBackInfo(detailInfo);
        }
    }

    /**
     * The progress-detail link is offered only when isModeThree or isMode909 is true.
     */
    private void showProcessDetail() {
        if (ServiceModeChecker.isModeThree() || ServiceModeChecker.isMode909()) {
            processDetailText.setVisibility(View.VISIBLE);
        } else {
            processDetailText.setVisibility(View.GONE);
        }
    }

    /**
     * Applies only in mode four and runs after the status branch, so its choices override that
     * branch. The logistics button appears when subStatus is 1 and the status is not "10". The
     * cancel button is shown for subStatus 1 and hidden for every other value, even where the
     * status branch had shown it.
     */
    private void showSendBackInfo(CancelDetailInfo info) {
        if (ServiceModeChecker.isModeFour()) {
            if (!"10".equals(info.status)) {
                // logistics
                if (info.subStatus == 1) {
                    actionBtn.setVisibility(View.VISIBLE); // 去寄回
                    actionBtn.setText(R.string.go_to_send);
                    actionType = ACTION_TYPE_LOGISTICS;
                }
            }

            // cancel btn
            cancelBtn.setVisibility(info.subStatus == 1 ? View.VISIBLE : View.GONE); // 撤销申请

            sendBackInfoLayout.setVisibility(View.VISIBLE);
            newExpressInfoLayout.setVisibility(View.VISIBLE);

            // company and id
            DialogUtils.setTextOrEmpty(valueOrDash(info.returnExpressCompany), sendBackCompanyText);
            DialogUtils.setTextOrEmpty(valueOrDash(info.returnExpressNumber), sendBackExpressNoText);
            DialogUtils.setTextOrEmpty(valueOrDash(info.sendExpressCompany), newExpressCompanyText);
            DialogUtils.setTextOrEmpty(valueOrDash(info.sendExpressNumber), newExpressNoText);

        }
    }

    /**
     * Returns "--" when isNotBlank reports false for the text; otherwise it returns the text
     * unchanged.
     */
    private String valueOrDash(String text) {
        if (!StringUtils.isNotBlank(text)) {
            return "--";
        }
        return text;
    }

    /**
     * In mode four the two status lines come from subStatusDesc and subDescription, otherwise from
     * statusDesc and description. Status "10" is skipped because its lines already hold the fee
     * and the countdown.
     */
    private void showStatusDesc(CancelDetailInfo info, String status) {
        if (info == null) {
            return;
        }
        if ("10".equals(status)) {
            return;
        }
        // 模式四的状态说明
        if (ServiceModeChecker.isModeFour()) {
            DialogUtils.setTextOrEmpty(info.subStatusDesc, statusTextOne);
            DialogUtils.setTextOrEmpty(info.subDescription, statusTextTwo);
        } else {
            DialogUtils.setTextOrEmpty(info.statusDesc, statusTextOne);
            DialogUtils.setTextOrEmpty(info.description, statusTextTwo);
        }
    }

    /**
     * Shows the OBU number row only for OBU orders and the payment block only for fee orders. The
     * texts are written even when their rows are hidden.
     */
    private void showPayInfo(CancelDetailInfo info) {
        if (info == null) {
            return;
        }

        obuNoLayout.setVisibility(info.isObu() ? View.VISIBLE : View.GONE);
        obuNoText.setText(CommonUtils.maskIdCard(info.deviceId));

        payInfoLayout.setVisibility(info.isFee() ? View.VISIBLE : View.GONE);
        payTypeText.setText(info.payTypeString());
        // rate goes through divideFormat2 with divisor 1 and is then placed into the money label
        // format.
        payFeeText.setText(getString(R.string.label_writeup_money, EtcHelper.divideFormat2(info.rate, 1L)));
        orderNoText.setText(info.orderId);

        // refundTime is read as epoch milliseconds. A value of 0 or less hides the row.
        if (info.refundTime > 0) {
            refundTimeLayout.setVisibility(View.VISIBLE);
            refundTimeText.setText(DateFormats.minuteFormat.get().format(new Date(info.refundTime)));
        } else {
            refundTimeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Handles status "2". Background and icon start gray and turn red when thirdProgress is 6. For
     * OBU orders, obuStatus 1 or 3 overrides that choice with blue or red. For example,
     * thirdProgress 6 with obuStatus 1 ends blue. Any other obuStatus leaves the thirdProgress
     * choice in place.
     */
    private void showProgress(CancelDetailInfo info) {
        Resources res = getResources();
        int progressStatus = info.cancelProgressStatus;
        int thirdProgress = info.thirdProgress;

        int bgId = R.drawable.cancel_record_gray_bg;
        int iconId = R.drawable.c_record_yxk;
        if (thirdProgress == 6) {
            bgId = R.drawable.cancel_record_red_bg;
            iconId = R.drawable.c_record_shsb;
        }

        if (info.isObu()) {
            int obuStatus = info.obuStatus;
            if (obuStatus == 1) {
                bgId = R.drawable.cancel_record_blue_bg;
                iconId = R.drawable.c_record_dsh;
            } else if (obuStatus == 3) {
                bgId = R.drawable.cancel_record_red_bg;
                iconId = R.drawable.c_record_shsb;
            }
        }

        topInfoLayout.setBackground(res.getDrawable(bgId));
        statusIcon.setImageResource(iconId);

        // Refund layouts appear only when isTypeOne accepts haveOverage. refundStatus "1" shows
        // the wait layout, "3" the fail layout, "2" or "4" the success layout, and any other value
        // none. showTimeAndBank has already hidden all three.
        if (CancelCardHelper.isTypeOne(info.haveOverage)) {
            if ("1".equals(info.refundStatus)) {
                refundWaitLayout.setVisibility(View.VISIBLE);
            } else if ("3".equals(info.refundStatus)) {
                refundFailLayout.setVisibility(View.VISIBLE);
            } else if ("4".equals(info.refundStatus) || "2".equals(info.refundStatus)) {
                refundSuccessLayout.setVisibility(View.VISIBLE);
            }
        }
        actionBtn.setVisibility(View.VISIBLE);

        // The branch order sets priority. A type accepted by isTypeTwo always gets the progress
        // button, even when thirdProgress is 5 to 7. Next comes a progress status accepted by
        // isTypeFour, where only thirdProgress 4 keeps the button visible. Then come thirdProgress
        // 5, 6 or 7. Anything else gets the reopen action.
        if (ServiceModeChecker.isTypeTwo(info.type)) { // open card progress
            actionBtn.setText(R.string.label_open_card_progress);
            actionType = ACTION_TYPE_PROCESS_DETAIL;
        } else if (CancelCardHelper.isTypeFour(progressStatus)) { // withdraw related
            if (thirdProgress == 4) {
                actionBtn.setText(R.string.title_withdraw);
                actionType = ACTION_TYPE_WITHDRAW;
                // The cancel button is relabelled and pendingActionMode set to RESUBMIT, so its
                // click opens the bill page instead of requesting cancellation.
                cancelBtn.setVisibility(View.VISIBLE);
                cancelBtn.setText(R.string.re_view_bill);
                pendingActionMode = ACTION_TYPE_RESUBMIT;
            } else {
                actionBtn.setVisibility(View.GONE);
            }
        } else if (thirdProgress == 5 || thirdProgress == 6 || thirdProgress == 7) { // refund related
            actionBtn.setText(R.string.refund_progress_check);
            actionType = ACTION_TYPE_REFUND_PROGRESS_CHECK;
        } else {
            actionBtn.setText(R.string.re_open_card);
            actionType = ACTION_TYPE_REOPEN;
        }
        infoLayout5.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the second-user, express, plate and card rows. The second-user and express rows are
     * hidden when their key field is empty.
     */
    private void showUserInfo(CancelDetailInfo info) {
        if (info == null) {
            return;
        }

        // second car user
        if (StringUtils.isNotEmpty(info.newUserName)) {
            secondCarUserInfoLayout.setVisibility(View.VISIBLE);
            applyNameText.setText(info.newUserName);

            String idNo = info.newIcNo;
            // With no id number, applyIdNoText keeps whatever text it had before.
            if (StringUtils.isNotEmpty(idNo)) {
                applyIdNoText.setText(CommonUtils.maskMiddle(idNo));
            }
        } else {
            secondCarUserInfoLayout.setVisibility(View.GONE);
        }

        // express
        if (StringUtils.isNotEmpty(info.expressNo)) {
            expressInfoLayout.setVisibility(View.VISIBLE);
            expressNoText.setText(info.expressNo);

            // The company text is set only when present; otherwise the view keeps its earlier
            // text.
            if (StringUtils.isNotEmpty(info.expressCompany)) {
                expressCompanyText.setText(info.expressCompany);
            }
        } else {
            expressInfoLayout.setVisibility(View.GONE);
        }

        plateText.setText(CommonUtils.maskName(info.vanNumber));

        // The suffix is appended to cardName. A customerType matched by neither helper adds
        // nothing.
        String customerType = "";
        if (CancelCardHelper.isModeOne(info.customerType)) {
            customerType = "(个人卡)";
        } else if (CancelCardHelper.isModeTwo(info.customerType)) {
            customerType = "(企业卡)";
        }
        cardTypeText.setText(info.cardName + customerType);
        etcCardNoText.setText(CommonUtils.maskIdCard(info.cardNo));

        // The cancel-type row is hidden for progress statuses that isSpecialCardType accepts.
        if (CancelCardHelper.isSpecialCardType(info.cancelProgressStatus)) {
            infoLayout1.setVisibility(View.GONE);
        } else {
            infoLayout1.setVisibility(View.VISIBLE);
            infoLabel1.setText(R.string.cancel_type);
            info1.setText(CancelCardDialogs.getCancelTypeTip(info.hasCard));
        }
    }

    /**
     * Handles status "1". Progress statuses not accepted by isSpecialCardType keep blue with no
     * buttons. Accepted ones show the cancel button, unless thirdProgress is 3. In that case the
     * page turns red and checkBillOwed is asked asynchronously, and its callback may set the repay
     * action after refreshView has returned.
     */
    private void showStatusBackground(CancelDetailInfo info) {
        int bgId = R.drawable.cancel_record_blue_bg;
        int iconId = R.drawable.c_record_dsh;

        if (CancelCardHelper.isSpecialCardType(info.cancelProgressStatus)) {
            if (info.thirdProgress == 1) {
                cancelBtn.setVisibility(View.VISIBLE); // 撤销申请
                iconId = R.drawable.c_record_dsh;
            } else if (info.thirdProgress == 3) {
                bgId = R.drawable.cancel_record_red_bg;
                iconId = R.drawable.c_record_shsb;
                CancelCardHelper.checkBillOwed(this, info.orderId, result -> {
                    showRepayButton(info, result);
                });
            } else {
                cancelBtn.setVisibility(View.VISIBLE); // 撤销申请
                iconId = R.drawable.c_record_dsh;
            }
        }

        topInfoLayout.setBackground(getResources().getDrawable(bgId));
        statusIcon.setImageResource(iconId);
    }

    /**
     * Runs from the checkBillOwed callback. The action becomes HOW_TO_REPAY only when
     * isVerifyRequired accepts hasCard.
     */
    private void showRepayButton(CancelDetailInfo info, Boolean owed) {
        if (CancelCardHelper.isVerifyRequired(info.hasCard)) {
            actionBtn.setVisibility(View.VISIBLE); // 怎么还款？
            actionBtn.setText(R.string.see_how_to_repay);
            actionType = ACTION_TYPE_HOW_TO_REPAY;
        }
    }

    /**
     * Shows the refund-type row with HTML text chosen by serviceType. showTimeAndBank, called
     * next, may hide the row again depending on haveOverage.
     */
    private void showRefundType() {
        infoLayout2.setVisibility(View.VISIBLE);
        infoLabel2.setText(R.string.cancel_refund_type);
        int serviceType = detailInfo.serviceType;

        info2.setText(Html.fromHtml(getString(CancelCardDialogs.getRefundTypeTip(serviceType))));
    }

    /**
     * Fills rows 3 to 5 and the bank block, then resets shared state. Both buttons and all refund
     * layouts are hidden and row 5 starts hidden, so the status branch decides what to reveal.
     */
    private void showTimeAndBank() {
        infoLayout3.setVisibility(View.VISIBLE);
        infoLabel3.setText(R.string.cancel_amount);
        info3.setText(R.string.cancel_amount_tip);

        infoLayout4.setVisibility(View.VISIBLE);
        infoLabel4.setText(R.string.cancel_submit_time);
        // A missing or non-numeric addTime falls back to the current time. cancelTime falls back
        // to addTime, so a bad cancelTime displays the submit time.
        long addTime = System.currentTimeMillis(); // default
        try {
            addTime = Long.parseLong(detailInfo.addTime);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        info4.setText(DateFormats.minuteFormat.get().format(new Date(addTime)));

        infoLayout5.setVisibility(View.GONE); // default
        infoLabel5.setText(R.string.cancel_time);
        long cancelTime = addTime; // default
        try {
            cancelTime = Long.parseLong(detailInfo.cancelTime);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        info5.setText(DateFormats.minuteFormat.get().format(new Date(cancelTime)));

        // The bank card number is shown through maskLast4, and the opening address joins province
        // and city with no separator.
        bankInfoLayout.setVisibility(View.VISIBLE);
        bankCardNoText.setText(CommonUtils.maskLast4(detailInfo.bankCardNo));
        bankCardOwnerText.setText(detailInfo.bankUserName);
        bankNameText.setText(detailInfo.bankName);
        bankBranchNameText.setText(detailInfo.bankBranchName);
        bankOpenAddressText.setText(detailInfo.bankProvince + detailInfo.bankCity);

        // mobile
        if (StringUtils.isNotBlank(detailInfo.bankUserMobile)) {
            userMobileLayout.setVisibility(View.VISIBLE);
            // The mobile number is masked with maskIdCard; the id number below uses maskMiddle.
            longMobileText.setText(CommonUtils.maskIdCard(detailInfo.bankUserMobile));
        } else {
            userMobileLayout.setVisibility(View.GONE);
        }
        // id no
        if (StringUtils.isNotBlank(detailInfo.bankUserIcNo)) {
            userIdNoLayout.setVisibility(View.VISIBLE);
            longIdNoText.setText(CommonUtils.maskMiddle(detailInfo.bankUserIcNo));
        } else {
            userIdNoLayout.setVisibility(View.GONE);
        }

        // Rows 2 and 3 and the bank block are kept only when haveOverage is exactly 1. This
        // overrides the visibility set above and in showRefundType.
        if (detailInfo.haveOverage == 1) {
            infoLayout2.setVisibility(View.VISIBLE);
            infoLayout3.setVisibility(View.VISIBLE);
            bankInfoLayout.setVisibility(View.VISIBLE);
        } else {
            infoLayout2.setVisibility(View.GONE);
            infoLayout3.setVisibility(View.GONE);
            bankInfoLayout.setVisibility(View.GONE);
        }
        actionBtn.setVisibility(View.GONE);
        cancelBtn.setVisibility(View.GONE);

        refundWaitLayout.setVisibility(View.GONE);
        refundFailLayout.setVisibility(View.GONE);
        refundSuccessLayout.setVisibility(View.GONE);
    }

    /**
     * Set clock icon in front of TextView.
     *
     * @param tv    which TextView want the clock.
     * @param clock true for show, false for hide
     */
    private void setClockIcon(TextView tv, boolean clock) {
        // setCompoundDrawables draws the drawable at its own bounds, so the icon is hidden by zero
        // bounds rather than removed. Any failure is logged and the TextView stays as it was.
        try {
            Drawable clockDrawable = getResources().getDrawable(R.drawable.clock_white);
            if (clock) {
                clockDrawable.setBounds(0, 0, clockDrawable.getMinimumWidth(),
                        clockDrawable.getMinimumHeight());
            } else {
                clockDrawable.setBounds(0, 0, 0, 0);
            }
            tv.setCompoundDrawables(clockDrawable, null, null, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Queries the detail by orderId. On success the result replaces detailInfo and the page is
     * repainted; an error leaves the current content in place.
     */
    private void loadDetail(String orderId) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("orderId", orderId);

        new QueryCancelDetailTask(mActivity) {
            @Override
            protected void onSucceed(CancelDetailInfo result) {
                onDetailLoaded(result);
            }

            protected void onDetailLoaded(CancelDetailInfo result) {
                super.onSucceed(result);
                detailInfo = result;
                refreshView();
            }

            @Override
            protected void onError() {
                super.onError();
            }
        }.execute(new RequestParams(params));
    }

    /**
     * Sends the undo request for orderId. On success it stops the countdown and reloads the same
     * order, so the new status repaints the page.
     */
    private void requestCancel(String orderId) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("orderId", orderId);

        new UndoCancelCardTask(mActivity) {
            @Override
            protected void onSucceed(String result) {
                onCancelSucceed(result);
            }

            protected void onCancelSucceed(String result) {
                super.onSucceed(result);
                if (detailInfo != null) {
                    stopCountDown();
                    loadDetail(detailInfo.orderId);
                }
            }

            @Override
            protected void onError() {
                super.onError();
            }
        }.execute(new RequestParams(params));
    }

    private void openOrderPage(String orderId) {
        CancelNavigator.openPayPage(mActivity, orderId, null);
        finish();
    }

    /**
     * Creates and starts a timer only when none exists. stopCountDown does not clear the field, so
     * at most one timer is built per activity instance.
     */
    private void startCountDown() {
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(TIME_COUNT, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Each tick recomputes from the stored remainingTime minus the time elapsed in
                    // this run. Example: remainingTime 300000 and millisUntilFinished 595000 means
                    // 5000 ms have passed, so 295000 is formatted. A parse failure leaves 0.
                    if (detailInfo != null && statusTextTwo != null) {
                        long remainingTime = 0;
                        try {
                            remainingTime = Long.parseLong(detailInfo.remainingTime);
                            if (remainingTime < 0) {
                                remainingTime = 0;
                            } else {
                                remainingTime = remainingTime - (TIME_COUNT - millisUntilFinished);
                                if (remainingTime < 0) {
                                    remainingTime = 0;
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        String countDown = EtcHelper.formatCountdown(remainingTime, mActivity);
                        // From 0 onward the formatter result decides whether the expired label
                        // shows. The clock icon set by refreshView is not changed here.
                        if (TextUtils.isEmpty(countDown)) { // expired
                            statusTextTwo.setText(R.string.label_cancel_order_expired);
                        } else {
                            String timeText = mActivity.getString(R.string.cancel_order_time_ex, countDown);
                            statusTextTwo.setText(Html.fromHtml(timeText));
                        }
                    }
                }

                @Override
                public void onFinish() {
                }
            };
            countDownTimer.start();
        }
    }

    private void stopCountDown() {
        if (countDownTimer != null) {
            // onFinish has an empty body, so this only cancels further ticks; the field keeps the
            // cancelled timer.
            countDownTimer.onFinish();
            countDownTimer.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer so its ticks no longer write to this page's views after destruction.
        stopCountDown();
    }

}
