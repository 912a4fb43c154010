/*
 * Runs the card-writing step of a paid top-up order: it checks for a service fee, reads the card,
 * asks the server to approve the write, sends the write command, and then confirms the result from
 * the card balance. registerListeners starts loadFeeOrder, which leads to startCharge. From there
 * the path is verifyOrderAndApply, applyWriteCard, readCardForWrite and writeCard, whose command
 * result comes back through onMapResponse or onReadError. Success ends in reportWriteResult,
 * submitDepositSuccess and finishWithSuccess. The steps share orderInfo, cardHandler, the
 * pre-write balance and failCount, and every failure dialog goes through recordFailure.
 */
package com.solnorix.etc.module.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import androidx.collection.ArrayMap;

import com.storage.cache.CacheStore;
import com.elvelin.gz.hcb.UserCard;
import com.synevik.util.SimpleUtils;
import com.solnorix.analytics.Analytics;
import com.solnorix.async.AsyncTaskUtils;
import com.solnorix.etc.config.ConfigManager;
import com.solnorix.etc.http.task.ErrorCode;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.http.task.LastOrderUnCloseTask;
import com.solnorix.etc.http.task.NewDepositFeeOrderTask;
import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.model.ApplyWriteModel;
import com.solnorix.etc.model.AutoComputeTask;
import com.solnorix.etc.model.BindCardStore;
import com.solnorix.etc.model.ModelCacheManager;
import com.solnorix.etc.model.ResultCallback;
import com.solnorix.etc.model.WriteResultModel;
import com.solnorix.etc.model.entities.ApplyWriteCard;
import com.solnorix.etc.model.entities.ApplyWritePayFirstInfo;
import com.solnorix.etc.model.entities.ChargeRecord;
import com.solnorix.etc.model.entities.EtcOrderInfo;
import com.solnorix.etc.model.entities.FeeOrderInfo;
import com.solnorix.etc.model.entities.LastOrderUnCloseInfo;
import com.solnorix.etc.module.charge.ChargeSucceedActivity;
import com.solnorix.etc.module.charge.EtcOrderDetailActivity;
import com.solnorix.etc.module.charge.WriteCardUtils;
import com.solnorix.etc.reader.DeviceConnectManger;
import com.solnorix.etc.track.TrackerDataReport;
import com.solnorix.etc.utils.CardInfoWrapper;
import com.solnorix.etc.utils.EtcHelper;
import com.solnorix.etc.utils.ErrorReporter;
import com.solnorix.etc.utils.ReadCardWayHelper;
import com.solnorix.etc.utils.RechargeResultHelper;
import com.solnorix.etc.utils.ReportErrorEnum;
import com.solnorix.etc.utils.SoundPlayer;
import com.solnorix.etc.utils.TraceLogger;
import com.solnorix.etc.utils.WalletPayHelper;
import com.solnorix.etc.card.CardHandleClient;
import com.solnorix.etc.card.CardReadCallback;
import com.solnorix.etc.card.TerminalIdHelper;
import com.solnorix.etc.widget.PayFeeTipView;
import com.solnorix.etc.widget.ReadCardTipDialog;
import com.solnorix.etc.widget.UIMessageCenter;
import com.solnorix.etc.widget.WriteCardFailView;
import com.solnorix.etcobureader.reader.HcbFile0018;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.common.toast.ToastManager;
import com.solnorix.utils.AppLog;
import com.solnorix.utils.collection.CollectionUtils;
import com.solnorix.utils.date.DateFormatUtils;
import com.solnorix.utils.text.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A base activity that acts as its own CardReadCallback. orderInfo is read without a null check in
 * registerListeners, startCharge and most flow methods, so it must be set before they run;
 * startObuCharge, onDeviceDisconnected and onDeviceNotReady do nothing unless overridden.
 */
public class EtcNewBaseWriteActivity extends BaseActivity implements CardReadCallback {
    /**
     * Collects step messages for one attempt; they are flushed at the end of onMapResponse and
     * onReadError.
     */
    public TraceLogger traceLogger = new TraceLogger(EtcNewBaseWriteActivity.class.getSimpleName(), "write_card");
    private String tag = "EtcNewBaseWriteActivity";

    /**
     * History records last read by loadHcbRecords; reportWriteResult uses the first entry and
     * reads the card itself when this is null or empty.
     */
    private List<HcbFile0018> hcbFiles;
    /**
     * Chooses what the retry button of a read error does: true calls onReadError, false restarts the
     * charge.
     */
    private boolean needReadRetry;
    /**
     * writeCard, reportWriteResult and onReadError each declare a local balance that hides this
     * field, so in them only this.balance means the pre-write value.
     */
    private int balance = 0;
    /**
     * Set by checkHcbFiles when the history read or check failed and an error was shown.
     */
    private boolean hcbCheckFailed;

    /**
     * Created by initVfjSdk and nulled in onDestroy; the background steps call initVfjSdk again
     * whenever it is null.
     */
    protected CardHandleClient cardHandler;
    protected EtcOrderInfo orderInfo;
    // 是否自动写卡
    protected boolean autoCharge = false;
    /**
     * Compared as a string; when it is "false", showReadError drops the exception text and shows
     * the generic read tip instead. setupView replaces the initial value with the config value,
     * which defaults to "true".
     */
    private String showExceptionDetail = "false";
    /**
     * Set by startCharge; onMapResponse reports the time between it and the write result.
     */
    private long startTime = 0;
    /**
     * recordFailure adds one per shown failure and tests with ==, so the report view appears only
     * once. With maxFailCount 4, the 4th failure shows the report view, while the 5th and later
     * failures show normal dialogs again.
     */
    protected int failCount = 0;
    protected int maxFailCount = 4;
    /**
     * While this is null, recordFailure never hides a dialog, so every failure shows its own
     * dialog.
     */
    protected WriteCardFailView writeCardFailView;

    @Override
    protected int getTitleResourceId() {
        return 0;
    }

    @Override
    protected int getContentViewLayout() {
        return 0;
    }

    @Override
    public String getPageAlias() {
        return "EtcNewBaseWriteActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TrackerDataReport.reportChargeData("etc_write_card_page");
        openViewTrack();
        TrackerDataReport.startReport();

    }

    @Override
    protected void setupView() {
        super.setupView();

        // The view may be absent from the layout; loadFeeOrder then treats the order as having no
        // fee to pay.
        payFeeTipView = (PayFeeTipView) findViewById(R.id.pay_fee_tip_view);
        if (payFeeTipView != null) {
            payFeeTipView.setIEventListener(new PayFeeTipView.IEventListener() {
                @Override
                public void callEvent(int eventCode) {
                    // Code 100 hides the tip and starts a wallet payment for the loaded fee order;
                    // code 102 reports an exit and leaves the page through barLeftClick.
                    switch (eventCode) {
                        case 100:
                            if (payFeeTipView != null) {
                                payFeeTipView.setVisibility(View.GONE);
                            }
                            if (feeOrderInfo != null) {
                                WalletPayHelper.startPay(mActivity,
                                        feeOrderInfo.tradeNo,
                                        feeOrderInfo.amount,
                                        feeOrderInfo.sourceId,
                                        "",
                                        null);
                                TrackerDataReport.reportServiceFee(
                                        "lab_etc_writecard_charges_windows_enter", feeOrderInfo.feeUserType());
                            }
                            break;
                        case 102:
                            if (feeOrderInfo != null) {
                                TrackerDataReport.reportServiceFee(
                                        "lab_etc_writecard_charges_windows_exit", feeOrderInfo.feeUserType());
                            }
                            barLeftClick();
                            break;
                        default:
                            break;
                    }
                }
            });
        }

        showExceptionDetail = ConfigManager.getString("etc_dialog_show_exception", "true");
        try {
            // A config value that is not a number is caught and leaves the default of 4. Zero or a
            // negative count is ignored, so "0" also keeps 4.
            int count = Integer.parseInt(ConfigManager.getString("etc_report_view_count", "4"));
            if (count > 0) {
                maxFailCount = count;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        startCheck();
    }

    @Override
    protected void onDeviceNumberSuccess() {
        // The callback for a successful device number lookup is what creates the card handler.
        initVfjSdk();
    }

    private void initVfjSdk() {
        // If getInstance throws, cardHandler keeps its old value, which may be null, and the tip
        // dialog offers a full restart through startCharge.
        try {
            cardHandler = CardHandleClient.getInstance(mActivity);
            cardHandler.setCallback(this);
        } catch (Exception e) {
            showReadCardTip();
            ErrorReporter.reportException(e, "InitVfjSDK", tag);
            e.printStackTrace();
        }
    }

    /**
     * Picks the NFC or OBU wording from the current read way; any way other than NFC gets the OBU
     * text.
     */
    protected void showReadCardTip() {
        String tip;
        if (ReadCardWayHelper.isNfcReadWay()) {
            tip = getString(R.string.un_read_your_card);
        } else {
            tip = getString(R.string.un_read_your_card_obu);
        }

        ReadCardTipDialog dialog = new ReadCardTipDialog(mActivity);
        dialog.setContentText(tip);
        dialog.setConfirmText(getString(R.string.re_read));
        dialog.setConfirmButtonTextColor(R.color.c8_blue_color);
        dialog.setConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCharge();
            }
        });
        dialog.show();
    }

    /**
     * Blocking card I/O runs on a background thread and UI work is posted back. The order is: open
     * the reader, read the card, record the pre-write balance, match the card to the order, unlock
     * it, check its history, and then send the server apply request. autoCompute only decides
     * whether the history check runs.
     */
    protected void applyWriteCard(final boolean autoCompute) {
        traceLogger.log("打卡充值页面->连接充值宝成功");
        showDialog(getString(R.string.reading));

        AsyncTaskUtils.executeRunnableAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    // If initVfjSdk leaves cardHandler null, the next call throws and the outer
                    // catch shows the read error.
                    if (cardHandler == null) {
                        initVfjSdk();
                    }

                    cardHandler.readCardNumber();

                    // When the read channel changed during the first read, the handler is rebuilt
                    // and the card number read again, so the later reads use the new channel.
                    if (CardHandleClient.isChannelChanged()) {
                        initVfjSdk();
                        cardHandler.readCardNumber();
                    }

                    traceLogger.log("打开读卡设备，如果读卡渠道改变则重新init");
                    final UserCard userCard = cardHandler.readUserCard(true);
                    traceLogger.log("读取卡片信息（获取余额和判断订单与当前ETC卡号是否一致）");

                    // This pre-write balance is the baseline for every later success check in
                    // writeCard, reportWriteResult and onReadError. It also feeds the balance shown
                    // on the success page, so it must be set before the apply request is made.
                    balance = userCard.getBalance();

                    // The card number is the hex form of the net number bytes followed by the card
                    // number, and it is compared as a plain string with orderInfo.cardNo.
                    CardInfoWrapper cardInfoWrapper = new CardInfoWrapper(userCard.getF0015());
                    String cardNo = SimpleUtils.bytes2hex(cardInfoWrapper.getNetNo()) + cardInfoWrapper.getCardNo();

                    // checkCardMatch has already posted its own dialog, so this only tracks the
                    // event and stops.
                    if (!checkCardMatch(cardNo)) {
                        TrackerDataReport.reportApplyWrite("notsamecard");
                        return;
                    }

                    // A locked card is unlocked before its history is read and before the apply
                    // request.
                    if (cardHandler.checkLocked()) {
                        cardHandler.unLockCard();
                    }

                    // checkHcbFiles shows its own error and sets hcbCheckFailed, so the flag must
                    // be checked here to keep a failed check from going on to the apply request.
                    checkHcbFiles(autoCompute, userCard, cardNo);
                    if (hcbCheckFailed) {
                        return;
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Without an order, no apply request is made on this path.
                            if (orderInfo != null) {
                                ApplyWriteCard info = new ApplyWriteCard();
                                info.setApplyTime(System.currentTimeMillis());
                                info.setOrderNo(orderInfo.orderId);
                                info.setPayAccount("");
                                // The pay type falls back to the fixed default only when the order
                                // has no channel.
                                info.setPayType("钱包");
                                if (!TextUtils.isEmpty(orderInfo.chanel)) {
                                    info.setPayType(orderInfo.chanel);
                                }
                                info.setTradeBill("");
                                info.blance = EtcHelper.formatFenToYuan(balance);
                                info.setCardNo(orderInfo.cardNo);

                                // 申请写卡
                                showDialog(mActivity.getString(R.string.write_card_applying));
                                // The request receives the baseline balance and the autoCompute
                                // choice. On success, any pay-first info is handed to the card
                                // handler before the card is read again for the write.
                                ApplyWriteModel.getInstance(ApplyWriteModel.class).applyWriteCard(mActivity, info, balance, autoCompute, new ResultCallback<ApplyWritePayFirstInfo>() {
                                    @Override
                                    public void onSuccess(ApplyWritePayFirstInfo info) {
                                        traceLogger.log("申请写卡，服务端请求");
                                        if (info != null && cardHandler != null) {
                                            cardHandler.setPayFirstInfo(info);
                                        }
                                        readCardForWrite();
                                    }

                                    @Override
                                    public void onFailure(ErrorCode errorCode) {
                                        dismissDialog();
                                        if (errorCode != null && !TextUtils.isEmpty(errorCode.getMessage())) {
                                            // Only a non-null error with a non-empty message shows
                                            // anything; otherwise the dialog is just dismissed.
                                            // For "20010011", the amount is set to "0" and the
                                            // flow finishes as a success, so getAmount returns "0"
                                            // and the success page balance is computed from it.
                                            if ("20010011".equals(errorCode.getCode())) {
                                                orderInfo.amount = "0";
                                                finishWithSuccess("", balance);
                                            } else if ("20010095".equals(errorCode.getCode()) || "20010007".equals(errorCode.getCode())) {
                                                // Each branch picks a dialog: a date-settings
                                                // prompt, a coded dialog, a last-order prompt, or
                                                // the generic retry dialog. The message keeps the
                                                // HTTP prefix, which the dialogs strip before
                                                // display.
                                                showSettingsDialog(ReportErrorEnum.ERR_HTTP.prefix + errorCode.getMessage());
                                            } else if ("20010017".equals(errorCode.getCode()) || "20010034".equals(errorCode.getCode())) {
                                                showCodedError(errorCode.getCode(), errorCode.getMessage());
                                            } else if ("20010216".equals(errorCode.getCode())) {
                                                showWriteInfoDialog(ReportErrorEnum.ERR_HTTP.prefix + errorCode.getMessage());
                                            } else {
                                                showWriteErrorDialog(ReportErrorEnum.ERR_HTTP.prefix + errorCode.getMessage());
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    });
                } catch (Exception e) {
                    // Any exception in the read, match or history steps ends here; the tracking
                    // event carries the raw exception message.
                    AppLog.log(tag, "applyWriteCardWithPayInfo:" + e.toString());
                    showReadError(e);
                    e.printStackTrace();
                    TrackerDataReport.reportApplyWrite("ex:" + e.getMessage());
                }
            }
        });
    }

    /**
     * Cards that start with the GUANG_DONG net number skip the server query and apply with
     * autoCompute false, so their history check is skipped. For other cards the server answer
     * decides: "true" in any letter case means true, and a failed query also means true.
     */
    private void verifyOrderAndApply(String orderId, String cardNo) {
        if (StringUtils.isNotEmpty(cardNo) && cardNo.startsWith(CardHandleClient.EtcChannel.GUANG_DONG.getNetNo())) {
            applyWriteCard(false);
            return;
        }
        new AutoComputeTask(this) {
            @Override
            protected void onSucceed(String autoCompute) {
                super.onSucceed(autoCompute);
                applyWriteCard("true".equalsIgnoreCase(autoCompute));
            }

            @Override
            protected void onError() {
                super.onError();
                applyWriteCard(true);
            }
        }.request(orderId);
    }

    /**
     * Runs on the applyWriteCard background thread. The flag is cleared first so that a failure
     * from an earlier attempt does not block a retry, and the whole check is skipped when
     * autoCompute is false.
     */
    private void checkHcbFiles(final boolean autoCompute, final UserCard card, final String cardNo) throws Exception {
        hcbCheckFailed = false;
        if (autoCompute) {
            List<HcbFile0018> list = cardHandler.readCardHistory(50);
            traceLogger.log("读取0018文件（上报交易记录和校验读取0018文件是否成功）");

            // A null history list means the read failed. An empty list passes this step and is
            // handled by the forced check below.
            if (list == null) {
                showReadError(new Exception(getString(R.string.read_charge_record_fail)));
                TrackerDataReport.reportApplyWrite("read0018fail");
                hcbCheckFailed = true;
                return;
            }

            // Saving the card and uploading records is posted to the UI thread and not waited for;
            // errors there are only printed.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ModelCacheManager.getInstance(ModelCacheManager.class).saveUserCard(mActivity, card);
                        ModelCacheManager.getInstance(ModelCacheManager.class).uploadCardRecords(mActivity, cardNo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // The forced check needs four things: a positive balance, a card outside GUANG_DONG,
            // the config switch on, and no cached history for the order's card. For example, a
            // card with balance 0 passes even with no history. The order card number equals cardNo
            // here, because checkCardMatch already passed.
            if (balance > 0 && !cardNo.startsWith(CardHandleClient.EtcChannel.GUANG_DONG.getNetNo())
                    && "true".equals(ConfigManager.getString("etc_force_check_0018", "true"))
                    && CardHandleClient.getCachedHistory(orderInfo.cardNo).size() < 1) {
                showWriteErrorDialog(getString(R.string.read_0018_fail) + "卡号:" + orderInfo.cardNo + "余额:" + EtcHelper.formatFenToYuan(balance));
                TrackerDataReport.reportApplyWrite("check0018fail");
                hcbCheckFailed = true;
            }
        }
    }

    /**
     * Called on the UI thread from the apply success callback. For the OBU read way, a lost device
     * connection stops the flow before any card access.
     */
    protected void readCardForWrite() {
        if (ReadCardWayHelper.isObuReadWay() && !DeviceConnectManger.getDeviceConnectManger(mActivity).isConnected()) {
            Exception exception = new Exception("充值宝连接已断开,请打开充值宝，重新连接");
            showReadError(exception);
            ErrorReporter.reportException(exception, "InitVfjSDK", tag);
            return;
        }
        // Cleared so that the retry button of a read error restarts the whole charge instead of
        // calling onReadError.
        needReadRetry = false;
        showDialog(getString(R.string.reading));
        AsyncTaskUtils.executeRunnableAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    // The same reinitialise-if-null step as in applyWriteCard, because the handler
                    // may have been released between the two reads.
                    if (cardHandler == null) {
                        initVfjSdk();
                    }

                    // With the write-card option on, the reader opened during applyWriteCard is
                    // reused and the number read and channel check are skipped.
                    if (!WriteCardUtils.isWriteCardOptionOn()) {
                        cardHandler.readCardNumber();
                        if (CardHandleClient.isChannelChanged()) {
                            initVfjSdk();
                            cardHandler.readCardNumber();
                        }
                    }
                    final UserCard userCard = cardHandler.ReadUserCard(true);
                    traceLogger.log("读取卡片信息（判断订单与当前ETC卡号是否一致）");
                    // The card is cached and the success event tracked before the null check, so
                    // both happen even when the read returns null.
                    CacheStore.put("UserCard", userCard);
                    Analytics.getInstance().trackEvent("etc_data", "oub_read_card", "OBU_read_card_success", 1);
                    if (userCard == null) {
                        AppLog.log(tag, "readCard: card is null");
                        showReadError(null);
                    } else {
                        writeCard(userCard);
                    }
                } catch (Exception e) {
                    AppLog.log(tag, "readCard:" + e.toString());
                    showReadError(e);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Called from background threads. A mismatch posts the dialog and returns false right away, so
     * the caller must stop; the dialog's retry restarts the whole charge.
     */
    private boolean checkCardMatch(final String cardNo) {
        if (orderInfo.cardNo.equals(cardNo)) {
            return true;
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissDialog();
                    SoundPlayer.playReread(mActivity);

                    String message = "读取到的卡(" + cardNo + ")与订单的卡不是同一张卡，请放入正确的卡片:" + orderInfo.cardNo;
                    // A mismatch counts toward maxFailCount like the other failure dialogs.
                    if (recordFailure(message)) {
                        return;
                    }
                    ReadCardTipDialog dialog = new ReadCardTipDialog(mActivity);
                    dialog.setContentText(message);
                    dialog.setShowConfirmButton(true);
                    dialog.setConfirmText(getString(R.string.re_read));
                    dialog.setConfirmButtonTextColor(R.color.c8_blue_color);
                    dialog.setCancelText(getString(R.string.cancel));
                    dialog.setConfirmClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startCharge();
                        }
                    });
                    dialog.show();
                }
            });
            return false;
        }
    }

    /**
     * Runs on the readCardForWrite background thread. The result of the write command does not
     * come back here; it arrives later through onMapResponse or onReadError.
     */
    protected void writeCard(final UserCard userCard) {
        EtcHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                showDialog(getString(R.string.writting));
            }
        });
        try {
            CardInfoWrapper cardInfoWrapper = new CardInfoWrapper(userCard.getF0015());
            String cardNo = SimpleUtils.bytes2hex(cardInfoWrapper.getNetNo()) + cardInfoWrapper.getCardNo();
            if (!checkCardMatch(cardNo)) {
                return;
            }

            // Local value that hides the pre-write field; it is compared with this.balance below.
            int balance = userCard.getBalance();
            // 读取最新余额
            if (!WriteCardUtils.isWriteCardOptionOn()) {
                // With the write-card option off, the card is read again so the comparison uses
                // its latest balance instead of the passed card.
                balance = cardHandler.readUserCard(true).getBalance();
            }

            // With a baseline of 10000 and a fee of 5000: a read of 10000 sends the write command,
            // and 15000 counts as already written and goes straight to success. A read of 12000,
            // or any lower value, matches neither branch, so nothing further is done here. An
            // empty amount also skips the second branch.
            if (this.balance == balance) {
                cardHandler.sendCommand(getDepositFee(), orderInfo.orderId);
            } else if (!TextUtils.isEmpty(orderInfo.amount) && (balance >= this.balance + getDepositFee())) {
                loadHcbRecords();
                submitDepositSuccess(new ArrayMap<String, Object>(), balance);
            }
        } catch (Exception e) {
            EtcHelper.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    dismissDialog();
                }
            });
            // Each write failure path adds its own suffix to the message: fail1 and fail2 come
            // from reportWriteResult, fail3 and fail4 from onReadError, and fail5 from here.
            showWriteFail(new Exception(e.getMessage() + "fail5"));
            e.printStackTrace();
        }
    }

    /**
     * Accepts a null exception, in which case the generic read tip is shown. The retry button
     * calls onReadError when needReadRetry is set and restarts the charge otherwise.
     */
    protected void showReadError(final Exception exception) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissDialog();
                String msg = exception == null ? null : exception.getMessage();
                if ("false".equals(showExceptionDetail)) {
                    msg = "";
                }
                SoundPlayer.playReread(mActivity);
                ReadCardTipDialog dialog = new ReadCardTipDialog(mActivity);
                dialog.setShowConfirmButton(true);
                dialog.setConfirmText(getString(R.string.re_read));
                dialog.setConfirmButtonTextColor(R.color.c8_blue_color);
                dialog.setConfirmClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (needReadRetry) {
                            onReadError(null);
                        } else {
                            startCharge();
                        }
                    }
                });
                // An empty or hidden message falls back to the NFC or OBU read tip, chosen the
                // same way as in showReadCardTip.
                if (TextUtils.isEmpty(msg)) {
                    if (ReadCardWayHelper.isNfcReadWay()) {
                        msg = getString(R.string.un_read_your_card);
                    } else {
                        msg = getString(R.string.un_read_your_card_obu);
                    }
                }
                dialog.setContentTipAndErr(msg);
                // The message is counted before the dialog is shown. When the failure view takes
                // over, the dialog is not shown and the exception is not reported.
                if (recordFailure(msg)) {
                    return;
                }
                dialog.show();
                ErrorReporter.reportException(exception, "ReadCard", tag);
            }
        });
    }

    /**
     * The entry point for each attempt and for the retry buttons. Each check that fails stops the
     * charge before any card access, and read ways other than NFC and OBU go straight to the order
     * check.
     */
    protected void startCharge() {
        startTime = System.currentTimeMillis();
        if (autoCharge) {
            TrackerDataReport.reportChargeData("etc_charge_button_auto");
        }
        TrackerDataReport.reportChargeData("etc_charge_button");
        if (ReadCardWayHelper.isNfcReadWay()) {
            if (cardHandler == null || cardHandler.getReader() == null) {
                showReadError(new Exception(getString(R.string.un_read_your_card)));
                return;
            }
        } else if (ReadCardWayHelper.isObuReadWay()) {
            // OBU charging needs feeChecked to be set; otherwise the onDeviceNotReady hook handles
            // it.
            if (!feeChecked) {
                onDeviceNotReady();
                return;
            }
            if (!DeviceConnectManger.getDeviceConnectManger(mActivity).isConnected()) {
                onDeviceDisconnected();
                return;
            }
        }

        verifyOrderAndApply(orderInfo.orderId, orderInfo.cardNo);
    }

    /**
     * The exception must not be null, because its message is read; every caller in this class
     * passes a new Exception.
     */
    protected void showWriteFail(final Exception exception) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissDialog();
                // The rollback report with result 0 is sent before recordFailure, so it goes out
                // even when the failure view replaces the dialog.
                reportCardRollback();
                SoundPlayer.playChargeFail(mActivity);

                String msg = exception.getMessage();

                if (recordFailure(msg)) {
                    return;
                }
                ReadCardTipDialog dialog = new ReadCardTipDialog(mActivity);
                dialog.setCancelable(false);
                dialog.setCancelText(getString(R.string.cancel));
                dialog.setContentTipAndErr(msg);
                dialog.setShowConfirmButton(true);
                dialog.setConfirmText(getString(R.string.re_read));
                dialog.setConfirmButtonTextColor(R.color.c8_blue_color);
                dialog.setConfirmClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startCharge();
                    }
                });
                dialog.show();
            }
        });
        // Reported on the calling thread right away, not inside the posted runnable, so it also
        // runs when the dialog is suppressed.
        ErrorReporter.reportException(exception, "ReadCard", tag);
    }

    /**
     * recordFailure receives the full message, while the dialog shows it with the report prefix
     * removed.
     */
    protected void showWriteErrorDialog(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissDialog();
                SoundPlayer.playChargeFail(mActivity);

                if (recordFailure(msg)) {
                    return;
                }
                ReadCardTipDialog dialog = new ReadCardTipDialog(mActivity);
                dialog.setCancelable(false);
                dialog.setCancelText(getString(R.string.cancel));
                dialog.setContentText(ReportErrorEnum.removePrefix(msg));
                dialog.setShowConfirmButton(true);
                dialog.setConfirmText(getString(R.string.re_try));
                dialog.setConfirmButtonTextColor(R.color.c8_blue_color);
                dialog.setConfirmClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startCharge();
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Decides whether the write really succeeded by reading the card again. It counts as success
     * when the balance grew by at least the fee, or when the callback map contains "qtLoadOk"
     * whatever the balance. With a baseline of 10000 and a fee of 5000, a read of 15000 succeeds,
     * while 14999 without that key fails with fail1.
     */
    private void reportWriteResult(final Map map) {
        try {
            Analytics.getInstance().trackEvent("etc_data", "oub_read_card", "OBU_read_card_success", 1);
            UserCard userCard = cardHandler.readUserCard(true);
            int balance = userCard.getBalance();

            CardInfoWrapper infoWrapper = new CardInfoWrapper(userCard.getF0015());
            String cardNo = SimpleUtils.bytes2hex(infoWrapper.getNetNo()) + infoWrapper.getCardNo();

            if ((!TextUtils.isEmpty(orderInfo.amount) && (balance >= this.balance + getDepositFee())) ||
                    (map != null && map.containsKey("qtLoadOk"))) {
                ArrayMap<String, Object> paramMap = new ArrayMap<>();
                // The device number is looked up from the card that was just read, not from the
                // order.
                paramMap.put("deviceNo", TerminalIdHelper.getTerminalIdByCardNo(cardNo));
                // Bill and time fields come from the history only when the read card is the order
                // card and outside GUANG_DONG; otherwise the request is sent without them.
                if (orderInfo.cardNo.equals(cardNo) && !cardNo.startsWith(CardHandleClient.EtcChannel.GUANG_DONG.getNetNo())) {
                    List<HcbFile0018> list = hcbFiles;
                    if (CollectionUtils.isEmpty(list)) {
                        list = cardHandler.readCardHistoryList(WriteCardUtils.getWriteCardFinishCount());
                    }
                    if (list.size() > 0) {
                        HcbFile0018 hcbFile0018 = list.get(0);
                        paramMap.put("cardBill", hcbFile0018.transactionTrack);
                        long time = System.currentTimeMillis();
                        try {
                            // The record's date and time strings are joined and parsed as
                            // yyyyMMddHHmmss; if parsing fails, depositTime keeps the current
                            // time.
                            time = DateFormatUtils.parse(hcbFile0018.transactionDate + hcbFile0018.transactionTime, "yyyyMMddHHmmss").getTime();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        paramMap.put("depositTime", time);
                    }
                }
                // Without a callback map, as on the onReadError success path, the trace fields are
                // sent as "00".
                if (map != null) {
                    paramMap.put("tacNo", map.get("TAC"));
                    // A missing SystemTrace is sent as "00", but missing TAC or TerminalTrace
                    // entries are sent as null.
                    paramMap.put("sysTrace", map.get("SystemTrace") != null ? map.get("SystemTrace") : "00");
                    paramMap.put("terminalTrace", map.get("TerminalTrace"));
                } else {
                    paramMap.put("tacNo", "00");
                    paramMap.put("sysTrace", "00");
                    paramMap.put("terminalTrace", "00");
                }

                // The extra command fields are added only for "qtLoadOk" results, and each missing
                // key is sent as an empty string.
                if (map != null && map.containsKey("qtLoadOk")) {
                    if (map.containsKey("cosResponse")) {
                        paramMap.put("cosResponse", map.get("cosResponse"));
                    } else {
                        paramMap.put("cosResponse", "");
                    }
                    if (map.containsKey("command")) {
                        paramMap.put("command", map.get("command"));//写卡命令
                    } else {
                        paramMap.put("command", "");
                    }
                    if (map.containsKey("rechargeId")) {
                        paramMap.put("rechargeId", map.get("rechargeId"));
                    } else {
                        paramMap.put("rechargeId", "");
                    }
                }
                if (autoCharge) {
                    TrackerDataReport.reportChargeData("etc_charge_write_card_success_auto");
                }
                TrackerDataReport.reportChargeData("etc_charge_write_card_success");
                // The channel is read from the stored order in BindCardStore, not from orderInfo.
                if ("BAITIAO".equals(BindCardStore.getOrderInfo().chanel)) {
                    TrackerDataReport.reportClickedData("EtcLoanCampaign_写卡成功");
                }

                // The success request carries the balance just read, which only the config-driven
                // result path in finishWithSuccess uses.
                submitDepositSuccess(paramMap, balance);
            } else {
                if (autoCharge) {
                    TrackerDataReport.reportChargeData("etc_charge_write_card_fail_auto");
                }
                TrackerDataReport.reportChargeData("etc_charge_write_card_fail");
                showWriteFail(new Exception(getString(R.string.charge_failed) + "fail1"));
            }
        } catch (Exception e) {
            if (autoCharge) {
                TrackerDataReport.reportChargeData("etc_charge_write_card_fail_auto");
            }
            TrackerDataReport.reportChargeData("etc_charge_write_card_fail");
            // Any exception here, including one from reading the card again, is shown as a write
            // failure with the fail2 suffix and reported.
            showWriteFail(new Exception(e.getMessage() + "fail2"));
            ErrorReporter.reportException(e, "ReadCard", tag);
            e.printStackTrace();
        }
    }

    /**
     * Adds orderNo and result 1 to the caller's map, so the same map object becomes the request
     * body.
     */
    protected void submitDepositSuccess(final ArrayMap<String, Object> params, final int balance) {
        params.put("orderNo", orderInfo.orderId);
        params.put("result", 1);

        // The request is created on the UI thread because HttpTask shows a progress dialog.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissDialog();
                new HttpTask<Void>(mActivity) {
                    @Override
                    protected void onError() {
                        super.onError();
                        // Success and error both finish as a success, so the success page appears
                        // whatever the server answers.
                        finishWithSuccess("", balance);
                    }

                    @Override
                    protected void onSucceed(Void o) {
                        super.onSucceed(o);
                        finishWithSuccess("", balance);
                    }

                    @Override
                    public String getRemoteServiceAPIUrl() {
                        return "/mobile/deposit-success";
                    }

                    @Override
                    public boolean isSecuredAction() {
                        return true;
                    }

                    @Override
                    protected boolean isShowProgressDialog() {
                        return true;
                    }
                }.execute(new RequestParams(params));
            }
        });
    }

    /**
     * Plays the success sound, picks one of two result pages by config, and closes this activity.
     * billNo is passed only to the config-driven helper.
     */
    private void finishWithSuccess(final String billNo, final int balance) {
        if (orderInfo != null && orderInfo.thirdOrders != null && orderInfo.thirdOrders.size() > 0) {
            TrackerDataReport.reportChargeData("insurance_guide_page_writecard_success");
        }
        SoundPlayer.playChargeSuccess(mActivity);
        try {
            // Reads the cached card and stores the same object back under the same key; errors
            // from the cast are only printed.
            UserCard userCard = (UserCard) CacheStore.get("UserCard");
            CacheStore.put("UserCard", userCard);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if ("true".equals(ConfigManager.getString("etc_pay_success_jump_type", "false"))) {
            RechargeResultHelper.showRechargeSuccess(getAmount(), EtcHelper.fenToYuanFloat(balance), billNo);
        } else {
            Intent intent = new Intent(mActivity, ChargeSucceedActivity.class);
            intent.putExtra("amount", getAmount());
            // This page shows the baseline plus the fee, not the balance passed in. For example, a
            // baseline of 10000 and a fee of 5000 shows the formatted 15000, whatever was read
            // after the write.
            intent.putExtra("balance", EtcHelper.formatFenToYuan(getDepositFee() + this.balance));
            startActivity(intent);
        }
        // Finishes right after starting the result page, so returning from it skips this activity.
        finish();
    }

    protected String getAmount() {
        return orderInfo.amount;
    }

    /**
     * Turns the amount string into an integer by multiplying it by "100", so an amount of "50"
     * gives 5000. Every balance comparison and the write command use this value, so the amount and
     * the card balance must be in matching units.
     */
    protected int getDepositFee() {
        return EtcHelper.multiplyToInt(orderInfo.amount, "100");
    }

    @Override
    public void onResponse(String s) {

    }

    @Override
    public void onCardRead(UserCard userCard) {

    }

    /**
     * The success callback of the write command. History is loaded first so that reportWriteResult
     * can use hcbFiles. loadHcbRecords is outside any try here, so an exception from its retry
     * leaves this method before the report.
     */
    @Override
    public void onMapResponse(Map map) {
        traceLogger.log("写卡操作成功");
        loadHcbRecords();
        traceLogger.log("读取0018文件上报");
        reportWriteResult(map);
        traceLogger.flush();
        WriteCardUtils.trackElapsedTime(System.currentTimeMillis() - startTime);
    }

    /**
     * The failure callback of the write command. The card may still have been written, so the
     * balance is checked again before a failure is declared. The catch below may run with e null,
     * which is why it only adds e's message when e is present.
     */
    @Override
    public void onReadError(final Exception e) {
        traceLogger.log("写卡操作失败");
        try {
            loadHcbRecords();
            traceLogger.log("读取0018文件上报");
            boolean guiZhou = false;
            int balance = 0;
            // Cards that start with the GUI_ZHOU net number are not read again; their local
            // balance stays 0, so they always take the failure branch.
            if (StringUtils.isNotEmpty(orderInfo.cardNo) && orderInfo.cardNo.startsWith(CardHandleClient.EtcChannel.GUI_ZHOU.getNetNo())) {
                guiZhou = true;
            } else {
                UserCard userCard = cardHandler.readUserCard(true);
                balance = userCard.getBalance();
            }

            // 如果余额有增加,则上报写卡成功
            if (!guiZhou && balance >= this.balance + getDepositFee()) {
                // The balance grew by at least the fee, so the write is treated as done.
                // reportWriteResult reads the card again and, with a null map, sends the trace
                // fields as "00".
                reportWriteResult(null);
            } else {
                if (autoCharge) {
                    TrackerDataReport.reportChargeData("etc_charge_write_card_fail_auto");
                }
                TrackerDataReport.reportChargeData("etc_charge_write_card_fail");

                ErrorReporter.reportException(e, "LOAD", tag);
                showWriteFail(new Exception(e.getMessage() + "fail3"));
            }
        } catch (Exception ex) {
            if (autoCharge) {
                TrackerDataReport.reportChargeData("etc_charge_write_card_fail_auto");
            }
            TrackerDataReport.reportChargeData("etc_charge_write_card_fail");

            String msg;
            if (e != null) {
                msg = ex.getMessage() + e.getMessage() + "fail4";
            } else {
                msg = ex.getMessage() + "fail4";
            }
            showWriteFail(new Exception(msg));
            ex.printStackTrace();
        }
        traceLogger.flush();
    }

    // 上报写卡失败
    private void reportCardRollback() {
        // Without a handler there is no card number for the device lookup, so nothing is reported.
        if (cardHandler == null) {
            return;
        }
        ArrayMap<String, Object> paramMap = new ArrayMap<>();
        paramMap.put("orderNo", orderInfo.orderId);
        paramMap.put("deviceNo", TerminalIdHelper.getTerminalIdByCardNo(cardHandler.getCardNum()));
        paramMap.put("result", 0);
        // The handler's last card number is used both for the device number and for the report
        // call.
        WriteResultModel.getInstance(WriteResultModel.class).reportWriteResult(mActivity, paramMap, cardHandler.getCardNum());
    }

    @Override
    protected void onDestroy() {
        // The shared client state is released first and then the instance, which is nulled so that
        // no released handler stays reachable from this activity.
        super.onDestroy();
        TrackerDataReport.closeReport();
        UIMessageCenter.getInstance().notifyOrderStatusChangeMsg();
        CardHandleClient.logoffAndRelease();
        if (cardHandler != null) {
            cardHandler.release();
            cardHandler = null;
        }
    }

    /**
     * Reads the write-finish history count into hcbFiles and uploads the card records only when
     * some were read. A first exception gets one more try, and an exception from that try goes to
     * the caller.
     */
    private void loadHcbRecords() {
        if (cardHandler == null) {
            return;
        }
        try {
            hcbFiles = cardHandler.readCardHistoryTimed(WriteCardUtils.getWriteCardFinishCount());
        } catch (Exception e) {
            hcbFiles = cardHandler.readCardHistoryTimed(WriteCardUtils.getWriteCardFinishCount());
            e.printStackTrace();
        }

        if (hcbFiles == null || hcbFiles.isEmpty()) {
            return;
        }

        // The upload is posted to the UI thread and not waited for; it uses the handler's card
        // number at the time it runs.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ModelCacheManager.getInstance(ModelCacheManager.class).uploadCardRecords(mActivity, cardHandler.getCardNum());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns true only on the failure whose count equals maxFailCount and only if a failure view
     * exists; in that case the caller skips its own dialog.
     */
    protected boolean recordFailure(String error) {
        failCount++;
        if (failCount == maxFailCount && writeCardFailView != null) {
            writeCardFailView.showFailReportView(error);
            return true;
        }
        return false;
    }

    protected void showSettingsDialog(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissDialog();
                SoundPlayer.playChargeFail(mActivity);
                if (recordFailure(msg)) {
                    return;
                }
                ReadCardTipDialog dialog = new ReadCardTipDialog(mActivity);
                dialog.setCancelable(false);
                dialog.setContentText(ReportErrorEnum.removePrefix(msg));
                dialog.setShowConfirmButton(true);
                dialog.setConfirmText(getString(R.string.go_setting));
                dialog.setCancelText(getString(R.string.cancel));
                dialog.setConfirmButtonTextColor(R.color.c8_blue_color);
                dialog.setConfirmClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The confirm button opens the system date settings and does not retry the
                        // charge.
                        startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
                    }
                });
                dialog.show();
            }
        });
    }

    @Override
    protected void registerListeners() {
        super.registerListeners();
        // Starts the whole flow: the fee check ends by starting the charge or by showing the fee
        // tip.
        loadFeeOrder(orderInfo.orderId);
    }

    /**
     * The fee order shown in the tip, or null when there is none or loading failed; the tip's pay
     * action uses its trade number, amount and source id.
     */
    protected FeeOrderInfo feeOrderInfo;
    protected PayFeeTipView payFeeTipView;
    /**
     * Must be true before an OBU charge can continue past startCharge.
     */
    protected boolean feeChecked;
    protected boolean feeHandled = false;

    /**
     * When fees are turned off in config, or the fee order is missing a trade number or source id,
     * or there is no tip view, the charge starts at once. Otherwise the tip is shown and the
     * charge waits for the fee payment result in onActivityResult.
     */
    protected void loadFeeOrder(String orderId) {
        // The OBU read way goes to startCharge and the NFC read way to startObuCharge; the same
        // mapping is repeated in each branch below.
        if ("false".equals(ConfigManager.getString("etc_open_service_fee", "true"))) {
            if (ReadCardWayHelper.isObuReadWay()) {
                startCharge();
            } else if (ReadCardWayHelper.isNfcReadWay()) {
                startObuCharge();
            }
            feeHandled = true;
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("orderNo", orderId);

        new NewDepositFeeOrderTask(this) {
            @Override
            protected void onSucceed(FeeOrderInfo feeOrderInfo) {
                super.onSucceed(feeOrderInfo);
                if (feeOrderInfo == null || TextUtils.isEmpty(feeOrderInfo.tradeNo)
                        || TextUtils.isEmpty(feeOrderInfo.sourceId) || payFeeTipView == null) {
                    if (ReadCardWayHelper.isObuReadWay()) {
                        startCharge();
                    } else if (ReadCardWayHelper.isNfcReadWay()) {
                        startObuCharge();
                    }
                    feeHandled = true;
                    return;
                }

                EtcNewBaseWriteActivity.this.feeOrderInfo = feeOrderInfo;
                // The tip shows a balance of "0" unless the fee order has an available balance.
                String balance = "0";
                boolean isFullAmount = false;
                if (feeOrderInfo.order != null && !TextUtils.isEmpty(feeOrderInfo.order.availableBalance)) {
                    balance = feeOrderInfo.order.availableBalance;
                    // Strings are compared exactly: an amount of "3.00" with a ceiling of "3.00"
                    // marks the full amount, but "3" with "3.00" does not.
                    if (!TextUtils.isEmpty(feeOrderInfo.amount)
                            && !TextUtils.isEmpty(feeOrderInfo.order.ceiling)
                            && feeOrderInfo.amount.equals(feeOrderInfo.order.ceiling)) {
                        isFullAmount = true;
                    }
                }
                payFeeTipView.setFeeOrderInfo(feeOrderInfo);
                payFeeTipView.setFeeInfo(orderInfo.amount, balance, feeOrderInfo.rated, feeOrderInfo.amount, isFullAmount);
            }

            @Override
            protected void onError() {
                super.onError();
                // A failed fee lookup clears any earlier fee order and lets the charge go on
                // without a fee.
                EtcNewBaseWriteActivity.this.feeOrderInfo = null;
                if (ReadCardWayHelper.isObuReadWay()) {
                    startCharge();
                } else if (ReadCardWayHelper.isNfcReadWay()) {
                    startObuCharge();
                }
                feeHandled = true;
            }
        }.execute(new RequestParams(params));
    }

    /**
     * Does nothing here; subclasses can override it to start an NFC-way charge.
     */
    protected void startObuCharge() {

    }

    protected void onDeviceDisconnected() {

    }

    protected void onDeviceNotReady() {
    }

    /**
     * Request code that onActivityResult matches to the fee payment result.
     */
    private static final int PAY_FEE_CODE = 10000;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Other request codes are ignored here. A cancelled or failed payment shows the fee tip
        // again instead of charging.
        if (requestCode == PAY_FEE_CODE) {
            if (Activity.RESULT_OK == resultCode) {
                payFeeTipView.setVisibility(View.GONE);
                if (ReadCardWayHelper.isObuReadWay()) {
                    startCharge();
                } else if (ReadCardWayHelper.isNfcReadWay()) {
                    startObuCharge();
                }
                feeHandled = true;
            } else {
                payFeeTipView.setVisibility(View.VISIBLE);
                ToastManager.getInstance().show("服务费支付失败");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While the fee tip is visible, the back key goes to the tip.
        if (payFeeTipView != null && payFeeTipView.getVisibility() == View.VISIBLE) {
            payFeeTipView.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Does not call recordFailure, so these errors do not count toward maxFailCount. The cancel
     * button is hidden, and the only choice is either the order detail page for "20010017" or a
     * new order for any other code.
     */
    protected void showCodedError(final String code, final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissDialog();
                SoundPlayer.playChargeFail(mActivity);
                ReadCardTipDialog dialog = new ReadCardTipDialog(mActivity);
                dialog.setCancelable(false);
                dialog.setContentText(msg);
                dialog.setShowConfirmButton(true);
                dialog.showCancelButton(false);
                if ("20010017".equals(code)) {
                    dialog.setConfirmText(getString(R.string.text_see_detail));
                } else {
                    dialog.setConfirmText(getString(R.string.re_write_card));
                }
                dialog.setCancelText(getString(R.string.cancel));
                dialog.setConfirmButtonTextColor(R.color.c8_blue_color);
                dialog.setConfirmClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the detail page with whatever order fields exist, then leaves
                        // through barLeftClick.
                        if ("20010017".equals(code)) {
                            ChargeRecord record = new ChargeRecord();
                            if (orderInfo != null) {
                                record.amount = orderInfo.amount;
                                record.orderNo = orderInfo.orderId;
                                record.payMethod = orderInfo.chanel;
                            }
                            Intent intent = new Intent(mActivity, EtcOrderDetailActivity.class);
                            intent.putExtra("order_info", record);
                            startActivity(intent);
                            barLeftClick();
                        } else {
                            clearOrderAndFinish();
                        }
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Keeps only the amount and the current bound card's number, owner and plate, then replaces
     * the stored order with them, starts order creation and closes this page. Without an order, an
     * empty one is saved.
     */
    private void clearOrderAndFinish() {
        EtcOrderInfo info = new EtcOrderInfo();
        if (orderInfo != null) {
            info.amount = orderInfo.amount;
            info.cardNo = BindCardStore.getCurrentCard().cardNo;
            info.cardOwner = BindCardStore.getCurrentCard().cardUserName;
            info.plateNumber = BindCardStore.getCurrentCard().plateNumber;
        }
        BindCardStore.saveOrderInfo(info);
        EtcHelper.startCreateOrder(mActivity);
        finish();
    }

    /**
     * The confirm button looks up the last unfinished order instead of retrying this one.
     */
    protected void showWriteInfoDialog(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissDialog();
                SoundPlayer.playChargeFail(mActivity);
                if (recordFailure(msg)) {
                    return;
                }

                ReadCardTipDialog dialog = new ReadCardTipDialog(mActivity);
                dialog.setCancelable(false);
                dialog.setContentText(ReportErrorEnum.removePrefix(msg));
                dialog.setShowConfirmButton(true);
                dialog.setConfirmText(getString(R.string.etc_write_info_to_card));
                dialog.setCancelText(getString(R.string.cancel));
                dialog.setConfirmButtonTextColor(R.color.c8_blue_color);
                dialog.setConfirmClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        queryLastOrder(orderInfo.orderId);
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * On a complete answer, the fields of orderInfo are overwritten in place. Later fee,
     * card-match and report steps then work on the unfinished order, and the charge restarts for
     * it. The answer is complete when it has a deposit amount, an order id and a card.
     */
    private void queryLastOrder(String orderId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("orderNo", orderId);
        new LastOrderUnCloseTask(this) {

            @Override
            protected void onSucceed(LastOrderUnCloseInfo uncloseInfo) {
                super.onSucceed(uncloseInfo);
                if (uncloseInfo != null && !TextUtils.isEmpty(uncloseInfo.depositAmount)
                        && !TextUtils.isEmpty(uncloseInfo.orderId) && !TextUtils.isEmpty(uncloseInfo.etcCard)) {
                    orderInfo.orderId = uncloseInfo.orderId;
                    orderInfo.amount = uncloseInfo.depositAmount;
                    orderInfo.cardNo = uncloseInfo.etcCard;
                    orderInfo.plateNumber = uncloseInfo.vanNumber;
                    orderInfo.chanel = uncloseInfo.channel;

                    if (ReadCardWayHelper.isObuReadWay()) {
                        startCharge();
                    } else if (ReadCardWayHelper.isNfcReadWay()) {
                        startObuCharge();
                    }
                } else {
                    // An incomplete answer leaves orderInfo as it was and only shows a toast.
                    showToast("上一笔待写卡订单信息不完善");
                }
            }

            @Override
            protected void onError() {
                super.onError();
            }
        }.execute(new RequestParams(params));
    }
}
