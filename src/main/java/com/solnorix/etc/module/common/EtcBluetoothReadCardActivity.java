/*
 * Reads an ETC card through a Bluetooth OBU reader and then sends the result on to a flow picked
 * by the launching intent's action. init checks Bluetooth support. setupView sets the title and
 * button mode from the action and then does one of three things: connects on its own, sends the
 * user to ChooseObuActivity, or applies a cached device type. A connect, whether automatic or from
 * the main button, ends in onObuConnected and then startReadCard. startReadCard reads the card on
 * a background thread, caches it, and switches on the action to navigate, bind, check a cancel, or
 * recharge. The client, the mode flags, tipText and the connect-failure counters are shared across
 * these paths, and onDestroy releases the reader.
 */
package com.solnorix.etc.module.common;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.storage.cache.CacheStore;
import com.elvelin.gz.hcb.UserCard;
import com.synevik.util.SimpleUtils;
import com.solnorix.analytics.Analytics;
import com.solnorix.async.AsyncTaskUtils;
import com.solnorix.common.toast.ToastManager;
import com.solnorix.etc.router.EtcRouter2;
import com.solnorix.etc.config.ConfigManager;
import com.solnorix.etc.guangdong.GuangdongRechargeClient;
import com.solnorix.etc.http.task.BindCardTask;
import com.solnorix.etc.http.task.ErrorCode;
import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.http.task.TaskResult;
import com.solnorix.etc.ktx.ViewModelExtKt;
import com.solnorix.etc.model.BindCardStore;
import com.solnorix.etc.model.ModelCacheManager;
import com.solnorix.etc.model.entities.BindCardInfo;
import com.solnorix.etc.module.cancelcard.apply.CancelCardResultActivity;
import com.solnorix.etc.module.cancelcard.apply.SubmitInfoHolder;
import com.solnorix.etc.module.cancelcard.bean.CancelSubmitInfo;
import com.solnorix.etc.module.charge.ChargeRecordActivity;
import com.solnorix.etc.module.common.viewmodel.DebitOrderViewModel;
import com.solnorix.etc.module.debitcard.apply.DebitOpenWriteCardActivity;
import com.solnorix.etc.module.opencard.bean.DebitCardOrder;
import com.solnorix.etc.module.traffic_record.TrafficRecordActivity;
import com.solnorix.etc.module.writeup.WriteupNavigator;
import com.solnorix.etc.module.xingyun.InvoiceMainActivity;
import com.solnorix.etc.reader.DeviceConnectManger;
import com.solnorix.etc.track.TrackerDataReport;
import com.solnorix.utils.AppLog;
import com.solnorix.etc.utils.CardInfoWrapper;
import com.solnorix.etc.utils.CardOwnerInfo;
import com.solnorix.etc.utils.EtcHelper;
import com.solnorix.etc.utils.ErrorReporter;
import com.solnorix.etc.utils.ReadCardWayHelper;
import com.solnorix.etc.utils.RechargeResultHelper;
import com.solnorix.etc.utils.ReportErrorEnum;
import com.solnorix.etc.utils.SoundPlayer;
import com.solnorix.etc.utils.permission.PermissionRequester;
import com.solnorix.etc.utils.permission.SimplePermissionCallback;
import com.solnorix.etc.card.CardHandleClient;
import com.solnorix.etc.widget.ReadCardTipDialog;
import com.solnorix.etc.widget.UIMessageCenter;
import com.solnorix.etcobureader.reader.BluetoothConnectCallback;
import com.solnorix.etcobureader.reader.ObuReader;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.utils.text.StringUtils;

import java.util.HashMap;

/**
 * Card reading and reader callbacks run off the main thread, so every view change here goes
 * through runOnUiThread or EtcHelper.runOnMainThread. Two methods, showDialog and dismissDialog,
 * are overridden to show reading progress in the page's own views rather than in a popup.
 */
public class EtcBluetoothReadCardActivity extends BaseActivity {

    private ImageView blueIconView;
    private ImageView findingIconView;
    private TextView nfcReaderView;
    private TextView oneKeyButton;
    /**
     * Device-specific hint text set by applyDeviceType. It is written back into statusTipView
     * whenever scanning or reading ends. If no device type matched, it stays null.
     */
    private String tipText;
    private TextView statusIngView;
    private TextView statusTipView;
    /**
     * Created in onDeviceNumberSuccess, or lazily on the read thread if that did not happen. It is
     * rebuilt when the card channel changes and is released and cleared in onDestroy.
     */
    private CardHandleClient cardHandleClient;
    /**
     * Loaded from config in setupView. When it equals "false", the read-error dialog drops the
     * exception message and shows the generic unread-card text instead.
     */
    private String showExceptionDialog = "false";
    /**
     * Set by initTitleByAction when the action is one of the five bind actions. It picks the bind
     * title, the button label and the bind variant of each device tip.
     */
    private boolean bindMode = false;
    /**
     * Set only for the "gx_98_active" action. It is checked after bindMode, and selects the
     * activation title and button label.
     */
    private boolean activeMode = false;
    /**
     * Set in init from DeviceConnectManger.supportBlue. setupView, the one-key button and
     * applyDeviceType each check it before doing any Bluetooth work.
     */
    private boolean bluetoothSupported;
    /**
     * Incremented each time a connect error is shown. On the next successful connect it is sent to
     * analytics and then reset to zero.
     */
    private int connectFailCount = 0;
    /**
     * Passed as the last argument of every connectDevice call. It turns true once connectFailCount
     * reaches 2, and nothing in this class sets it back to false.
     */
    private boolean forceConnectRetry = false;
    /**
     * Provides the debit order that checkCancelBalance checks against, and receives the card
     * balance that is posted for the cancel result page.
     */
    private DebitOrderViewModel debitOrderViewModel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLog.logInfo("EtcBluetoothReadCardActivity");
        // The view model is fetched before super.onCreate, so the field already holds a value when
        // the base class runs its setup.
        debitOrderViewModel = ViewModelExtKt.getViewModel(DebitOrderViewModel.class);
        super.onCreate(savedInstanceState);
        // Records the page view and a charge-tracking event for opening this read page.
        openViewTrack();
        TrackerDataReport.reportChargeData("etc_obu_read_card_page");
    }

    @Override
    protected void init() {
        super.init();
        // Marks OBU as the current read way and caches the Bluetooth reader's display text under
        // "ReaderType" for later screens. Without Bluetooth support, the only thing that runs is
        // the not-supported dialog.
        bluetoothSupported = DeviceConnectManger.supportBlue(false);
        ReadCardWayHelper.useObuReadWay();
        CacheStore.put("ReaderType", (Object) CardHandleClient.ReaderType.BLUETOOTH.getDisplayText());

        if (bluetoothSupported) {
            blueCanUse();
            startCheck();
        } else {
            showNotSupportDialog();
        }

    }

    /**
     * Base-class hook. Building the client here lets startReadCard skip lazy creation.
     */
    @Override
    protected void onDeviceNumberSuccess() {
        initCardClient();
    }

    private void initCardClient() {
        try {
            // A failure is only printed and leaves cardHandleClient null. startReadCard then tries
            // again to obtain the client on its background thread.
            cardHandleClient = CardHandleClient.obtainClient(mActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shown when Bluetooth is unsupported, from init or from the one-key button. The dialog can be
     * cancelled, and its confirm button calls buyPhone(true).
     */
    private void showNotSupportDialog() {
        final ReadCardTipDialog dialog = new ReadCardTipDialog(mActivity);
        dialog.setContentText(getString(R.string.device_not_support_bluetooth_4));
        dialog.setCancelable(true);
        dialog.setCancelText(getString(R.string.cancel));
        dialog.setContentTitle(getString(R.string.read_fail));
        dialog.setConfirmText(getString(R.string.buy_now));
        dialog.setConfirmButtonTextColor(R.color.c8_blue_color);
        dialog.setConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyPhone(true);
            }
        });

        dialog.show();
    }

    /**
     * Tracks a read attempt, plays the reading sound and switches the page into its reading state,
     * then does all card I/O on a background runnable. It returns false right away on every call;
     * results come back through navigation, dialogs or showReadError. Both the success and failure
     * paths end by restoring the page through dismissDialog on the UI thread.
     */
    private boolean startReadCard() {

        Analytics.getInstance().trackEvent("etc_data", "read_card_success_rate", "all_read_card_time", 1);
        SoundPlayer.playReading(mActivity);
        showDialog(getString(R.string.reading));
        AsyncTaskUtils.executeRunnableAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    try {
                        // A short pause before the first reader command. If the thread is
                        // interrupted, the error is printed and the read carries on.
                        Thread.sleep(400);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Covers the case where onDeviceNumberSuccess never ran or failed to build a
                    // client.
                    if (cardHandleClient == null) {
                        cardHandleClient = CardHandleClient.obtainClient(mActivity);
                    }

                    cardHandleClient.readCardNumber();
                    // If the first number read shows the channel has changed, the client is
                    // rebuilt and the number is read again, so the user-card read below goes
                    // through the new client.
                    if (CardHandleClient.isChannelChanged()) {
                        initCardClient();
                        cardHandleClient.readCardNumber();
                    }
                    final UserCard userCard = cardHandleClient.ReadUserCard(true);
                    // A null card goes to showReadError. The dismissDialog call after the if-else
                    // still runs, so the reading state is cleared as well.
                    if (userCard == null) {
                        showReadError(new Exception("卡片信息读取失败，请重新读卡"));
                    } else {
                        // The balance is captured before any branch. It is used by the bind
                        // threshold check, the cancel-balance check and the readRecharge card
                        // record.
                        int balance = userCard.getBalance();
                        // The client receives the card's F0015 data before anything is cached or
                        // navigated, and the same data also builds the CardInfoWrapper below.
                        cardHandleClient.processData(userCard.getF0015());
                        Analytics.getInstance().trackEvent("etc_data", "read_card_success_rate", "read_card_success_time", 1);

                        //save caches
                        CacheStore.put("UserCard", userCard);
                        AppLog.logInfo(String.format("%s", userCard));
                        final CardInfoWrapper cardInfo = new CardInfoWrapper(userCard.getF0015());
                        final CardOwnerInfo ownerInfo = new CardOwnerInfo(userCard.getF0016());
                        // Card id is the hex form of the network number followed by the card
                        // number. Most branches below rebuild this same value and trim it; the
                        // action_debit_cancel branch passes it untrimmed.
                        final String cardId = SimpleUtils.bytes2hex(cardInfo.getNetNo()) + cardInfo.getCardNo();
                        String action = getIntent().getAction();

                        // A locked card is unlocked before any navigation starts.
                        if (cardHandleClient.checkLocked()) {
                            cardHandleClient.unLockCard();
                        }

                        Analytics.getInstance().trackEvent("etc_data", "oub_read_card", "OBU_read_card_success", 1);

                        // Card history and caches are saved before the action switch, so pages
                        // opened by the switch can find the cached card.
                        saveCardInfo(userCard, cardId);

                        // With a null or empty action there is no navigation and no success sound.
                        // The page only leaves its reading state and stays open.
                        if (!TextUtils.isEmpty(action)) {
                            switch (action) {
                                // The record, invoice and traffic branches each open their page
                                // and finish this one. An action that matches no case falls out of
                                // the switch with nothing done.
                                case "ChargeRecord":
                                    //跳转充值记录页面
                                    Intent intent = new Intent(mActivity, ChargeRecordActivity.class);
                                    intent.setAction("ChargeRecord");
                                    startActivity(intent);
                                    finish();
                                    break;

                                case "OpenInvoice":
                                    Intent invoiceIntent = new Intent(mActivity, InvoiceMainActivity.class);
                                    invoiceIntent.setAction("OpenInvoice");
                                    startActivity(invoiceIntent);
                                    finish();
                                    break;

                                case "TrafficRecord": {
                                    Intent trafficIntent = new Intent(mActivity, TrafficRecordActivity.class);
                                    // The traffic page gets the trimmed plate number and the
                                    // trimmed card id as extras.
                                    trafficIntent.putExtra("traffic_car_number", cardInfo.getLicenseNo().trim());
                                    trafficIntent.putExtra("traffic_etc_card_number", (SimpleUtils.bytes2hex(cardInfo.getNetNo()) + cardInfo.getCardNo()).trim());
                                    startActivity(trafficIntent);
                                    finish();
                                    break;
                                }

                                // This is the only branch that posts its navigation to the UI
                                // thread, and the only navigating branch that does not call
                                // finish.
                                case "ConsumeRecord": {
                                    final String plateNumber = cardInfo.getLicenseNo().trim();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            WriteupNavigator.startWriteupFlow(mActivity, cardId.trim(), plateNumber);
                                        }
                                    });
                                    break;
                                }

                                // Five bind actions share this path. A balance above 10000000
                                // shows the refusal dialog instead of binding, but only when
                                // config "etc_debit_card_check" equals "true", which is also its
                                // default. For example, balance 10000001 with the default config
                                // shows the dialog, while 500, or any config value other than
                                // "true", calls bindCard.
                                case "bindCard":
                                case "action_tab_bind_recharge":
                                case "action_home_bind_recharge":
                                case "action_bind_recharge_order":
                                case "bindCardToSuccessH5": {
                                    final String bindCardCardNo = (SimpleUtils.bytes2hex(cardInfo.getNetNo()) + cardInfo.getCardNo()).trim();
                                    if (balance > 10000000) {
                                        if ("true".equals(ConfigManager.getString("etc_debit_card_check", "true"))) {
                                            showNoBindRechargeDialog(bindCardCardNo, balance);
                                        } else {
                                            bindCard(bindCardCardNo, cardInfo.getLicenseNo().trim(), ownerInfo.getOwnerName().trim());
                                        }
                                    } else {
                                        bindCard(bindCardCardNo, cardInfo.getLicenseNo().trim(), ownerInfo.getOwnerName().trim());
                                    }
                                    break;
                                }

                                // Checks that the card read matches the one recorded in
                                // SubmitInfoHolder for the cancel flow.
                                case "cancel_active": {
                                    String cancelCardId = (SimpleUtils.bytes2hex(cardInfo.getNetNo()) + cardInfo.getCardNo()).trim();
                                    checkCancelCardNo(cancelCardId);
                                    break;
                                }

                                // Hands the card id and balance to checkCancelBalance, which
                                // compares them with the cancel card number in the debit order
                                // view model.
                                case "action_debit_cancel": {
                                    checkCancelBalance(cardId, balance);
                                    break;
                                }

                                // Stores the read card, including its balance, as the current card
                                // before opening RechargeByReadActivity. It then sends a
                                // bind-card-change message with code 0 and finishes.
                                case "readRecharge": {
                                    BindCardInfo bind = new BindCardInfo();
                                    bind.cardNo = (SimpleUtils.bytes2hex(cardInfo.getNetNo()) + cardInfo.getCardNo()).trim();
                                    bind.plateNumber = cardInfo.getLicenseNo().trim();
                                    bind.cardUserName = ownerInfo.getOwnerName().trim();
                                    bind.balance = balance;
                                    BindCardStore.setCurrentCard(bind);

                                    Intent readRechargeIntent = new Intent(mActivity, RechargeByReadActivity.class);
                                    startActivity(readRechargeIntent);
                                    UIMessageCenter.getInstance().notifyBindEtcCardChangeMsg(0);
                                    finish();
                                    break;
                                }
                            }
                            // The success sound plays for every non-empty action once the switch
                            // completes, including actions that no case handles.
                            SoundPlayer.playReadSuccess(mActivity);
                        }
                    }
                    // Runs after every non-throwing path, even branches that have already finished
                    // the activity, so the button and status views are always restored.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();
                        }
                    });
                } catch (final Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();
                        }
                    });
                    showReadError(e);
                    e.printStackTrace();
                }
            }
        });
        return false;
    }

    /**
     * The whole method does nothing when the client is a GuangdongRechargeClient. Otherwise card
     * history is read on the caller's thread, and the id and card are then saved to
     * ModelCacheManager on the UI thread. A save failure is only printed and does not stop the
     * read flow.
     */
    private void saveCardInfo(final UserCard userCard, final String cardId) {
        if (!(cardHandleClient instanceof GuangdongRechargeClient)) {
            cardHandleClient.readCardHistoryTimed(50);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ModelCacheManager.getInstance(ModelCacheManager.class).saveCardId(mActivity, cardId);
                        ModelCacheManager.getInstance(ModelCacheManager.class).saveUserCard(mActivity, userCard);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Runs BindCardTask on the UI thread with the params "cardNo", "vanNumber" and "cardUserName".
     * Success and both error overloads each end in navigateAfterBind, so this page finishes
     * whatever the bind outcome. Results go out as code 0 on success and -1 on error.
     */
    private void bindCard(final String cardNo, final String plateNumber, final String cardUserName) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> params = new HashMap<>();
                params.put("cardNo", cardNo);
                params.put("vanNumber", plateNumber);
                params.put("cardUserName", cardUserName);
                new BindCardTask(mActivity) {
                    @Override
                    protected void onSucceed(Void aVoid) {
                        super.onSucceed(aVoid);
                        // An update message is sent only when no bound card existed before this
                        // bind.
                        if (!BindCardStore.hasBindCard()) {
                            UIMessageCenter.getInstance().notifyUpdateBindCardMsg();
                        }

                        final String action = getIntent().getAction();
                        // Only the three recharge actions set the current card after a successful
                        // bind, and this record carries no balance. The last case has no break,
                        // and any other action skips the block.
                        switch (action) {
                            case "action_bind_recharge_order":
                            case "action_tab_bind_recharge":
                            case "action_home_bind_recharge":
                                BindCardInfo bind = new BindCardInfo();
                                bind.cardNo = cardNo;
                                bind.plateNumber = plateNumber;
                                bind.cardUserName = cardUserName;
                                BindCardStore.setCurrentCard(bind);
                        }
                        UIMessageCenter.getInstance().notifyBindCardResultMsg(0);
                        navigateAfterBind();
                    }

                    @Override
                    protected void onError(TaskResult.Status status) {
                        super.onError(status);
                        // Both error overloads save the card as current and also save it as
                        // bind-fail info, so later screens can show the card that failed.
                        BindCardInfo bind = new BindCardInfo();
                        bind.cardNo = cardNo;
                        bind.plateNumber = plateNumber;
                        bind.cardUserName = cardUserName;
                        BindCardStore.setCurrentCard(bind);
                        BindCardStore.saveBindFailInfo(bind);
                        UIMessageCenter.getInstance().notifyBindCardResultMsg(-1);
                        navigateAfterBind();
                    }

                    @Override
                    protected void onError(ErrorCode errorCode) {
                        super.onError(errorCode);
                        BindCardInfo bind = new BindCardInfo();
                        bind.cardNo = cardNo;
                        bind.plateNumber = plateNumber;
                        bind.cardUserName = cardUserName;
                        BindCardStore.setCurrentCard(bind);
                        BindCardStore.saveBindFailInfo(bind);
                        UIMessageCenter.getInstance().notifyBindCardResultMsg(-1);
                        navigateAfterBind();
                    }
                }.execute(new RequestParams(params));
            }
        });
    }

    /**
     * Routes by action after a bind attempt, then always finishes. The tab and home recharge
     * actions open the same deposit-home route. The order action opens the charge record page, the
     * H5 action reports bind success, and "bindCard" only finishes.
     */
    private void navigateAfterBind() {
        String action = getIntent().getAction();
        switch (action) {
            case "action_tab_bind_recharge":
                EtcRouter2.openUrl(mActivity, "ymm://etc/deposit-home");
                break;
            case "action_home_bind_recharge":
                EtcRouter2.openUrl(mActivity, "ymm://etc/deposit-home");
                break;
            case "action_bind_recharge_order":
                startActivity(new Intent(this, ChargeRecordActivity.class));
                break;
            case "bindCardToSuccessH5":
                Analytics.getInstance().trackEvent("etc_data", "etcPrActivity2x_click_Success_Bluetooth");
                BindActivityHelper.reportBindCardSuccess();
                break;
        }
        finish();
    }

    /**
     * The dialog is built on the UI thread, while the exception is reported on the calling thread
     * straight away. The message is cleared when showExceptionDialog is "false", and an empty
     * message falls back to the unread-card string.
     */
    private void showReadError(final Exception e) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SoundPlayer.playChargeFail(mActivity);
                String errorMsg = e.getMessage();
                if ("false".equals(showExceptionDialog)) {
                    errorMsg = "";
                }
                final ReadCardTipDialog dialog = new ReadCardTipDialog(mActivity);
                dialog.setShowConfirmButton(true);
                dialog.setCancelText(getString(R.string.cancel));
                dialog.setConfirmText(getString(R.string.re_read));
                dialog.setContentTitle(getString(R.string.read_fail));
                dialog.setConfirmButtonTextColor(R.color.c8_blue_color);
                dialog.setConfirmClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Re-read starts startReadCard only while the reader is still connected.
                        // Otherwise it just disconnects, and the user has to reconnect with the
                        // main button.
                        DeviceConnectManger manger = DeviceConnectManger.getDeviceConnectManger(mActivity);
                        if (manger.isConnected()) {
                            startReadCard();
                        } else {
                            manger.disConnect();
                        }
                    }
                });
                dialog.setContentTipAndErr(TextUtils.isEmpty(errorMsg) ? getString(R.string.un_read_your_card_obu) : errorMsg);
                dialog.setCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cancel prepares the recharge result state and then leaves the page.
                        RechargeResultHelper.prepareActivity(mActivity);
                        finish();
                    }
                });
                dialog.show();
            }
        });
        ErrorReporter.reportException(e, "ReadCard", "EtcBluetoothReadCardActivity");
    }

    @Override
    protected void setupView() {
        super.setupView();
        // Read before the views are bound, so it is set before any read error can show.
        showExceptionDialog = ConfigManager.getString("etc_dialog_show_exception", "true");
        oneKeyButton = (TextView) findViewById(R.id.btn_one_key);
        blueIconView = (ImageView) findViewById(R.id.img_blue_icon);
        findingIconView = (ImageView) findViewById(R.id.img_finding_icon);
        nfcReaderView = (TextView) findViewById(R.id.tv_change_nfc_reader);
        nfcReaderView = (TextView) findViewById(R.id.tv_change_nfc_reader);
        statusIngView = (TextView) findViewById(R.id.tv_status_ing);
        statusIngView.setText("");
        statusTipView = (TextView) findViewById(R.id.tv_status_tip_two);

        // Must come after oneKeyButton is bound, or the mode-specific button label would be
        // skipped by its null check.
        initTitleByAction();

        setRightBtnVisibility(View.VISIBLE);
        setRightBtnText(getString(R.string.change_obu));
        // Changing the OBU opens ChooseObuActivity with the same action and a BackPage extra
        // naming this page, and finishes this page.
        setRightBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.getInstance().trackEvent("etc_data", "tiedcard_normal_choice_device");
                TrackerDataReport.reportChargeData("etc_change_obu_button");
                Intent intent = new Intent(mActivity, ChooseObuActivity.class);
                intent.setAction(getIntent().getAction());
                intent.putExtra("BackPage", "EtcBluetoothReadCardActivity");
                startActivity(intent);
                finish();
            }
        });
        // With no cached OBU type and Bluetooth available, the page either connects on its own or,
        // when auto-scan is off, goes straight to the chooser.
        final String deviceType = CacheStore.get("ObuDevice");
        if (deviceType == null && bluetoothSupported) {
            if (!DeviceConnectManger.isAutoScan()) {
                Intent intent = new Intent(mActivity, ChooseObuActivity.class);
                intent.setAction(getIntent().getAction());
                intent.putExtra("BackPage", "EtcBluetoothReadCardActivity");
                startActivity(intent);
                finish();
                // This early return skips the one-key listener and the NFC visibility check,
                // because the page is already finishing.
                return;
            }
            // The automatic connect starts only after the location permission is granted. The
            // scanning state is shown before connectDevice is called and again in its startScan
            // callback.
            PermissionRequester.requestWithRationale(
                    mActivity,
                    mActivity.getString(R.string.open_permission_tip),
                    new SimplePermissionCallback() {
                        @Override
                        public void grantSuccess(String... grantsPermissions) {
                            setScanningState(true);
                            DeviceConnectManger manger = DeviceConnectManger.getDeviceConnectManger(mActivity);
                            manger.connectDevice(new BluetoothConnectCallback() {
                                @Override
                                public void startScan() {
                                    setScanningState(true);
                                }

                                @Override
                                public void connectSuccess() {
                                    setScanningState(false);
                                    EtcHelper.runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            onObuConnected();
                                        }
                                    });
                                }

                                @Override
                                public void connectFail(final ObuReader.ConnectStatus status) {
                                    setScanningState(false);
                                    // When several devices are found, or an OBU type must be
                                    // chosen, the status message is shown as a toast and the user
                                    // is moved to the chooser. Every other failure shows the
                                    // reconnect dialog.
                                    if (status.getCode() == ObuReader.ConnectStatus.MORE_DEVICE.getCode() ||
                                            status.getCode() == ObuReader.ConnectStatus.NEED_CHOOSE_OBU_TYPE.getCode()) {
                                        EtcHelper.runOnMainThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastManager.getInstance().show(mActivity, status.getMessage());
                                            }
                                        });
                                        Intent intent = new Intent(mActivity, ChooseObuActivity.class);
                                        intent.setAction(getIntent().getAction());
                                        intent.putExtra("BackPage", "EtcBluetoothReadCardActivity");
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        TrackerDataReport.reportChargeData("etc_obu_connect_fail");
                                        showConnectError(status);
                                    }
                                }
                            }, true, forceConnectRetry);
                        }
                    },
                    DeviceConnectManger.sLocationPermission
            );
        } else {
            // Reached with a cached type, or when Bluetooth is unsupported. In the second case
            // applyDeviceType matches nothing and changes nothing.
            applyDeviceType(deviceType);
        }


        // The manual path shows the GPS tip and then reads at once if a reader is already
        // connected, or connects first if blueCanUse returns true. If neither holds, nothing
        // happens after the tip.
        oneKeyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!bluetoothSupported) {
                    showNotSupportDialog();
                    return;
                }
                PermissionRequester.requestWithRationale(
                        mActivity,
                        mActivity.getString(R.string.open_permission_tip),
                        new SimplePermissionCallback() {
                            @Override
                            public void grantSuccess(String... grantsPermissions) {
                                DeviceConnectManger.showGpsOpenTip(mActivity);
                                //点击一键绑定按钮
                                TrackerDataReport.reportChargeData("etc_read_card_button");
                                DeviceConnectManger manger = DeviceConnectManger.getDeviceConnectManger(mActivity);
                                if (manger.isConnected()) {
                                    startReadCard();
                                } else if (blueCanUse()) {
                                    manger.connectDevice(new BluetoothConnectCallback() {
                                        @Override
                                        public void startScan() {
                                            setScanningState(true);
                                        }

                                        @Override
                                        public void connectSuccess() {
                                            //连接成功回调
                                            setScanningState(false);
                                            EtcHelper.runOnMainThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Device info is reported only on this manual
                                                    // connect path, just before reading.
                                                    DeviceConnectManger.reportYmmDeviceInfo(mActivity);
                                                    onObuConnected();
                                                }
                                            });
                                        }

                                        @Override
                                        public void connectFail(final ObuReader.ConnectStatus status) {
                                            // Unlike the automatic path, every connect failure
                                            // here goes to the reconnect dialog, with no redirect
                                            // to the chooser.
                                            TrackerDataReport.reportChargeData("etc_obu_connect_fail");
                                            setScanningState(false);
                                            showConnectError(status);
                                        }
                                    }, true, forceConnectRetry);
                                }
                            }
                        },
                        DeviceConnectManger.sLocationPermission
                );
            }
        });
        // The NFC switch link is hidden when the base class reports no NFC support.
        if (!mIsSupportNFC) {
            nfcReaderView.setVisibility(View.GONE);
        }
    }

    /**
     * Called after a successful connect. It clears the scanning UI and then, on the main thread,
     * logs the failure count with the cached device type, resets the count and starts reading. Any
     * exception in that runnable is ignored.
     */
    private void onObuConnected() {
        setScanningState(false);
        EtcHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String deviceType = CacheStore.get("ObuDevice");
                    Analytics.getInstance().trackEvent("etc_data", deviceType, "fail_count", String.valueOf(connectFailCount));
                    connectFailCount = 0;
                    TrackerDataReport.reportChargeData("etc_obu_connect_success");
                    startReadCard();
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Switches the page between connecting and idle. While connecting, the finding icon spins, the
     * button is disabled and shows connecting text, and the nav buttons are hidden. When idle,
     * those are restored, the button label follows bindMode, then activeMode, then the default,
     * and the device tip comes back.
     */
    private void setScanningState(final boolean scanning) {
        EtcHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (scanning) {
                    findingIconView.setImageResource(R.drawable.blue_finding);
                    Animation anim = AnimationUtils.loadAnimation(mActivity, R.anim.bluetooth_find_anim);
                    anim.setInterpolator(new LinearInterpolator());
                    findingIconView.setVisibility(View.VISIBLE);
                    // The animation is set on the icon only when loadAnimation returned a value.
                    if (anim != null) {
                        findingIconView.setAnimation(anim);
                        findingIconView.startAnimation(anim);
                    }
                    oneKeyButton.setEnabled(false);
                    oneKeyButton.setText(getResources().getString(R.string.etc_blue_btn_text_2));
                    if (statusTipView != null) {
                        statusTipView.setText(getString(R.string.writing_obu_tip));
                    }

                    if (statusIngView != null) {
                        statusIngView.setText(getString(R.string.connecting));
                    }
                    setRightBtnVisibility(View.GONE);
                    showBackBtn(View.GONE);
                } else {
                    findingIconView.clearAnimation();
                    oneKeyButton.setEnabled(true);
                    findingIconView.setVisibility(View.INVISIBLE);

                    if (bindMode) {
                        oneKeyButton.setText(getResources().getString(R.string.bind_etc_card_text));
                    } else if (activeMode) {
                        oneKeyButton.setText(getResources().getString(R.string.etc_blue_btn_text_active));
                    } else {
                        oneKeyButton.setText(getResources().getString(R.string.etc_blue_btn_text_1));
                    }
                    if (statusTipView != null) {
                        statusTipView.setText(tipText);
                    }

                    if (statusIngView != null) {
                        statusIngView.setText("");
                    }
                    setRightBtnVisibility(View.VISIBLE);
                    showBackBtn(View.VISIBLE);
                }
            }
        });
    }

    /**
     * The layout, title and page alias below are fixed values for this Bluetooth read page.
     */
    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_bluetooth_open_read_card;
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.read_card;
    }

    /**
     * The title-bar back button and the system back button share exitPage, which stops any playing
     * sound and prepares the recharge result state before finishing.
     */
    @Override
    protected void barLeftClick() {
        exitPage();
    }

    @Override
    protected void registerListeners() {
        super.registerListeners();
        // Switching to NFC reading sets the NFC read way and moves to EtcNfcReadCardActivity with
        // the same action, finishing this page.
        nfcReaderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReadCardWayHelper.switchToNfcReadWay(mActivity);
                Intent intent = new Intent(mActivity, EtcNfcReadCardActivity.class);
                intent.setAction(getIntent().getAction());
                startActivity(intent);
                finish();
            }
        });
    }

    private void exitPage() {
        SoundPlayer.stop();
        RechargeResultHelper.prepareActivity(mActivity);
        finish();
    }

    @Override
    public void onBackPressed() {
        exitPage();
    }

    /**
     * Counts the failure and shows a connect-error dialog that cannot be cancelled by back. The
     * count turns on forceConnectRetry only when it reaches exactly 2. For example, the first
     * failure gives count 1 with no change, the second gives 2 and sets the flag, and later
     * failures leave it true.
     */
    private void showConnectError(final ObuReader.ConnectStatus status) {
        EtcHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                connectFailCount++;
                if (connectFailCount == 2) {
                    forceConnectRetry = true;
                }
                final ReadCardTipDialog dialog = new ReadCardTipDialog(mActivity);
                dialog.setContentTipAndErr(ReportErrorEnum.ERR_CONNECT.prefix + status.getMessage());
                dialog.setShowConfirmButton(true);
                dialog.setCancelText(getString(R.string.cancel));
                dialog.setCancelable(false);
                dialog.setContentTitle(getString(R.string.read_fail));
                dialog.setConfirmButtonTextColor(R.color.c8_blue_color);
                dialog.setConfirmText(getString(R.string.re_connect));
                dialog.setConfirmClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reconnect replays the main button's click, so it repeats the permission
                        // request, the GPS tip and the connect logic.
                        EtcBluetoothReadCardActivity.this.oneKeyButton.performClick();
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * A null or empty action leaves both modes false, which gives the plain read title and label.
     * bindMode is checked before activeMode when choosing text.
     */
    private void initTitleByAction() {
        final String action = getIntent().getAction();
        if (!TextUtils.isEmpty(action)) {
            if ("action_bind_recharge_order".equals(action)
                    || "action_tab_bind_recharge".equals(action)
                    || "action_home_bind_recharge".equals(action)
                    || "bindCard".equals(action)
                    || "bindCardToSuccessH5".equals(action)) {
                bindMode = true;
            }
            if ("gx_98_active".equals(action)) {
                activeMode = true;
            }
        }
        if (bindMode) {
            setTitleText(getString(R.string.bind_etc_card));
            if (oneKeyButton != null) {
                oneKeyButton.setText(R.string.bind_etc_card_text);
            }
        } else if (activeMode) {
            setTitleText(getString(R.string.active_etc_card));
            if (oneKeyButton != null) {
                oneKeyButton.setText(R.string.etc_blue_btn_text_active);
            }
        } else {
            setTitleText(getString(R.string.read_card));
            if (oneKeyButton != null) {
                oneKeyButton.setText(R.string.etc_blue_btn_text_1);
            }
        }
    }

    /**
     * Stops any scan and releases the reader at class level through logoffAndRelease, then
     * releases and clears this page's client so no later call reuses it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        DeviceConnectManger.getDeviceConnectManger(this).stopScan();
        CardHandleClient.logoffAndRelease();
        if (cardHandleClient != null) {
            cardHandleClient.release();
            cardHandleClient = null;
        }
    }

    /**
     * Overridden to show reading state in the page instead of a popup. It disables the button,
     * shows the caption and the reading image with the read animation, and hides the nav buttons.
     */
    @Override
    protected void showDialog(String caption) {
        if (oneKeyButton != null) {
            oneKeyButton.setEnabled(false);
        }
        if (statusIngView != null) {
            statusIngView.setText(caption);
        }
        if (statusTipView != null) {
            statusTipView.setText(getString(R.string.writing_obu_tip));
        }

        Animation anim = AnimationUtils.loadAnimation(mActivity, R.anim.bluetooth_read_anim);
        anim.setInterpolator(new LinearInterpolator());

        if (findingIconView != null) {
            findingIconView.setVisibility(View.VISIBLE);
            findingIconView.setImageResource(R.drawable.reading);
            findingIconView.setAnimation(anim);
            findingIconView.startAnimation(anim);
        }
        setRightBtnVisibility(View.GONE);
        showBackBtn(View.GONE);
    }

    /**
     * Undoes showDialog. It does not reset the button label, which keeps whatever text it had
     * before reading started.
     */
    @Override
    protected void dismissDialog() {
        if (oneKeyButton != null) {
            oneKeyButton.setEnabled(true);
        }
        if (statusIngView != null) {
            statusIngView.setText("");
        }
        if (statusTipView != null) {
            statusTipView.setText(tipText);
        }
        if (findingIconView != null) {
            findingIconView.clearAnimation();
            findingIconView.setVisibility(View.INVISIBLE);
        }
        setRightBtnVisibility(View.VISIBLE);
        showBackBtn(View.VISIBLE);
    }

    @Override
    public String getPageAlias() {
        return "pv_read_card_by_blue";
    }

    /**
     * For each known type string, sets the reader icon and the read tip, using the bind variant in
     * bindMode, shows the tip and tells the connection manager the type. "JU_LI_AUTO" is
     * registered as "JU_LI", and "NEW_ENCRYPT_JIN_YI" reuses the JIN_YI tips with its own icon.
     * Null or unknown types, or Bluetooth being unsupported, change nothing.
     */
    private void applyDeviceType(String deviceType) {
        if ("JIN_YI".equals(deviceType) && bluetoothSupported) {
            blueIconView.setImageResource(R.drawable.mark_jinyi);
            tipText = getString(R.string.d_jinyi_tip_read);
            if (bindMode) {
                tipText = getString(R.string.d_jinyi_tip_read_bind);
            }
            statusTipView.setText(tipText);
            DeviceConnectManger.getDeviceConnectManger(mActivity).setDeviceType("JIN_YI");

        } else if ("JU_LI".equals(deviceType) && bluetoothSupported) {
            blueIconView.setImageResource(R.drawable.mark_juli);
            tipText = getString(R.string.d_juli_tip_read);
            if (bindMode) {
                tipText = getString(R.string.d_juli_tip_read_bind);
            }
            statusTipView.setText(tipText);
            DeviceConnectManger.getDeviceConnectManger(mActivity).setDeviceType("JU_LI");

        } else if ("JU_LI_AUTO".equals(deviceType) && bluetoothSupported) {
            blueIconView.setImageResource(R.drawable.mark_juli_auto);
            tipText = getString(R.string.d_juli_auto_tip_read);
            if (bindMode) {
                tipText = getString(R.string.d_juli_auto_tip_read_bind);
            }
            statusTipView.setText(tipText);
            DeviceConnectManger.getDeviceConnectManger(mActivity).setDeviceType("JU_LI");

        } else if ("AI_TE_SI".equals(deviceType) && bluetoothSupported) {
            blueIconView.setImageResource(R.drawable.mark_aits);
            tipText = getString(R.string.d_aits_tip_read);
            if (bindMode) {
                tipText = getString(R.string.d_aits_tip_read_bind);
            }
            statusTipView.setText(tipText);
            DeviceConnectManger.getDeviceConnectManger(mActivity).setDeviceType("AI_TE_SI");

        } else if ("WAN_JI".equals(deviceType) && bluetoothSupported) {
            blueIconView.setImageResource(R.drawable.mark_aldaria);
            tipText = getString(R.string.d_aldaria_tip_read);
            if (bindMode) {
                tipText = getString(R.string.d_aldaria_tip_read_bind);
            }
            statusTipView.setText(tipText);
            DeviceConnectManger.getDeviceConnectManger(mActivity).setDeviceType("WAN_JI");
        } else if ("NEW_ENCRYPT_JIN_YI".equals(deviceType) && bluetoothSupported) {
            blueIconView.setImageResource(R.drawable.mark_jinyi_new);
            tipText = getString(R.string.d_jinyi_tip_read);
            if (bindMode) {
                tipText = getString(R.string.d_jinyi_tip_read_bind);
            }
            statusTipView.setText(tipText);
            DeviceConnectManger.getDeviceConnectManger(mActivity).setDeviceType("NEW_ENCRYPT_JIN_YI");
        }
    }

    /**
     * Runs on the read thread. An empty submitted card number, or one that differs from the card
     * read, shows a dialog on the UI thread listing both numbers, where re-read starts
     * startReadCard. A match finishes the page.
     */
    private void checkCancelCardNo(final String cardNo) {
        CancelSubmitInfo submitInfo = SubmitInfoHolder.getSubmitInfo();
        if (TextUtils.isEmpty(submitInfo.cardNo) || !submitInfo.cardNo.equals(cardNo)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissDialog();
                    CancelSubmitInfo submitInfo = SubmitInfoHolder.getSubmitInfo();
                    String confirmCardNo = submitInfo != null ? submitInfo.cardNo : "";
                    String contentText = "读取到的卡号(" + cardNo + ")与销卡卡号不一致，请读取销卡卡片:" + confirmCardNo;
                    final ReadCardTipDialog dialog = new ReadCardTipDialog(mActivity);
                    dialog.setContentText(contentText);
                    dialog.setContentTitle("销卡卡号不正确");
                    dialog.setShowConfirmButton(true);
                    dialog.setConfirmText(getString(R.string.re_read));
                    dialog.setConfirmButtonTextColor(R.color.c8_blue_color);
                    dialog.setCancelText(getString(R.string.cancel));
                    dialog.setConfirmClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startReadCard();
                        }
                    });

                    dialog.show();
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissDialog();
                    finish();
                }
            });
        }
    }

    /**
     * Checks the card read against the debit order's cancel card number. A missing order or
     * missing cancel number gives a dialog that finishes the page. An empty or different card, or
     * a balance above 10000000, gives a dialog that offers a re-read or opens
     * DebitOpenWriteCardActivity. A balance of 0 also leads to that write page. Any other balance
     * is posted to the view model before CancelCardResultActivity opens. For example, with
     * matching numbers, balance 0 shows the zero dialog and balance 1500 opens the result page
     * with 1500 posted.
     */
    protected void checkCancelBalance(final String cardNo, final int balance) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissDialog();
                DebitCardOrder debitCardOrder = debitOrderViewModel.getDebitCardOrder().getValue();
                if (debitCardOrder == null || StringUtils.isEmpty(debitCardOrder.cancelCardNo)) {
                    final ReadCardTipDialog dialog = new ReadCardTipDialog(mActivity);
                    dialog.setContentText("无销卡信息");
                    dialog.setContentTitle("请退出重试");
                    dialog.setCancelText("确定");
                    dialog.setCancelable(false);
                    dialog.setCancelClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finish();
                        }
                    });
                    dialog.show();
                } else {
                    String cancelCardNo = debitCardOrder.cancelCardNo;
                    if (StringUtils.isEmpty(cardNo) || balance > 10000000 || !cardNo.equals(cancelCardNo)) {
                        String errorMsg = "卡片信息异常,请使用卡片(" + cancelCardNo + ")重试或者直接激活新卡";
                        final ReadCardTipDialog dialog = new ReadCardTipDialog(mActivity);
                        dialog.setContentText(errorMsg);
                        dialog.setContentTitle("卡片信息异常");
                        dialog.setCancelable(false);
                        dialog.setShowConfirmButton(true);
                        dialog.setConfirmText(getString(R.string.re_read));
                        dialog.setConfirmButtonTextColor(R.color.c8_blue_color);
                        dialog.setCancelText("直接激活");
                        dialog.setConfirmClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startReadCard();
                            }
                        });
                        dialog.setCancelClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                                startActivity(new Intent(mActivity, DebitOpenWriteCardActivity.class));
                            }
                        });

                        dialog.show();
                    } else {
                        if (balance == 0) {
                            final ReadCardTipDialog dialog = new ReadCardTipDialog(mActivity);
                            dialog.setContentTitle("当前卡片余额为0");
                            dialog.setContentText("请直接激活新卡");
                            dialog.setCancelText("确定");
                            dialog.setCancelable(false);
                            dialog.setCancelClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    startActivity(new Intent(mActivity, DebitOpenWriteCardActivity.class));
                                    finish();
                                }
                            });
                            dialog.show();
                        } else {
                            debitOrderViewModel.getCardBalance().postValue(balance);
                            startActivity(new Intent(mActivity, CancelCardResultActivity.class));
                            finish();
                        }
                    }
                }
            }
        });
    }

    /**
     * A dialog that cannot be dismissed by back and has its confirm button hidden, so only cancel
     * remains. It shows the card number and the balance after EtcHelper.formatFenToYuan formats
     * it. No bind is started from this path.
     */
    protected void showNoBindRechargeDialog(final String cardNo, final int balance) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissDialog();
                final ReadCardTipDialog dialog = new ReadCardTipDialog(mActivity);
                dialog.setCancelable(false);
                dialog.setContentText("卡号:" + cardNo + "余额:" + EtcHelper.formatFenToYuan(balance));
                dialog.setContentTitle("记账卡不支持绑卡充值");
                dialog.setShowConfirmButton(false);
                dialog.setConfirmText(getString(R.string.ok));
                dialog.setCancelText(getString(R.string.cancel));
                dialog.setConfirmButtonTextColor(R.color.c8_blue_color);
                dialog.show();
            }
        });
    }


}
