/*
 * Reads an ETC card through the phone's NFC and sends the result to whichever flow the launching
 * intent's action names. onDeviceNumberSuccess obtains the shared CardHandleClient, and
 * onNewIntent wraps each discovered tag in an IsoReader, attaches it to that client and starts a
 * read, which the main button also starts. startReadCard reads and caches the user card, then, by
 * action, opens a record, invoice, writeup or recharge page, binds the card through BindCardTask,
 * or checks a card-cancellation flow. Read failures go to showReadErrorDialog, which picks its
 * text by exception type. showDialog and dismissDialog switch the page between its reading and
 * idle states, and onDestroy releases the client session.
 */
package com.solnorix.etc.module.common;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.storage.cache.CacheStore;
import com.elvelin.gz.hcb.UserCard;
import com.elvelin.utils.ApduException;
import com.elvelin.utils.VFJException;
import com.synevik.gpc.TdwGenPClient;
import com.synevik.util.SimpleUtils;
import com.solnorix.analytics.Analytics;
import com.solnorix.async.AsyncTaskUtils;
import com.solnorix.etc.router.EtcRouter2;
import com.solnorix.etc.config.ConfigManager;
import com.solnorix.etc.exception.ObuAckException;
import com.solnorix.etc.http.task.ErrorCode;
import com.solnorix.etc.http.task.TaskResult;
import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.http.task.BindCardTask;
import com.solnorix.etc.ktx.ViewModelExtKt;
import com.solnorix.etc.model.BindCardStore;
import com.solnorix.etc.model.entities.BindCardInfo;
import com.solnorix.etc.model.ModelCacheManager;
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
import com.solnorix.etc.track.TrackerDataReport;
import com.solnorix.etc.utils.CardInfoWrapper;
import com.solnorix.etc.utils.CardOwnerInfo;
import com.solnorix.etc.utils.ReportErrorEnum;
import com.solnorix.etc.utils.EtcHelper;
import com.solnorix.etc.utils.RechargeResultHelper;
import com.solnorix.etc.utils.ErrorReporter;
import com.solnorix.etc.utils.ReadCardWayHelper;
import com.solnorix.etc.utils.SoundPlayer;
import com.solnorix.etc.card.APDUErrorCode;
import com.solnorix.etc.card.CardHandleClient;
import com.solnorix.etc.widget.OpenNfcTipView;
import com.solnorix.etc.widget.ReadCardTipDialog;
import com.solnorix.etc.widget.UIMessageCenter;
import com.solnorix.etcobureader.reader.IsoReader;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.utils.text.StringUtils;

import java.util.HashMap;

/**
 * Relies on mActivity, mIsSupportNFC and mIsEnableNFC, which this class reads but does not
 * declare, so they come from BaseActivity.
 */
public class EtcNfcReadCardActivity extends BaseActivity {

    /**
     * Passed as the tag to ErrorReporter.reportException each time showReadErrorDialog runs.
     */
    public static final String TAG = EtcNfcReadCardActivity.class.getSimpleName();

    /**
     * Shared by the UI thread and the runnable in startReadCard. onDeviceNumberSuccess and
     * onNewIntent assign it, startReadCard may replace it, and onDestroy releases it and sets it
     * to null.
     */
    private CardHandleClient cardHandleClient;
    private TextView statusTextView;
    private TextView statusTipTextView;
    private ImageView findingIconView;
    private OpenNfcTipView nfcTipView;
    private TextView changeObuTextView;
    private TextView bindActionButton;
    /**
     * Only the exact value "false" hides the bracketed exception message in the read-failure
     * dialog. setupView overwrites this with the "etc_dialog_show_exception" config value, which
     * defaults to "true".
     */
    private String showExceptionDetail = "false";
    /**
     * Set by updateTitle for the five bind actions. It picks the title and button text, and the
     * idle tip that setupView and dismissDialog show.
     */
    private boolean isBindAction = false;
    /**
     * Set only for the "gx_98_active" action, and only changes the title and button text.
     */
    private boolean isActivateAction = false;

    /**
     * Reader for the most recently discovered tag. startReadCard attaches it to a freshly obtained
     * client when the card channel has changed.
     */
    private IsoReader nfcReader;

    /**
     * Read by checkDebitCardBalance, which takes the expected cancel card number from it and posts
     * the balance back to it.
     */
    private DebitOrderViewModel debitOrderViewModel;


    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_open_read_card;
    }

    @Override
    public String getPageAlias() {
        return "pv_read_card_by_nfc";
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.read_card;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the field is already set while the base class's
        // creation work runs.
        debitOrderViewModel = ViewModelExtKt.getViewModel(DebitOrderViewModel.class);
        super.onCreate(savedInstanceState);
        TrackerDataReport.reportChargeData("etc_nfc_read_card_page");
        openViewTrack();
    }

    @Override
    protected void init() {
        super.init();
        // onNewIntent only handles tags while ReadCardWayHelper.isNfcReadWay() holds. The reader
        // type's display text is cached under "ReaderType" for other code to read.
        ReadCardWayHelper.switchToNfcReadWay(mActivity);
        CacheStore.put("ReaderType", (Object) CardHandleClient.ReaderType.PHONE_NFC.getDisplayText());
        startCheck();
    }

    @Override
    protected void onDeviceNumberSuccess() {
        initCardHandleClient();
    }

    /**
     * If obtainClient throws, the stack trace is printed and the field keeps its earlier value,
     * which may be null. startReadCard then reports the missing client or reader as a read
     * failure.
     */
    private void initCardHandleClient() {
        try {
            cardHandleClient = CardHandleClient.obtainClient(mActivity);
        } catch (
                Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry point for the main button, each tag discovery and every "re-read" button. The read
     * itself runs in the runnable given to AsyncTaskUtils, and view work inside it is posted
     * through runOnUiThread.
     */
    private void startReadCard() {
        // With no client or no attached reader, no read starts and only the failure dialog with
        // the "cannot read your card" text appears.
        if (cardHandleClient == null || cardHandleClient.getReader() == null) {
            showReadErrorDialog(new Exception(getString(R.string.un_read_your_card)));
            return;
        }
        // Counts one attempt. The matching success event further down counts completed reads, so
        // the two together give a success rate.
        Analytics.getInstance().trackEvent("etc_data", "read_card_success_rate",
                "all_read_card_time", 1);
        SoundPlayer.playReading(mActivity);
        // The overridden showDialog opens no dialog: it shows the reading status and spinner and
        // hides the back and right title buttons until dismissDialog runs.
        showDialog(getString(R.string.reading));
        AsyncTaskUtils.executeRunnableAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    if (cardHandleClient == null) {
                        cardHandleClient = CardHandleClient.obtainClient(mActivity);
                    }
                    // The card number is read once. If the client then reports that the channel
                    // changed, a new client is obtained, the last tag's reader is attached to it
                    // and the number is read again before the full card is read.
                    cardHandleClient.readCardNumber();
                    if (CardHandleClient.isChannelChanged()) {
                        initCardHandleClient();
                        cardHandleClient.setReader(nfcReader);
                        cardHandleClient.readCardNumber();
                    }
                    final UserCard userCard = cardHandleClient.ReadUserCard(true);
                    // A null card gives a failure dialog with no detail text. Execution still
                    // reaches the dismissDialog post below.
                    if (userCard == null) {
                        showReadErrorDialog(null);
                    } else {
                        // Balance is taken once here and reused by the recharge, bind and
                        // debit-cancel branches.
                        final int balance = userCard.getBalance();
                        cardHandleClient.processData(userCard.getF0015());
                        SoundPlayer.playReadSuccess(mActivity);
                        Analytics.getInstance().trackEvent("etc_data", "read_card_success_rate", "read_card_success_time", 1);
                        CacheStore.put("UserCard", userCard);
                        final CardInfoWrapper cardInfo = new CardInfoWrapper(userCard.getF0015());
                        final CardOwnerInfo ownerInfo = new CardOwnerInfo(userCard.getF0016());
                        // Card number is the hex of the network number followed by the card
                        // number. It is left untrimmed here; most branches rebuild the same string
                        // and trim it, while ConsumeRecord trims this value and
                        // action_debit_cancel passes it unchanged.
                        final String cardNo = SimpleUtils.bytes2hex(cardInfo.getNetNo())
                                + cardInfo.getCardNo();

                        String act = getIntent().getAction();
                        // A locked card is unlocked before the card is cached and any flow
                        // continues.
                        if (cardHandleClient.checkLocked()) {
                            cardHandleClient.unLockCard();
                        }
                        // Runs before the switch, so the card is cached for every action,
                        // including ones that match no case.
                        saveCardInfo(userCard, cardNo);
                        // An action that matches no case only caches the card and then clears the
                        // reading status.
                        switch (act) {
                            // These page changes call startActivity and finish straight from the
                            // async runnable rather than posting them.
                            case "ChargeRecord":
                                Intent intent1 = new Intent(mActivity, ChargeRecordActivity.class);
                                intent1.setAction("ChargeRecord");
                                startActivity(intent1);
                                finish();
                                break;
                            case "OpenInvoice":
                                Intent invoiceIntent = new Intent(mActivity, InvoiceMainActivity.class);
                                invoiceIntent.setAction("OpenInvoice");
                                startActivity(invoiceIntent);
                                finish();
                                break;
                            // The only branch that neither finishes the activity nor posts a
                            // dialog. The writeup flow starts on the UI thread with the trimmed
                            // card number and plate.
                            case "ConsumeRecord":
                                final String plateNumber = cardInfo.getLicenseNo().trim();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        WriteupNavigator.startWriteupFlow(mActivity,
                                                cardNo.trim(), plateNumber);
                                    }
                                });
                                break;
                            case "TrafficRecord":
                                Intent intent = new Intent(mActivity, TrafficRecordActivity.class);
                                // Plate and trimmed card number go to the traffic record page as
                                // extras under these two keys.
                                intent.putExtra("traffic_car_number",
                                        cardInfo.getLicenseNo().trim());
                                intent.putExtra("traffic_etc_card_number",
                                        (SimpleUtils.bytes2hex(cardInfo.getNetNo())
                                                + cardInfo.getCardNo()).trim());
                                startActivity(intent);
                                finish();
                                break;
                            case "readRecharge":
                                // The card, plate, owner name and balance become the current card
                                // before RechargeByReadActivity opens. The change is then
                                // announced with code 0.
                                BindCardInfo info = new BindCardInfo();
                                info.cardNo = (SimpleUtils.bytes2hex(cardInfo.getNetNo())
                                        + cardInfo.getCardNo()).trim();
                                info.plateNumber = cardInfo.getLicenseNo().trim();
                                info.cardUserName = ownerInfo.getOwnerName().trim();
                                info.balance = balance;
                                BindCardStore.setCurrentCard(info);
                                Intent intent2 = new Intent(mActivity, RechargeByReadActivity.class);
                                startActivity(intent2);
                                UIMessageCenter.getInstance().notifyBindEtcCardChangeMsg(0);
                                finish();
                                break;
                            case "bindCard":
                                String cardNumber = (SimpleUtils.bytes2hex(cardInfo.getNetNo()) + cardInfo.getCardNo()).trim();
                                // Trace: with a balance of 10000001 and the config key absent
                                // (default "true"), the unsupported-balance dialog shows and
                                // nothing is bound. With "false", the card is bound anyway. A
                                // balance of exactly 10000000 is bound directly.
                                if (balance > 10000000) {
                                    String switchSetting = ConfigManager.getString("etc_debit_card_check", "true");
                                    if ("true".equals(switchSetting)) {
                                        showUnsupportedBalanceDialog(cardNumber, balance);
                                    } else {
                                        bindEtcCard(cardNumber, cardInfo.getLicenseNo().trim(), ownerInfo.getOwnerName().trim());
                                    }
                                } else {
                                    bindEtcCard(cardNumber, cardInfo.getLicenseNo().trim(), ownerInfo.getOwnerName().trim());
                                }
                                break;
                            // These four actions run the same balance check as bindCard. They
                            // differ only in bindEtcCard's success handling and finishBindFlow's
                            // navigation.
                            case "action_tab_bind_recharge":
                            case "action_home_bind_recharge":
                            case "action_bind_recharge_order":
                            case "bindCardToSuccessH5":
                                String cardInfoCode = (SimpleUtils.bytes2hex(cardInfo.getNetNo())
                                        + cardInfo.getCardNo()).trim();
                                if (balance > 10000000) {
                                    String switchSetting = ConfigManager.getString("etc_debit_card_check", "true");
                                    if ("true".equals(switchSetting)) {
                                        showUnsupportedBalanceDialog(cardInfoCode, balance);
                                    } else {
                                        bindEtcCard(cardInfoCode, cardInfo.getLicenseNo().trim(), ownerInfo.getOwnerName().trim());
                                    }
                                } else {
                                    bindEtcCard(cardInfoCode, cardInfo.getLicenseNo().trim(), ownerInfo.getOwnerName().trim());
                                }

                                break;
                            case "cancel_active":
                                // Passes the trimmed card number, which must match the number in
                                // SubmitInfoHolder's submit info.
                                checkCancelCard((SimpleUtils.bytes2hex(cardInfo.getNetNo()) + cardInfo.getCardNo()).trim());
                                break;
                            case "action_debit_cancel":
                                // Passes the untrimmed card number, which checkDebitCardBalance
                                // compares exactly with the order's cancel card number.
                                checkDebitCardBalance(cardNo, balance);
                                break;
                        }
                    }
                    // Runs after whichever branch ran, restoring the idle status even when that
                    // branch has already finished the activity.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();
                        }
                    });
                } catch (final Exception e) {
                    // Any failure, including a missing action, clears the reading status and shows
                    // the read-failure dialog. The exceptions the dialog sorts by type are passed as
                    // they are; any other message is passed through ReportErrorEnum.removePrefix.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();
                        }
                    });

                    boolean typed = e instanceof ApduException
                            || e instanceof TdwGenPClient.PackagePrepareException
                            || e instanceof TdwGenPClient.RecvDataException
                            || e instanceof TdwGenPClient.UnpackageException
                            || e instanceof TdwGenPClient.SendoutException
                            || e instanceof TdwGenPClient.SocketPrepareException
                            || e instanceof VFJException
                            || e instanceof ObuAckException;
                    showReadErrorDialog(typed ? e
                            : new Exception(ReportErrorEnum.removePrefix(e.getMessage())));

                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Builds the request on the UI thread with the keys cardNo, vanNumber (the plate) and
     * cardUserName, then runs BindCardTask. Each of its three outcomes ends in finishBindFlow,
     * which finishes the activity.
     */
    private void bindEtcCard(final String cardNo, final String plateNumber,
                             final String cardUserName) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                HashMap<String, Object> params = new HashMap<>();
                params.put("cardNo", cardNo);
                params.put("vanNumber", plateNumber);
                params.put("cardUserName", cardUserName);

                new BindCardTask(mActivity) {
                    @Override
                    protected void onSucceed(Void tResult) {
                        super.onSucceed(tResult);
                        // notifyUpdateBindCardMsg is sent only while BindCardStore reports no
                        // bound card.
                        if (!BindCardStore.hasBindCard()) {
                            UIMessageCenter.getInstance().notifyUpdateBindCardMsg();
                        }
                        String action = getIntent().getAction();
                        // On success only the three recharge actions record the bound card as
                        // current; bindCard and bindCardToSuccessH5 do not.
                        switch (action) {
                            case "action_tab_bind_recharge":
                            case "action_home_bind_recharge":
                            case "action_bind_recharge_order":
                                BindCardInfo info = new BindCardInfo();
                                info.cardNo = cardNo;
                                info.plateNumber = plateNumber;
                                info.cardUserName = cardUserName;
                                BindCardStore.setCurrentCard(info);
                                break;
                        }

                        // The bind result is announced with code 0 here and with -1 from both
                        // error handlers.
                        UIMessageCenter.getInstance().notifyBindCardResultMsg(0);

                        finishBindFlow();
                    }

                    @Override
                    protected void onError(TaskResult.Status status) {
                        super.onError(status);

                        // Unlike success, failure records the card as current for every action.
                        BindCardInfo info = new BindCardInfo();
                        info.cardNo = cardNo;
                        info.plateNumber = plateNumber;
                        info.cardUserName = cardUserName;
                        BindCardStore.setCurrentCard(info);
                        BindCardStore.setCurrentCard(info);
                        UIMessageCenter.getInstance().notifyBindCardResultMsg(-1);

                        finishBindFlow();
                    }

                    // Same handling as the TaskResult.Status overload, for failures reported with
                    // an ErrorCode.
                    @Override
                    protected void onError(ErrorCode errorCode) {
                        super.onError(errorCode);

                        BindCardInfo info = new BindCardInfo();
                        info.cardNo = cardNo;
                        info.plateNumber = plateNumber;
                        info.cardUserName = cardUserName;
                        BindCardStore.setCurrentCard(info);
                        BindCardStore.setCurrentCard(info);
                        UIMessageCenter.getInstance().notifyBindCardResultMsg(-1);

                        finishBindFlow();
                    }
                }.execute(new RequestParams(params));
            }
        });
    }

    /**
     * Chooses where to go after a bind attempt from the intent action alone, then always finishes.
     * It receives no outcome, so it behaves the same after success or error. An action with no
     * case here, such as "bindCard", only finishes.
     */
    private void finishBindFlow() {
        String action = getIntent().getAction();
        switch (action) {
            case "action_bind_recharge_order":
                Intent intent = new Intent(this, ChargeRecordActivity.class);
                startActivity(intent);
                break;
            case "action_tab_bind_recharge":
                // The tab and home actions open the same deposit-home route.
                EtcRouter2.openUrl(mActivity, "ymm://etc/deposit-home");
                break;
            case "action_home_bind_recharge":
                EtcRouter2.openUrl(mActivity, "ymm://etc/deposit-home");
                break;

            // Tracks the click event and reports a bind success through BindActivityHelper. No new
            // page opens before finish.
            case "bindCardToSuccessH5":
                Analytics.getInstance().trackEvent("etc_data",
                        "etcPrActivity2x_click_Success_Bluetooth");
                BindActivityHelper.reportBindCardSuccess();
                break;
        }

        finish();

    }

    /**
     * Card history is read on the calling thread, the async reader during a read, before the two
     * cache writes are posted to the UI thread. Cache write failures are printed and ignored.
     */
    private void saveCardInfo(final UserCard userCard, final String cardNo) {
        cardHandleClient.readCardHistoryTimed(50);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ModelCacheManager.getInstance(ModelCacheManager.class).saveCardNo(mActivity, cardNo);
                    ModelCacheManager.getInstance(ModelCacheManager.class).saveUserCard(mActivity, userCard);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts the failure dialog to the UI thread and reports the exception, which may be null,
     * right away on the calling thread. Example: message "timeout" with showExceptionDetail "true"
     * gives the tip "(timeout)", which the generic and APDU texts append.
     */
    private void showReadErrorDialog(final Exception exception) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String tip = exception != null ? "(" + exception.getMessage() + ")" : "";
                if ("false".equals(showExceptionDetail)) {
                    tip = "";
                }
                // Plays the re-read prompt sound each time the dialog opens.
                SoundPlayer.playReread(mActivity);
                final ReadCardTipDialog dialog = new ReadCardTipDialog(mActivity);
                dialog.setShowConfirmButton(true);
                dialog.setCancelText(getString(R.string.cancel));
                dialog.setConfirmText(getString(R.string.re_read));
                dialog.setContentTitle(getString(R.string.read_fail));
                dialog.setConfirmButtonTextColor(R.color.c8_blue_color);
                dialog.setCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitReadCard();
                    }
                });
                // APDU failures are told apart by their message matched exactly against
                // APDUErrorCode codes.
                if (exception instanceof ApduException) {
                    // For ERROR_6983 an unlock runs in the background while the dialog shows, and
                    // confirming starts a new read. Unlock failures are printed and ignored.
                    if (exception.getMessage().equals(APDUErrorCode.ERROR_6983.getCode())) {
                        AsyncTaskUtils.executeRunnableAsync(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    cardHandleClient.unLockCard();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        dialog.setConfirmClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startReadCard();
                            }
                        });
                        dialog.setContentText(getString(R.string.read_card_exception) + tip);
                    } else if (exception.getMessage().equals(APDUErrorCode.ERROR_9303.getCode())) {
                        dialog.setContentText(getString(R.string.card_lock) + tip);
                        dialog.setShowConfirmButton(false);
                        dialog.setCancelable(false);
                    } else {
                        // Any other APDU code shows the message that APDUErrorCode.fromCode maps
                        // it to, plus the tip.
                        dialog.setContentText(APDUErrorCode.fromCode(exception.getMessage())
                                .getMessage() + tip);
                    }
                } else if (exception instanceof TdwGenPClient.PackagePrepareException
                        || exception instanceof TdwGenPClient.RecvDataException
                        || exception instanceof TdwGenPClient.UnpackageException
                        || exception instanceof TdwGenPClient.SendoutException
                        || exception instanceof TdwGenPClient.SocketPrepareException) {
                    dialog.setContentText(exception.getMessage());
                    // Network-side failures from TdwGenPClient release the shared client session.
                    // The raw message is shown without the configurable detail suffix.
                    CardHandleClient.logoffAndRelease();
                } else if (exception instanceof VFJException) {
                    // VFJException and ObuAckException show their own message with no tip,
                    // whatever showExceptionDetail says.
                    dialog.setContentText(exception.getMessage());

                } else if (exception instanceof ObuAckException) {
                    dialog.setContentText(exception.getMessage());
                } else {
                    // Exceptions of any other type, and a null exception, get the generic "cannot
                    // read your card" text plus the tip.
                    dialog.setContentText(getString(R.string.un_read_your_card) + tip);
                }

                dialog.setCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RechargeResultHelper.prepareActivity(mActivity);
                        finish();
                    }
                });
                dialog.show();
            }
        });
        ErrorReporter.reportException(exception, "ReadCard", TAG);
    }

    @Override
    protected void setupView() {
        super.setupView();
        // From here on the config value decides whether exception details appear in the failure
        // dialog.
        showExceptionDetail = ConfigManager.getString("etc_dialog_show_exception", "true");
        bindActionButton = (TextView) findViewById(R.id.btn_one_key);
        bindActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startReadCard();
            }
        });

        changeObuTextView = (TextView) findViewById(R.id.tv_change_obu_reader);
        findingIconView = (ImageView) findViewById(R.id.img_finding_icon);
        statusTextView = (TextView) findViewById(R.id.tv_status_ing);
        statusTextView.setText("");
        statusTipTextView = (TextView) findViewById(R.id.tv_status_tip_two);
        nfcTipView = (OpenNfcTipView) findViewById(R.id.open_nfc_tip_view);
        // findViewById returns null when a layout lacks the id, so the optional views are
        // null-checked before use.
        if (nfcTipView != null) {
            nfcTipView.setCallListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both switch buttons and the cancel button lead to the change-reader page.
                    // Back behaves like the title's left button, and open goes to the system NFC
                    // settings screen.
                    switch (view.getId()) {
                        case R.id.tv_nfc_cancel:
                        case R.id.tv_nfc_switch_ex:
                        case R.id.tv_nfc_switch:
                            openChangeObuPage();
                            break;
                        case R.id.tv_nfc_back:
                            barLeftClick();
                            break;
                        case R.id.tv_nfc_open:
                            startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
                            break;
                    }
                }
            });
        }
        // Must run before the tip text below, because it is the call that sets isBindAction.
        updateTitle();
        if (statusTipTextView != null) {
            statusTipTextView.setText(getString(R.string.d_nfc_tip_read));
            if (isBindAction) {
                statusTipTextView.setText(getString(R.string.d_nfc_tip_read_bind));
            }
        }
    }

    @Override
    protected void barLeftClick() {
        // Back in the title bar stops sound and finishes, the same as the system back button.
        exitReadCard();
    }

    @Override
    protected void registerListeners() {
        super.registerListeners();
        // The right title button, hidden while reading by showDialog, opens the change-reader
        // page.
        setRightBtnVisibility(View.VISIBLE);
        setRightBtnText(getString(R.string.change_obu));
        setRightBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openChangeObuPage();
            }
        });
        // Used without a null check, so this depends on setupView having assigned
        // changeObuTextView first.
        changeObuTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches to the OBU read way and opens the Bluetooth read page with the same
                // action, so the chosen flow carries on there.
                ReadCardWayHelper.useObuReadWay();
                Intent intent = new Intent(mActivity, EtcBluetoothReadCardActivity.class);
                intent.setAction(getIntent().getAction());
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Shared by back, the title's left button and the failure dialog's cancel: stops any sound,
     * prepares RechargeResultHelper and finishes.
     */
    private void exitReadCard() {
        SoundPlayer.stop();
        RechargeResultHelper.prepareActivity(mActivity);
        finish();
    }

    @Override
    public void onBackPressed() {
        exitReadCard();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only ACTION_TECH_DISCOVERED intents are handled, and only while the NFC read way is set.
        // Each tag gets a freshly obtained client and an IsoReader, and any exception is printed
        // and the tag ignored.
        if (ReadCardWayHelper.isNfcReadWay()) {
            try {
                String action = intent.getAction();
                if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
                    cardHandleClient = CardHandleClient.obtainClient(mActivity);
                    nfcReader = new IsoReader((Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG));
                    cardHandleClient.setReader(nfcReader);
                    startReadCard();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mIsSupportNFC and mIsEnableNFC are read right after initNFC, so they reflect the device
        // state on each resume.
        initNFC();
        ReadCardTipDialog dialog = new ReadCardTipDialog(mActivity);
        // On a device without NFC, a dialog that cannot be cancelled by the system and offers only
        // a cancel button opens on every resume.
        if (!mIsSupportNFC) {
            dialog.setContentText(getString(R.string.device_not_support_nfc));
            dialog.setCancelable(false);
            dialog.setShowConfirmButton(false);
            dialog.setCancelText(getString(R.string.cancel));
            dialog.setContentTitle(getString(R.string.read_fail));
            dialog.show();
        }

        // The enable-NFC tip shows only when NFC exists but is off. Example: supported but
        // disabled shows it, while unsupported or enabled hides it.
        if (mIsSupportNFC && !mIsEnableNFC) {
            if (nfcTipView != null) {
                nfcTipView.setVisibility(View.VISIBLE);
            }

        } else {
            if (nfcTipView != null) {
                nfcTipView.setVisibility(View.GONE);
            }

        }
    }

    /**
     * An empty or null action, or any action outside these lists, keeps the plain read-card title.
     * The bind check comes before the activate check.
     */
    private void updateTitle() {
        String actionStr = getIntent().getAction();
        if (!TextUtils.isEmpty(actionStr)) {
            if ("action_bind_recharge_order".equals(actionStr)
                    || "action_tab_bind_recharge".equals(actionStr)
                    || "action_home_bind_recharge".equals(actionStr)
                    || "bindCard".equals(actionStr)
                    || "bindCardToSuccessH5".equals(actionStr)) {
                isBindAction = true;
            }
            if ("gx_98_active".equals(actionStr)) {
                isActivateAction = true;
            }
        }
        if (isBindAction) {
            setTitleText(getString(R.string.bind_etc_card));
            if (bindActionButton != null) {
                bindActionButton.setText(R.string.bind_etc_card_text);
            }
        } else if (isActivateAction) {
            setTitleText(getString(R.string.active_etc_card));
            if (bindActionButton != null) {
                bindActionButton.setText(R.string.etc_blue_btn_text_active);
            }
        } else {
            setTitleText(getString(R.string.read_card));
            if (bindActionButton != null) {
                bindActionButton.setText(R.string.etc_blue_btn_text_1);
            }
        }
    }

    /**
     * Stands in for a progress dialog: it shows the status text and the writing tip and spins the
     * icon at a steady rate through the linear interpolator. It also hides the right and back
     * title buttons while the card is being read.
     */
    @Override
    protected void showDialog(String text) {
        if (statusTextView != null) {
            statusTextView.setText(text);
        }
        if (statusTipTextView != null) {
            statusTipTextView.setText(getString(R.string.writing_nfc_tip));
        }
        Animation operatingAnim = AnimationUtils.loadAnimation(mActivity, R.anim.bluetooth_read_anim);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        if (findingIconView != null) {
            findingIconView.setVisibility(View.VISIBLE);
            findingIconView.setImageResource(R.drawable.reading);
            findingIconView.setAnimation(operatingAnim);
            findingIconView.startAnimation(operatingAnim);
        }
        setRightBtnVisibility(View.GONE);
        showBackBtn(View.GONE);
    }

    /**
     * Reverses showDialog: it restores the idle tip (the bind variant when isBindAction is set),
     * stops the spin and shows the title buttons again. INVISIBLE keeps the icon's layout space.
     */
    @Override
    protected void dismissDialog() {
        if (statusTextView != null) {
            statusTextView.setText("");
        }
        if (statusTipTextView != null) {
            statusTipTextView.setText(getString(R.string.d_nfc_tip_read));
            if (isBindAction) {
                statusTipTextView.setText(getString(R.string.d_nfc_tip_read_bind));
            }
        }

        if (findingIconView != null) {
            findingIconView.clearAnimation();
            findingIconView.setVisibility(View.INVISIBLE);
        }

        setRightBtnVisibility(View.VISIBLE);
        showBackBtn(View.VISIBLE);
    }

    /**
     * Forwards the current action to ChooseObuActivity with a "BackPage" extra, then finishes this
     * page.
     */
    private void openChangeObuPage() {
        TrackerDataReport.reportChargeData("etc_change_obu_button");
        Intent intent = new Intent(mActivity, ChooseObuActivity.class);
        intent.setAction(getIntent().getAction());
        intent.putExtra("BackPage", "EtcBluetoothReadCardActivity");
        startActivity(intent);
        finish();
    }


    /**
     * Called from the async read. A matching card simply closes this page. For example, a
     * submitted number "A1" and a read number "B2" post a dialog naming both numbers, whose
     * confirm button reads again.
     */
    private void checkCancelCard(final String cardNo) {
        CancelSubmitInfo submitInfo = SubmitInfoHolder.getSubmitInfo();
        if (TextUtils.isEmpty(submitInfo.cardNo) || !submitInfo.cardNo.equals(cardNo)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissDialog();
                    String oldCardNo = "";
                    CancelSubmitInfo info = SubmitInfoHolder.getSubmitInfo();
                    if (info != null) {
                        oldCardNo = info.cardNo;
                    }
                    String tip = "读取到的卡号(" + cardNo + ")与销卡卡号不一致，请读取销卡卡片:" + oldCardNo;

                    final ReadCardTipDialog dialog = new ReadCardTipDialog(mActivity);
                    dialog.setContentText(tip);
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
     * Runs on the UI thread. If the order's cancel number matches the card and the balance is at
     * most 10000000, a balance of 0 leads to activating the new card, and a balance of 500 posts
     * 500 to the view model and opens the cancel result page. Any mismatch or higher balance
     * offers re-read or direct activation.
     */
    protected void checkDebitCardBalance(String cardNo, int balance) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                dismissDialog();
                DebitCardOrder debitCardOrder = debitOrderViewModel.getDebitCardOrder().getValue();
                if (debitCardOrder != null && !StringUtils.isEmpty(debitCardOrder.cancelCardNo)) {
                    String cancelCardNo = debitCardOrder.cancelCardNo;
                    if (!StringUtils.isEmpty(cardNo)
                            && balance <= 10000000
                            && cardNo.equals(cancelCardNo)) {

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
                            // postValue hands the balance to the view model before
                            // CancelCardResultActivity starts.
                            debitOrderViewModel.getCardBalance().postValue(balance);
                            startActivity(new Intent(mActivity, CancelCardResultActivity.class));
                            finish();
                        }
                    } else {
                        String tip = "卡片信息异常,请使用卡片(" + cancelCardNo + ")重试或者直接激活新卡";
                        final ReadCardTipDialog dialog = new ReadCardTipDialog(mActivity);
                        dialog.setContentText(tip);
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
                    }
                } else {
                    // With no order, or an empty cancel card number, the only choice is to close
                    // this page.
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
                }
            }
        });
    }

    /**
     * Shows the card number and its balance formatted by EtcHelper.formatFenToYuan in a dialog
     * that cannot be cancelled by the system and has no confirm button. The card is not bound.
     */
    protected void showUnsupportedBalanceDialog(String cardNo, int balance) {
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Logs off and releases the shared session first, then releases this activity's client and
        // sets the field to null.
        CardHandleClient.logoffAndRelease();
        if (cardHandleClient != null) {
            cardHandleClient.release();
            cardHandleClient = null;
        }
    }
}
