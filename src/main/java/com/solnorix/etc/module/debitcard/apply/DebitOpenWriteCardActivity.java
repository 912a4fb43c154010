/*
 * Runs the debit-card activation screen. It loads the order from DebitOrderViewModel, cancels a
 * card first when the order is from another province, then fetches the bill and checks the plate
 * before enabling the one-key button. Pressing that button (or tapping an NFC tag) re-fetches the
 * bill, reads the card through CardHandleClient off the main thread and writes the debit account.
 * Over Bluetooth, a connection to the OBU must exist before reading. Progress is posted to
 * ObuViewModel's activeStep (0 idle, 1 connecting, 2 reading, 3 writing), and activeStepObserver
 * turns it into UI changes in updateActiveStep.
 */
package com.solnorix.etc.module.debitcard.apply;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.storage.cache.CacheStore;
import com.elvelin.gz.hcb.UserCard;
import com.synevik.util.SimpleUtils;
import com.solnorix.async.AsyncTaskUtils;
import com.solnorix.common.toast.ToastManager;
import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.ktx.ViewModelExtKt;
import com.solnorix.etc.module.cancelcard.apply.ActiveCardResultActivity;
import com.solnorix.etc.module.cancelcard.task.CancelCardSelfTask;
import com.solnorix.etc.module.common.BaseActivity;
import com.solnorix.etc.module.common.ChooseObuActivity;
import com.solnorix.etc.module.common.viewmodel.DebitOrderViewModel;
import com.solnorix.etc.module.debitcard.request.CarplateCheckTask;
import com.solnorix.etc.module.debitcard.request.CheckPlateNoTask;
import com.solnorix.etc.module.debitcard.request.GetCreditCarByOrderIdTask;
import com.solnorix.etc.module.debitcard.bean.EtcBillAddCarBean;
import com.solnorix.etc.module.debitcard.utiltool.DebitChannelEnum;
import com.solnorix.etc.module.debitcard.viewmodel.ObuViewModel;
import com.solnorix.etc.module.opencard.bean.DebitCardOrder;
import com.solnorix.etc.reader.DeviceConnectManger;
import com.solnorix.etc.track.MbTrackHelper;
import com.solnorix.etc.utils.CardInfoWrapper;
import com.solnorix.etc.utils.EtcHelper;
import com.solnorix.etc.utils.ReadCardWayHelper;
import com.solnorix.etc.utils.ReportErrorEnum;
import com.solnorix.etc.utils.SoundPlayer;
import com.solnorix.etc.utils.permission.PermissionRequester;
import com.solnorix.etc.utils.permission.SimplePermissionCallback;
import com.solnorix.etc.card.CardHandleClient;
import com.solnorix.etc.card.CardReadCallback;
import com.solnorix.etc.widget.DialogTip;
import com.solnorix.etc.widget.PreventOverFastClickListener;
import com.solnorix.etc.widget.ReadCardTipDialog;
import com.solnorix.etcobureader.reader.BluetoothConnectCallback;
import com.solnorix.etcobureader.reader.IsoReader;
import com.solnorix.etcobureader.reader.ObuReader;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.utils.text.StringUtils;
import com.solnorix.wlresources.widget.dialog.HcbDialog;

import java.util.HashMap;
import java.util.Map;

public class DebitOpenWriteCardActivity extends BaseActivity {

    private TextView statusText;
    private TextView tipText;
    private ImageView findingIcon;
    private ImageView blueIcon;
    private TextView oneKeyButton;
    /**
     * Order id used by both bill queries; copied from DebitCardOrder.openOrderId in setupView,
     * which is separate from the orderId used for cancelling.
     */
    private String openOrderId;

    /**
     * Set once the second consecutive connect failure is seen and passed to connectDevice on later
     * attempts; nothing in this class resets it to false.
     */
    private boolean retryLimitReached = false;
    /**
     * Consecutive Bluetooth connect failures; incremented in showConnectError and reset to zero on
     * a successful connection.
     */
    private int connectFailCount = 0;

    /**
     * Identity of the first card read on this page (hex network number followed by card number).
     * Later reads must match it, or the write is refused.
     */
    private String cardIdentity = "";
    /**
     * Latest bill from GetCreditCarByOrderIdTask; replaced on every successful fetch, so the write
     * always uses the freshest writeStatus.
     */
    private EtcBillAddCarBean billBean;
    /**
     * Result of DeviceConnectManger.supportBlue, captured once in setupView and checked again
     * before every OBU read.
     */
    private boolean blueSupported;

    /**
     * Card client that checkAndRead, readAndWriteCard and onNewIntent may replace; in NFC mode it
     * holds the reader bound to the last discovered tag.
     */
    private CardHandleClient cardHandleClient;
    /**
     * Built in createCardCallback before any client is obtained, so every setCallback call
     * receives a non-null callback.
     */
    private CardReadCallback cardCallback;

    /**
     * Both view models come from ViewModelExtKt when the activity object is built;
     * debitOrderViewModel must already hold the order when setupView runs, or the page closes
     * through a dialog.
     */
    private ObuViewModel obuViewModel = ViewModelExtKt.getViewModel(ObuViewModel.class);
    private DebitOrderViewModel debitOrderViewModel = ViewModelExtKt.getViewModel(DebitOrderViewModel.class);

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_bluetooth_open_read_card;
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.debit_open_card_active;
    }

    @Override
    public String getPageAlias() {
        return "DebitOpenWriteCardActivity";
    }

    @Override
    protected void setupView() {
        super.setupView();
        bindViews();
        MbTrackHelper.trackErrorDeprecatedCode("DebitOpenWriteCardActivity");

        // NFC mode uses the fixed type "NFC_DEVICE"; OBU mode uses the cached device; with neither
        // mode the value stays null and the user is sent to choose a device.
        String currentOBU = null;
        if (ReadCardWayHelper.isNfcReadWay()) {
            currentOBU = "NFC_DEVICE";
        } else if (ReadCardWayHelper.isObuReadWay()) {
            currentOBU = CacheStore.getString("ObuDevice");
        }
        if (StringUtils.isEmpty(currentOBU)) {
            openChooseObu();
        } else {
            updateDeviceIcon(currentOBU);
            updateTipText(currentOBU);
        }

        // observeForever delivers the value just set, so the icon and tip are refreshed right
        // away. These observers outlive the lifecycle and are removed only in onDestroy.
        obuViewModel.getObuType().setValue(currentOBU);
        obuViewModel.getObuType().observeForever(obuTypeObserver);
        obuViewModel.getActiveStep().observeForever(activeStepObserver);

        DebitCardOrder debitCardOrder = debitOrderViewModel.getDebitCardOrder().getValue();
        // Without an order id there is nothing to activate, so a non-cancelable dialog closes the
        // page and the rest of setup is skipped.
        if (debitCardOrder == null || StringUtils.isEmpty(debitCardOrder.orderId)) {
            showFinishDialog("订单信息丢失", "请退出重试");
            return;
        }
        openOrderId = debitCardOrder.openOrderId;
        // Orders flagged otherProvince == 1 must have the old card cancelled first; queryBillInfo
        // runs only after that cancellation succeeds.
        if (debitCardOrder.otherProvince == 1) {
            cancelCard(debitCardOrder.orderId);
        } else {
            queryBillInfo();
        }
        blueSupported = DeviceConnectManger.supportBlue(false);
        if (blueSupported) {
            final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // A null adapter means the device has no Bluetooth at all; a disabled adapter only
            // triggers the system enable prompt, and the user continues with the button
            // afterwards.
            if (bluetoothAdapter == null) {
                showFatalTip(getString(R.string.device_not_support_obu));
            } else if (!bluetoothAdapter.isEnabled()) {
                final Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableIntent, 1);
            }
        } else {
            // Without Bluetooth support, only OBU mode is blocked; NFC mode continues normally.
            if (ReadCardWayHelper.isObuReadWay()) {
                showFatalTip(getString(R.string.device_not_support_bluetooth_4));
            }
        }
        setRightBtnVisibility(View.VISIBLE);
        setRightBtnText(getString(R.string.open_card_change_obu));
        // The title-bar button lets the user switch devices at any time; updateActiveStep hides it
        // while a step is running.
        setRightBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openChooseObu();
            }
        });
    }

    /**
     * Cancels the card of an other-province order and, on success, continues to queryBillInfo; any
     * failure ends the page through showFinishDialog.
     */
    private void cancelCard(String orderId) {
        Map<String, Object> params = new HashMap<>();
        params.put("orderId", orderId);
        final Integer balanceInt = debitOrderViewModel.getCardBalance().getValue();
        // The balance is sent only when it is positive. A null or zero balance leaves the key out,
        // and the stored value in fen is converted to yuan with EtcHelper.formatFenToYuan.
        if (balanceInt != null && balanceInt > 0) {
            params.put("balance", EtcHelper.formatFenToYuan(balanceInt.intValue()));
        }
        CancelCardSelfTask cancelCardSelfTask = new CancelCardSelfTask(this) {
            @Override
            protected void onError() {
                super.onError();
                showFinishDialog("销卡失败", "请退出重试");
            }

            @Override
            protected void onSucceed(Boolean success) {
                super.onSucceed(success);
                // The task can succeed at the transport level but still report false, which is
                // treated the same as an error.
                if (success) {
                    queryBillInfo();
                } else {
                    showFinishDialog("销卡失败", "请退出重试");
                }
            }
        };
        cancelCardSelfTask.execute(new RequestParams(params));
    }

    /**
     * Non-cancelable dialog whose only button finishes the activity; it is used wherever the flow
     * cannot continue.
     */
    private void showFinishDialog(String title, String msg) {
        HcbDialog dialog = new HcbDialog();
        dialog.setTitle(title);
        dialog.setMessage(msg);
        dialog.setCancelable(false);
        dialog.setNeutralButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        dialog.show(DebitOpenWriteCardActivity.this);
    }

    /**
     * Maps a device type to its icon and, for Bluetooth readers, tells DeviceConnectManger which
     * protocol to use. JU_LI_AUTO has its own icon but connects as JU_LI, NFC_DEVICE changes only
     * the icon, and an unknown or null type changes nothing.
     */
    private void updateDeviceIcon(String deviceType) {
        if ("JIN_YI".equals(deviceType)) {
            blueIcon.setImageResource(R.drawable.mark_jinyi);
            DeviceConnectManger.getDeviceConnectManger(mActivity).setDeviceType("JIN_YI");
        } else if ("JU_LI".equals(deviceType)) {
            blueIcon.setImageResource(R.drawable.mark_juli);
            DeviceConnectManger.getDeviceConnectManger(mActivity).setDeviceType("JU_LI");
        } else if ("JU_LI_AUTO".equals(deviceType)) {
            blueIcon.setImageResource(R.drawable.mark_juli_auto);
            DeviceConnectManger.getDeviceConnectManger(mActivity).setDeviceType("JU_LI");
        } else if ("AI_TE_SI".equals(deviceType)) {
            blueIcon.setImageResource(R.drawable.mark_aits);
            DeviceConnectManger.getDeviceConnectManger(mActivity).setDeviceType("AI_TE_SI");
        } else if ("WAN_JI".equals(deviceType)) {
            blueIcon.setImageResource(R.drawable.mark_aldaria);
            DeviceConnectManger.getDeviceConnectManger(mActivity).setDeviceType("WAN_JI");
        } else if ("NEW_ENCRYPT_JIN_YI".equals(deviceType)) {
            blueIcon.setImageResource(R.drawable.mark_jinyi_new);
            DeviceConnectManger.getDeviceConnectManger(mActivity).setDeviceType("NEW_ENCRYPT_JIN_YI");
        } else if ("NFC_DEVICE".equals(deviceType)) {
            blueIcon.setImageResource(R.drawable.mark_nfc);
        }
    }

    /**
     * Parallels updateDeviceIcon for the hint text. NEW_ENCRYPT_JIN_YI reuses the JIN_YI tip, and
     * an unknown or null type leaves the current text.
     */
    private void updateTipText(String deviceType) {
        if ("JIN_YI".equals(deviceType)) {
            tipText.setText(R.string.d_jinyi_tip_read_active);
        } else if ("JU_LI".equals(deviceType)) {
            tipText.setText(R.string.d_juli_tip_read_active);
        } else if ("JU_LI_AUTO".equals(deviceType)) {
            tipText.setText(R.string.d_juli_auto_tip_read_active);
        } else if ("AI_TE_SI".equals(deviceType)) {
            tipText.setText(R.string.d_aits_tip_read_active);
        } else if ("WAN_JI".equals(deviceType)) {
            tipText.setText(R.string.d_aldaria_tip_read_active);
        } else if ("NEW_ENCRYPT_JIN_YI".equals(deviceType)) {
            tipText.setText(R.string.d_jinyi_tip_read_active);
        } else if ("NFC_DEVICE".equals(deviceType)) {
            tipText.setText(R.string.d_nfc_tip_read_active);
        }
    }

    private void openChooseObu() {
        Intent intent = new Intent(mActivity, ChooseObuActivity.class);
        // The open_card_change flag tells ChooseObuActivity the switch happens during card
        // opening.
        intent.putExtra("open_card_change", true);
        startActivity(intent);
    }

    @Override
    protected void registerListeners() {
        super.registerListeners();
        // createCardCallback must run first, because initCardHandle attaches cardCallback to the
        // client it obtains.
        createCardCallback();
        initCardHandle();

        // The listener drops rapid repeat taps; each accepted tap shows the GPS hint and then
        // tries to read.
        oneKeyButton.setOnClickListener(new PreventOverFastClickListener() {
            @Override
            public void onPerformClick(View v) {
                DeviceConnectManger.showGpsOpenTip(mActivity);
                checkAndRead();
            }
        });
    }

    /**
     * First bill fetch after setup (or after cancellation). A non-null bill is stored and passed
     * to registerPlate; a null bill or a request error shows the exit-only network dialog.
     */
    public void queryBillInfo() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("orderId", openOrderId);
        new GetCreditCarByOrderIdTask(DebitOpenWriteCardActivity.this) {
            @Override
            protected void onSucceed(EtcBillAddCarBean response) {
                super.onSucceed(response);
                if (response != null) {
                    billBean = response;
                    registerPlate();
                } else {
                    showNetworkError();
                }
            }

            @Override
            protected void onError() {
                // Returns the UI to idle before showing the error so the button and back
                // navigation come back.
                obuViewModel.getActiveStep().postValue(0);
                showNetworkError();
                super.onError();
            }
        }.execute(new RequestParams(params));
    }

    /**
     * Enables the one-key button only after the plate is accepted for this bill's channel. The
     * button stays disabled from bindViews if the check fails.
     */
    private void registerPlate() {
        // writeStatus "2" skips the plate check entirely and enables the button at once.
        if ("2".equals(billBean.writeStatus)) {
            oneKeyButton.setEnabled(true);
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        // SHAN_DONG bills go through CheckPlateNoTask with the applicant id number; all other
        // channels use CarplateCheckTask with a type derived from the channel through
        // DebitChannelEnum.getNetNoByChannel.
        if (DebitChannelEnum.SHAN_DONG.getChannel().equals(billBean.creditChannel)) {
            params.put("plateNo", billBean.vanNumber);
            params.put("plateColor", billBean.vanPlateColor);
            params.put("channel", billBean.creditChannel);
            params.put("userIdNum", billBean.creditApplicantIdCard);
            new CheckPlateNoTask(DebitOpenWriteCardActivity.this) {
                @Override
                protected void onSucceed(Void response) {
                    super.onSucceed(response);
                    oneKeyButton.setEnabled(true);
                }

                @Override
                protected void onError() {
                    showNetworkError();
                    super.onError();
                }
            }.execute(new RequestParams(params));
        } else {
            params.put("carPlate", billBean.vanNumber);
            params.put("color", billBean.vanPlateColor);
            final String channel = billBean.creditChannel;
            params.put("type", DebitChannelEnum.getNetNoByChannel(channel));
            new CarplateCheckTask(DebitOpenWriteCardActivity.this) {
                @Override
                protected void onError() {
                    super.onError();
                    showNetworkError();
                }

                @Override
                protected void onSucceed(Void response) {
                    super.onSucceed(response);
                    oneKeyButton.setEnabled(true);
                }
            }.execute(new RequestParams(params));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // NFC is set up again on every resume; mIsSupportNFC is filled by initNFC, and if it is
        // false the fatal tip blocks the page.
        if (ReadCardWayHelper.isNfcReadWay()) {
            initNFC();
            if (!mIsSupportNFC) {
                showFatalTip(getString(R.string.device_not_support_nfc));
            }
        }
    }

    /**
     * Gatekeeper for every read attempt. NFC needs a client with a reader, which onNewIntent sets
     * once a tag is discovered. OBU mode needs Bluetooth support and a live connection; when not
     * connected it starts connectBluetooth, whose success calls fetchAndWrite. With neither mode
     * the device chooser opens.
     */
    private void checkAndRead() {
        if (ReadCardWayHelper.isNfcReadWay()) {
            if (cardHandleClient == null || cardHandleClient.getReader() == null) {
                showReadError(new Exception(getString(R.string.un_read_your_card)), true);
                return;
            }
        } else if (ReadCardWayHelper.isObuReadWay()) {
            if (!blueSupported) {
                showFatalTip(getString(R.string.device_not_support_bluetooth_4));
                return;
            } else {
                if (!DeviceConnectManger.getDeviceConnectManger(mActivity).isConnected()) {
                    connectBluetooth();
                    return;
                }
            }
        } else {
            openChooseObu();
            return;
        }
        fetchAndWrite();
    }

    /**
     * Like initCardHandle, but a failure is shown to the user. Because retry is false, the dialog
     * text is just "(initClientFail)" after prefix removal.
     */
    private void initCardClient() {
        try {
            cardHandleClient = CardHandleClient.obtainClient(mActivity);
            cardHandleClient.setCallback(cardCallback);
        } catch (Exception e) {
            showReadError(new Exception("initClientFail"), false);
            e.printStackTrace();
        }
    }

    /**
     * Marks step 2 and does the card I/O on a background thread; any exception thrown inside is
     * shown through showReadError with retry enabled.
     */
    private void readAndWriteCard() {
        obuViewModel.getActiveStep().postValue(2);
        AsyncTaskUtils.executeRunnableAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    if (cardHandleClient == null) {
                        initCardClient();
                    }
                    // The first read can flip the client's channel; then a new client is obtained
                    // and the number is read again before the user card is used.
                    cardHandleClient.readCardNumber();
                    // the client has to be recreated when its channel changed
                    if (CardHandleClient.isChannelChanged()) {
                        initCardClient();
                        cardHandleClient.readCardNumber();
                    }
                    UserCard card = cardHandleClient.readUserCard(true);
                    CardInfoWrapper cardInfoWrapper = new CardInfoWrapper(card.getF0015());
                    // Identity is the hex network number followed by the card number, taken from
                    // the card's F0015 data.
                    String readCardIdentity = SimpleUtils.bytes2hex(cardInfoWrapper.getNetNo())
                            + cardInfoWrapper.getCardNo();
                    // The first successful read on this page pins the identity, so a different
                    // card presented later is rejected by showCardTypeError instead of being
                    // written.
                    if (TextUtils.isEmpty(cardIdentity)) {
                        cardIdentity = readCardIdentity;
                    }
                    if (!readCardIdentity.equals(cardIdentity)) {
                        showCardTypeError();
                    } else {
                        // Step 3 switches the status to writing before openDebitAccount is called
                        // with the latest bill. In this class the page moves on to the result page
                        // only from cardCallback.onCardRead.
                        obuViewModel.getActiveStep().postValue(3);
                        cardHandleClient.openDebitAccount(billBean);
                    }
                } catch (Exception e) {
                    showReadError(e, true);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 连接蓝牙
     */
    protected void connectBluetooth() {
        // blueCanUse comes from the base class; when it returns false no permission request or
        // scan starts.
        if (!blueCanUse()) {
            return;
        }
        PermissionRequester.requestWithRationale(mActivity, mActivity.getString(R.string.open_permission_tip), new SimplePermissionCallback() {
            @Override
            public void grantSuccess(String... permissions) {
                // The callbacks may arrive off the main thread, so they only post to activeStep or
                // hop to the main thread before touching the fail counter or starting the read.
                BluetoothConnectCallback connectCallback
                        = new BluetoothConnectCallback() {
                    @Override
                    public void startScan() {
                        obuViewModel.getActiveStep().postValue(1);
                    }

                    @Override
                    public void connectSuccess() {
                        obuViewModel.getActiveStep().postValue(0);
                        EtcHelper.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                obuViewModel.getActiveStep().postValue(0);
                                // A successful connection clears the failure count, but
                                // retryLimitReached stays as it was.
                                connectFailCount = 0;
                                fetchAndWrite();
                            }
                        });
                    }

                    @Override
                    public void connectFail(ObuReader.ConnectStatus status) {
                        obuViewModel.getActiveStep().postValue(0);
                        showConnectError(status);
                    }
                };
                // retryLimitReached is forwarded so DeviceConnectManger can change behavior after
                // repeated failures.
                DeviceConnectManger.getDeviceConnectManger(mActivity)
                        .connectDevice(connectCallback, false, retryLimitReached);
            }
        },DeviceConnectManger.sLocationPermission);
    }

    /**
     * Shown when the card read differs from the pinned cardIdentity; the message includes the
     * expected identity, and re-read runs checkAndRead again.
     */
    private void showCardTypeError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                obuViewModel.getActiveStep().postValue(0);
                SoundPlayer.playChargeFail(mActivity);
                String text = getString(R.string.open_card_type_error_tip, cardIdentity);
                final ReadCardTipDialog dialog = new ReadCardTipDialog(mActivity);
                dialog.setContentText(text);
                dialog.setShowConfirmButton(true);
                dialog.setConfirmText(getString(R.string.re_read));
                dialog.setConfirmButtonTextColor(R.color.c8_blue_color);
                dialog.setCancelText(getString(R.string.cancel));
                dialog.setConfirmClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkAndRead();
                    }
                });
                dialog.show();
            }
        });

    }

    /**
     * Builds the message from the read-way default plus the exception message in brackets. With
     * retry true, an exception "x" in NFC mode gives the NFC default followed by "(x)"; with retry
     * false the text is only "(x)". ReportErrorEnum.removePrefix then cleans the result. The
     * re-read button always calls checkAndRead.
     */
    protected void showReadError(final Exception e, final boolean retry) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                obuViewModel.getActiveStep().postValue(0);
                String more = "(" + e.getMessage() + ")";
                SoundPlayer.playChargeFail(mActivity);
                final ReadCardTipDialog dialog = new ReadCardTipDialog(mActivity);
                dialog.setShowConfirmButton(true);
                dialog.setConfirmText(getString(R.string.re_read));
                dialog.setConfirmButtonTextColor(R.color.c8_blue_color);
                dialog.setConfirmClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkAndRead();
                    }
                });
                String defaultMsg;
                if (ReadCardWayHelper.isNfcReadWay()) {
                    defaultMsg = getString(R.string.un_read_your_card);
                } else {
                    defaultMsg = getString(R.string.un_read_your_card_obu);
                }
                if (retry) {
                    defaultMsg += more;
                } else {
                    defaultMsg = more;
                }
                String errorMsg = ReportErrorEnum.removePrefix(defaultMsg);
                dialog.setContentText(errorMsg);
                dialog.show();
            }
        });
    }

    /**
     * Re-fetches the bill before every write so the decision uses the current writeStatus.
     * showWriteCard true starts readAndWriteCard; false shows a toast with the status and closes
     * the page; a null bill shows a non-retry read error.
     */
    public void fetchAndWrite() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("orderId", openOrderId);
        new GetCreditCarByOrderIdTask(DebitOpenWriteCardActivity.this) {
            @Override
            protected void onSucceed(EtcBillAddCarBean response) {
                super.onSucceed(response);
                if (response != null) {
                    billBean = response;
                    if (billBean.showWriteCard()) {
                        readAndWriteCard();
                    } else {
                        ToastManager.getInstance().show("记账卡-不满足写卡状态writeStatus:" + billBean.writeStatus);
                        finish();
                    }
                } else {
                    showReadError(new Exception("记账卡-开卡信息为空,请重试"), false);
                }
            }

            @Override
            protected void onError() {
                // Only resets the UI to idle; any error display is left to the base task's
                // onError.
                obuViewModel.getActiveStep().postValue(0);
                super.onError();
            }
        }.execute(new RequestParams(params));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Blocking notice with the confirm button hidden; both buttons lead to barLeftClick, so
     * dismissing it leaves through the title-bar back action.
     */
    private void showFatalTip(String msg) {
        DialogTip dialogTip = new DialogTip(mActivity);
        dialogTip.setContentTitle(mActivity.getString(R.string.change_card_title));
        dialogTip.setContentText(msg);
        dialogTip.setConfirmText(mActivity.getString(R.string.ok));
        dialogTip.setCancelText(mActivity.getString(R.string.cancel));
        dialogTip.setShowConfirmButton(false);
        dialogTip.setConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                barLeftClick();
            }
        });
        dialogTip.setCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                barLeftClick();
            }
        });
        dialogTip.show();
    }

    /**
     * Non-cancelable dialog whose cancel button finishes the activity; posted to the main thread
     * because task callbacks call it.
     */
    private void showNetworkError() {
        EtcHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                final ReadCardTipDialog dialog = new ReadCardTipDialog(mActivity);
                dialog.setContentText("网络连接异常,请退出重试");
                dialog.setShowConfirmButton(true);
                dialog.setCancelText("退出");
                dialog.setCancelable(false);
                dialog.setConfirmButtonTextColor(R.color.c8_blue_color);
                dialog.setCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DebitOpenWriteCardActivity.this.finish();
                    }
                });
                dialog.show();
            }
        });
    }

    private void showConnectError(final ObuReader.ConnectStatus status) {
        EtcHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Example: the first failure sets the count to 1; the second sets it to 2 and
                // turns on retryLimitReached, which stays on for every later connectDevice call.
                // Further failures keep counting but change nothing else.
                connectFailCount++;
                if (connectFailCount == 2) {
                    retryLimitReached = true;

                }
                final ReadCardTipDialog dialog = new ReadCardTipDialog(mActivity);
                dialog.setContentText(ReportErrorEnum.removePrefix(status.getMessage()));
                dialog.setShowConfirmButton(true);
                dialog.setCancelText(getString(R.string.see_course));
                dialog.setCancelable(false);
                dialog.setConfirmButtonTextColor(R.color.c8_blue_color);
                dialog.setConfirmText(getString(R.string.re_connect));
                dialog.setShowCloseButton(true);
                // Reconnect goes through checkAndRead, which calls connectBluetooth again while
                // the device is not connected.
                dialog.setConfirmClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkAndRead();
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Silent setup used at listener registration; if obtainClient throws, cardHandleClient stays
     * null and readAndWriteCard tries initCardClient before reading.
     */
    private void initCardHandle() {
        try {
            cardHandleClient = CardHandleClient.obtainClient(mActivity);
            cardHandleClient.setCallback(cardCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createCardCallback() {
        cardCallback = new CardReadCallback() {

            @Override
            public void onMapResponse(Map map) {

            }

            @Override
            public void onCardRead(UserCard cardResponse) {
                // The inner runOnUiThread is redundant because the outer one already runs on the
                // UI thread; the result is idle UI, a success toast and the result page.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                obuViewModel.getActiveStep().postValue(0);
                                showToast(R.string.open_card_success_tip);
                                openResultPage();
                            }
                        });
                    }
                });
            }

            @Override
            public void onReadError(Exception e) {

            }

            // Any text response from the client is shown as a read error with retry enabled.
            @Override
            public void onResponse(final String s) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showReadError(new Exception(s), true);
                    }
                });
            }
        };
    }

    /**
     * On an NFC tech-discovered intent, a fresh client is bound to an IsoReader for the tag before
     * the fast-click check. A debounced tap still updates the reader, but only a non-debounced tap
     * vibrates and starts fetchAndWrite.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (ReadCardWayHelper.isNfcReadWay()) {
            try {
                final String action = intent.getAction();
                if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
                    cardHandleClient = CardHandleClient.obtainClient(mActivity);
                    final Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                    IsoReader isoReader = new IsoReader(tag);
                    cardHandleClient.setReader(isoReader);
                    cardHandleClient.setCallback(cardCallback);
                    if (EtcHelper.isFastClick()) {
                        return;
                    }
                    vibrate();
                    fetchAndWrite();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void vibrate() {
        try {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                // Vibrates for 1000 milliseconds to confirm that a tag was detected.
                vibrator.vibrate(1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Removes the forever observers registered in setupView, which would otherwise keep this
     * activity reachable, and stops any Bluetooth scan still running.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        obuViewModel.getObuType().removeObserver(obuTypeObserver);
        obuViewModel.getActiveStep().removeObserver(activeStepObserver);
        DeviceConnectManger deviceConnectManger = DeviceConnectManger.getDeviceConnectManger(this);
        deviceConnectManger.stopScan();
    }

    /**
     * Finishes after starting the result page, so going back does not return to this flow.
     */
    private void openResultPage() {
        Intent intent = new Intent(mActivity, ActiveCardResultActivity.class);
        startActivity(intent);
        finish();
    }

    private void bindViews() {
        statusText = findViewById(R.id.tv_status_ing);
        tipText = findViewById(R.id.tv_status_tip_two);
        findingIcon = findViewById(R.id.img_finding_icon);
        blueIcon = findViewById(R.id.img_blue_icon);
        oneKeyButton = findViewById(R.id.btn_one_key);
        // The button starts disabled; registerPlate enables it once the plate check passes or is
        // skipped.
        oneKeyButton.setEnabled(false);
    }

    /**
     * Ignores null values and forwards every step to updateActiveStep.
     */
    private Observer<Integer> activeStepObserver = new Observer<Integer>() {
        @Override
        public void onChanged(Integer step) {
            if (step != null) {
                updateActiveStep(step);
            }
        }
    };

    /**
     * Refreshes the icon and tip whenever the device type changes, including the value set in
     * setupView.
     */
    private Observer<String> obuTypeObserver = new Observer<String>() {
        @Override
        public void onChanged(String deviceType) {
            updateDeviceIcon(deviceType);
            updateTipText(deviceType);
        }
    };

    /**
     * Unknown step values are ignored. Steps 1 to 3 show the busy UI, which disables the button
     * and hides the change-device and back buttons so the flow cannot be left through them
     * mid-operation.
     */
    private void updateActiveStep(int step) {
        switch (step) {
            // Steps 1 to 3 share the busy UI; only the status text differs.
            case 1:
            case 2:
            case 3:
                statusText.setText(getString(step == 1 ? R.string.connecting
                        : step == 2 ? R.string.reading : R.string.writting));
                findingIcon.setImageResource(R.drawable.blue_finding);
                Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.bluetooth_find_anim);
                animation.setInterpolator(new LinearInterpolator());
                findingIcon.setVisibility(View.VISIBLE);
                findingIcon.setAnimation(animation);
                findingIcon.startAnimation(animation);
                oneKeyButton.setEnabled(false);
                oneKeyButton.setText(getResources().getString(R.string.etc_blue_btn_text_2));
                tipText.setText(getString(R.string.writing_obu_tip));
                setRightBtnVisibility(View.GONE);
                showBackBtn(View.GONE);
                break;
            // Step 0 restores the idle UI; the tip is rebuilt from the current device type because
            // the busy state replaced it with the writing tip.
            case 0:
                findingIcon.clearAnimation();
                oneKeyButton.setEnabled(true);
                findingIcon.setVisibility(View.INVISIBLE);
                oneKeyButton.setText(getResources().getString(R.string.etc_blue_btn_text_active));
                statusText.setText("");
                updateTipText(obuViewModel.getObuType().getValue());
                setRightBtnVisibility(View.VISIBLE);
                showBackBtn(View.VISIBLE);
                break;
            default:
                break;
        }
    }

}
