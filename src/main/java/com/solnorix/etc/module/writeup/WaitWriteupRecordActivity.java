/*
 * Lists the refund records waiting to be written onto the card cached under "UserCard", and writes
 * a chosen one onto that card through NFC or a Bluetooth OBU reader. Records load ten at a time,
 * keyed by the card serial built in setupView, with lastId as the paging cursor. Picking a record
 * stores it in refundBean and leads, directly for NFC or after connecting for OBU, to readCard.
 * readCard reads the card on a background thread, checks that it is the record's card, and hands
 * off to writeRaiseValue. The write outcome comes back through readCallback, is reported to the
 * server, and ends on the result page via showRefundResult, with balance and cardHandleClient
 * shared across these steps.
 */
package com.solnorix.etc.module.writeup;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.storage.cache.CacheStore;
import com.elvelin.gz.hcb.UserCard;
import com.elvelin.utils.ApduException;
import com.elvelin.utils.VFJException;
import com.synevik.util.SimpleUtils;
import com.solnorix.async.AsyncTaskUtils;
import com.solnorix.common.dialog.AlertDialogBuilder;
import com.solnorix.common.dialog.AlertDialogBuilder.DialogClickListener;
import com.solnorix.etc.config.ConfigManager;
import com.solnorix.etc.exception.LockDeviceHelper;
import com.solnorix.etc.exception.ObuAckException;
import com.solnorix.etc.http.ListResultCallback;
import com.solnorix.etc.http.task.ErrorCode;
import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.http.task.TaskResult;
import com.solnorix.etc.module.common.BaseActivity;
import com.solnorix.etc.module.writeup.bean.ReFundBean;
import com.solnorix.etc.module.writeup.task.RefundFailureTask;
import com.solnorix.etc.module.writeup.task.RefundSuccessTask;
import com.solnorix.etc.reader.DeviceConnectManger;
import com.solnorix.etc.utils.CardInfoWrapper;
import com.solnorix.etc.utils.EtcHelper;
import com.solnorix.etc.utils.ReadCardWayHelper;
import com.solnorix.etc.utils.SoundPlayer;
import com.solnorix.etc.card.APDUErrorCode;
import com.solnorix.etc.card.CardHandleClient;
import com.solnorix.etc.card.CardReadCallback;
import com.solnorix.etcobureader.reader.BluetoothConnectCallback;
import com.solnorix.etcobureader.reader.IsoReader;
import com.solnorix.etcobureader.reader.ObuReader;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.swipemenulistview.FooterRefreshListener;
import com.solnorix.swipemenulistview.HeaderRefreshListener;
import com.solnorix.swipemenulistview.SwipeMenuListView;
import com.solnorix.utils.AppLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * <pre>
 *      待写单记录
 * </pre>
 */

public class WaitWriteupRecordActivity extends BaseActivity {
    public static final String TAG = WaitWriteupRecordActivity.class.getSimpleName();

    TextView etcNoView, moneyView, vehicleNoView;
    LinearLayout tipsLayout;
    SwipeMenuListView recordListView;

    private WriteupListAdapter adapter;
    /**
     * 是否是下拉刷新
     */
    private boolean isHeaderRefresh;
    /**
     * Paging cursor: 0 asks for the first page, and after each non-empty page it becomes the id of
     * that page's last record; a header refresh puts it back to 0.
     */
    private long lastId = 0;
    /**
     * cardSerial is the trimmed hex network number joined with the card number, used as the query
     * key for the list; cardInfo is the license number text shown in the confirm dialog.
     */
    private String cardSerial, cardInfo;
    private UserCard userCard;

    /**
     * 余额
     */
    private int balance;
    //是否显示异常Dialog
    private String showExceptionDialog = "false";

    /**
     * 初始化 读卡/连接 回调
     */
    private CardReadCallback readCallback;
    /**
     * Created lazily by initCardHandler, rebuilt when the channel changes during readCard, and
     * released and set to null in onDestroy.
     */
    private CardHandleClient cardHandleClient;

    /**
     * 重读时是否改为交给读卡回调的错误处理
     */
    private boolean pendingCallback;
    /**
     * 选择退款记录对应的数据
     */
    private ReFundBean refundBean;
    /**
     * Wraps the most recent NFC tag; each new tag replaces it and is set as the reader of
     * cardHandleClient.
     */
    private IsoReader isoReader;

    @Override
    protected void init() {
        // The cached card is what this page lists records for, and its balance at this point
        // becomes the opening balance that later write checks compare against.
        super.init();
        userCard = (UserCard) CacheStore.get("UserCard");
        // Defaults to "true" when the key is missing; showReadError hides the exception detail
        // only when the value is exactly "false".
        showExceptionDialog = ConfigManager.getValue("etc_dialog_show_exception", "true");
    }

    @Override
    protected void setupView() {
        super.setupView();
        etcNoView = (TextView) findViewById(R.id.tv_writeup_etc_no);
        moneyView = (TextView) findViewById(R.id.tv_writeup_money);
        vehicleNoView = (TextView) findViewById(R.id.tv_writeup_vehicle_no);
        tipsLayout = (LinearLayout) findViewById(R.id.ll_writeup_tips);
        recordListView = (SwipeMenuListView) findViewById(R.id.lv_wait_writeup_record);

        // Without a cached card nothing is filled in and the adapter is never made; later
        // refreshes still call loadRecords, which returns at once because cardSerial stays empty.
        if (userCard != null) {
            try {
                CardInfoWrapper cardInfoWrapper = new CardInfoWrapper(userCard.getF0015());

                // Example: network bytes giving hex "1401" and card number "0000000012345678"
                // produce "14010000000012345678".
                cardSerial = SimpleUtils.bytes2hex(cardInfoWrapper.getNetNo()) + cardInfoWrapper.getCardNo();
                cardSerial = cardSerial.trim();
                // Shows only the last four characters; a serial shorter than four characters
                // throws here, and the catch below leaves the rest of the header and the list
                // unset.
                String etcNo = cardSerial.substring(cardSerial.length() - 4, cardSerial.length());

                balance = userCard.getBalance();
                // The balance is held in hundredths and shown with two decimals, so 12345 is
                // displayed as "123.45".
                String money = String.format(Locale.getDefault(), "%.2f", (double) balance / 100);

                cardInfo = cardInfoWrapper.getLicenseNo();
                String vehicleNo = WriteupNavigator.formatVehicleNo(cardInfo);

                if (!TextUtils.isEmpty(money)) {
                    moneyView.setText(getString(R.string.label_writeup_money, money));
                }

                if (!TextUtils.isEmpty(etcNo)) {
                    etcNoView.setText(getString(R.string.label_writeup_etc_no, etcNo));
                }

                if (!TextUtils.isEmpty(vehicleNo)) {
                    vehicleNoView.setText(vehicleNo);
                }

                // The list starts empty, and this first load uses lastId 0, so it fetches the
                // first page.
                adapter = new WriteupListAdapter(this, new ArrayList<ReFundBean>());
                recordListView.setAdapter(adapter);
                loadRecords();
            } catch (Exception e) {
                // Any failure here is only printed, so the page stays partly filled and no records
                // are loaded.
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void registerListeners() {
        super.registerListeners();

        // Pull-down reloads from the start and turns footer loading back on, since an earlier
        // empty page may have turned it off; isHeaderRefresh tells the load callback to clear old
        // rows.
        recordListView.setOnHeaderRefreshListener(new HeaderRefreshListener() {
            @Override
            public void onHeaderRefresh() {
                lastId = 0;
                loadRecords();

                recordListView.setRefreshFooterEnable(true);
                isHeaderRefresh = true;
            }
        });

        // Pull-up asks for the next page after lastId and marks the load as an append.
        recordListView.setOnFooterRefreshListener(new FooterRefreshListener() {
            @Override
            public void onFooterRefresh() {
                loadRecords();
                isHeaderRefresh = false;
            }
        });

        // readCallback must exist before initCardHandler runs, because each new CardHandleClient
        // is given this callback to report write results.
        initReadCallback();
    }

    @Override
    protected void barLeftClick() {
        closePage();
    }

    @Override
    public void onBackPressed() {
        closePage();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    private void closePage() {
        finish();
    }

    /**
     * Returns silently when no serial is known; otherwise requests up to 10 records after lastId.
     * Example: if a page ends with id 57, the next footer load asks for records after 57.
     */
    private void loadRecords() {

        if (TextUtils.isEmpty(cardSerial)) {
            return;
        }

        WriteupNavigator.queryRefundList(mActivity, lastId, 10, cardSerial, new ListResultCallback<List<ReFundBean>>() {
            @Override
            public void onSuccess(List<ReFundBean> result) {
                // Clearing only on a header refresh keeps the first page from being shown twice; a
                // footer load appends below the rows already there.
                if (isHeaderRefresh) {
                    adapter.clear();
                    recordListView.onHeaderRefreshComplete();
                } else {
                    recordListView.onFooterRefreshComplete();
                }

                adapter.addItems(result);
                if (result != null) {
                    if (result.size() >= 1) {
                        lastId = result.get(result.size() - 1).id;
                    }

                    // An empty page means no more records, so footer loading stops until the next
                    // pull-down turns it back on.
                    if (result.isEmpty()) {
                        recordListView.setRefreshFooterEnable(false);
                    }
                }
            }

            @Override
            public void onStatus(TaskResult.Status status) {
            }

            @Override
            public void onError(ErrorCode errorCode) {
            }

            @Override
            public void onFailure() {
                // On failure the refresh indicator is ended either way; a footer load is also
                // marked as failed.
                if (isHeaderRefresh) {
                    recordListView.onHeaderRefreshComplete();
                } else {
                    recordListView.onFooterRefreshFailed();
                    recordListView.onFooterRefreshComplete();
                }
            }
        });
    }

    /**
     * Opens a confirm dialog for the record with the card's license text, and confirming starts
     * the refund for that record.
     */
    public void showRefundItem(final ReFundBean item) {
        WriteupNavigator.showConfirmDialog(mActivity, item, cardInfo, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //如果是NFC方式读写卡,这时候点击确定,无论是否连接NFC都不用去执行连接操作
                startRefund(item);
            }
        });
    }

    private void startRefund(ReFundBean item) {

        // Repeated taps within the fast-click window are dropped, including the retry from
        // showConnectError.
        if (EtcHelper.isFastClick()) {
            return;
        }

        if (item == null) {
            return;
        }

        // Kept for the card match, the write parameters and the server reports that follow.
        refundBean = item;

        // 如果是NFC方式读取卡
        if (ReadCardWayHelper.isNfcReadWay()) {
            // The NFC path needs no connection step and reads with whichever reader the last tag
            // supplied; when neither read mode is active nothing happens.
            readCardByNfc();
        } else if (ReadCardWayHelper.isObuReadWay()) {
            //如果时OBU方式读写卡
            readCardOrConnect();
        }
    }

    private void readCardByNfc() {
        readCard();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // NFC setup is redone each time the page resumes so tags keep arriving through
        // onNewIntent.
        if (ReadCardWayHelper.isNfcReadWay()) {
            initNFC();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (ReadCardWayHelper.isNfcReadWay()) {
            try {
                String action = intent.getAction();
                // Only tech-discovered intents are handled; the tag is wrapped and attached to the
                // client, creating the client first if needed, and any error is only printed.
                if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
                    if (cardHandleClient == null) {
                        initCardHandler();
                    }
                    Tag tagFromIntent = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                    isoReader = new IsoReader(tagFromIntent);
                    cardHandleClient.setReader(isoReader);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 读卡之前，检查蓝牙是否连接上
     */
    private void readCardOrConnect() {

        // When already connected the read starts right away; otherwise the connect callback starts
        // it after a successful connection.
        if (DeviceConnectManger.getDeviceConnectManger(mActivity).isConnected()) {
            readCardIfReady();
        } else {
            connectBluetoothDevice();
        }
    }

    /**
     * Entry point for every re-read button. In OBU mode a lost connection sends the disconnect
     * broadcast and stops without reading; in NFC mode a missing client or reader shows the read
     * error dialog instead of reading.
     */
    protected void readCardIfReady() {

        //普通的OBU方式读卡,在没有连接OBU时需要重新连接后再读取卡
        if (ReadCardWayHelper.isObuReadWay()) {
            //如果没有连接,发送断开广播
            if (!DeviceConnectManger.getDeviceConnectManger(mActivity).isConnected()) {
                AppLog.log("isConnected", " readCard  OBU_DISCONNECT");
                Intent intent = new Intent("com.solnorix.etc.action.OUB_DISCONNECT");
                sendBroadcast(intent);
                return;
            }
        }
        if (ReadCardWayHelper.isNfcReadWay()) {
            // 如果是NFC的方式,去查看获取的NFC是否能正常使用
            if (cardHandleClient == null || cardHandleClient.getReader() == null) {
                showReadError(new Exception(getString(R.string.un_read_your_card)));
                return;
            }
        }
        readCard();
    }


    /**
     * 蓝牙连接
     */
    private void connectBluetoothDevice() {

        //判断蓝牙可用功能
        if (!blueCanUse()) {
            // Bluetooth that cannot be used ends the flow here, with no read.
            return;
        }

        DeviceConnectManger.getDeviceConnectManger(mActivity).connectDevice(new BluetoothConnectCallback() {
            @Override
            public void startScan() {
                showDialog(getString(R.string.tips_bluetooth_scan));
            }

            @Override
            public void connectSuccess() {
                dismissDialog();
                // The read check is posted to the main thread, and any exception from it is
                // ignored; readCard itself moves the card work to a background thread.
                EtcHelper.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            readCardIfReady();
                        } catch (Exception ignored) {
                        }
                    }
                });
            }

            @Override
            public void connectFail(ObuReader.ConnectStatus status) {
                dismissDialog();
                // The error dialog's reconnect button reruns startRefund with the stored record.
                showConnectError(status);
            }
        }, false);
    }

    /**
     * 写卡流程
     */
    private void readCard() {
        // The progress dialog stays up until a later step dismisses it: an error dialog, the
        // mismatch dialog, or the write result.
        showDialog(getString(R.string.write_card_applying));
        AsyncTaskUtils.executeRunnableAsync(new Runnable() {
            @Override
            public void run() {
                try {

                    if (cardHandleClient == null) {
                        initCardHandler();
                    }

                    cardHandleClient.readCardNumber();

                    // If the first read switched the channel, a new client is obtained and the
                    // card number read again so the next reads use the new channel.
                    if (CardHandleClient.isChannelChanged()) {
                        initCardHandler();
                        cardHandleClient.readCardNumber();
                    }

                    // A null card gets an error worded for the active read mode and ends the flow.
                    UserCard userCard = cardHandleClient.readUserCard(true);
                    if (userCard == null) {
                        if (ReadCardWayHelper.isNfcReadWay()) {
                            showReadError(new Exception(getString(R.string.un_read_your_card)));
                        } else {
                            showReadError(new Exception(getString(R.string.un_read_your_card_obu)));
                        }
                        return;
                    }

                    CardInfoWrapper cardInfoWrapper = new CardInfoWrapper(
                            userCard.getF0015());
                    // Built like cardSerial in setupView but not trimmed, then compared as is with
                    // the record's card number.
                    String cardSerial = SimpleUtils.bytes2hex(cardInfoWrapper
                            .getNetNo())
                            + cardInfoWrapper.getCardNo();
                    // 检查卡是否和当前订单的卡匹配。
                    if (!checkCardMatch(cardSerial)) {
                        return;
                    }
                    //检测完毕之后保存 userCard
                    CacheStore.put("UserCard", userCard);
                    int balance = userCard.getBalance();
                    // Passes the balance just read; writeRaiseValue compares it with the page's
                    // opening balance.
                    writeRaiseValue(balance);
                } catch (Exception e) {
                    // Every failure in this chain, including a null client, goes to showReadError,
                    // which picks the message by exception type.
                    showReadError(e);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 读到的卡是否是订单号要充值的卡
     */
    private boolean checkCardMatch(final String cardNo) {
        // Exact string equality, so a missing record, an empty serial or any difference in case or
        // spacing counts as a different card. The dialog is queued on the UI thread and the method
        // returns without waiting for it.
        boolean checkCardMatch;

        //检查是否是一张卡
        if (refundBean == null || TextUtils.isEmpty(cardNo) || !refundBean.cardNo.equals(cardNo)) {
            checkCardMatch = false;
        } else {
            checkCardMatch = true;
        }

        if (!checkCardMatch) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissDialog();
                    new AlertDialogBuilder(mActivity)
                            .setMessage(("读取到的卡(" + cardNo + ")与订单的卡不是同一张卡，请放入正确的卡片:" + refundBean.cardNo))
                            .setShowNegativeButton(true)
                            .setPositiveText(getString(R.string.re_read))
                            .setButtonTextColor(R.color.c8_blue_color)
                            .setNegativeText(getString(R.string.cancel))
                            .setPositiveListener(new DialogClickListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    dialog.dismiss();
                                    // Re-reading goes through readCardIfReady so the connection or
                                    // NFC reader is checked again first.
                                    readCardIfReady();
                                }
                            })
                            .show();

                }
            });
        }

        return checkCardMatch;
    }

    /**
     * 读卡时失败提示框
     */
    protected void showReadError(final Exception exception) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The exception message is shown in parentheses after the main text, unless the
                // config value is "false", in which case it is left out.
                String exceptionmessage = "(" + exception.getMessage() + ")";
                //判断是否需要显示异常弹窗
                if (String.valueOf(false).equals(showExceptionDialog)) {
                    exceptionmessage = "";
                }
                dismissDialog();
                // The re-read sound plays for every read error before the dialog appears.
                SoundPlayer.playReread(mActivity);
                AlertDialogBuilder dialog = new AlertDialogBuilder(mActivity);

                dialog.setShowNegativeButton(true)
                        .setPositiveText(getString(R.string.re_read))
                        .setNegativeText(getString(R.string.cancel))
                        .setButtonTextColor(R.color.c8_blue_color)
                        .setPositiveListener(new DialogClickListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                dialog.dismiss();
                                // When pendingCallback is set, re-read hands over to
                                // readCallback's error handling, which re-reads the balance and
                                // reports the record, instead of starting a new read.
                                if (pendingCallback) {
                                    readCallback.onReadError(null);
                                } else {
                                    readCardIfReady();
                                }
                            }
                        })
                        .setNegativeListener(new DialogClickListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                dialog.dismiss();
                            }
                        });

                // Default message only; each branch below replaces it.
                dialog.setMessage(exception.getMessage());

                // 读卡异常
                if (exception instanceof ApduException) {
                    // For APDU errors the message is the status code, compared with the known
                    // codes.
                    if (exception.getMessage().equals(
                            APDUErrorCode.ERROR_6983.getCode())) {
                        // For this code the card is unlocked on a background thread, any unlock
                        // error is only printed, and re-read goes straight to readCardIfReady.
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
                        dialog.setPositiveListener(new DialogClickListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                readCardIfReady();
                            }
                        });
                        dialog.setMessage(getString(R.string.read_card_exception) + exceptionmessage);
                    } else if (exception.getMessage().equals(
                            APDUErrorCode.ERROR_9303.getCode())) {
                        // For this code the dialog cannot be cancelled and shows no negative
                        // button, so re-read is the only way out of it.
                        dialog.setMessage(getString(R.string.card_lock) + exceptionmessage);
                        dialog.setShowNegativeButton(false);
                        dialog.setCancelable(false);
                        dialog.setNegativeListener(new DialogClickListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                LockDeviceHelper.lockDevice(mActivity);
                            }
                        });
                    } else {
                        // Other APDU codes show the text that APDUErrorCode maps them to.
                        dialog.setMessage(APDUErrorCode.fromCode(exception.getMessage()).getMessage() + exceptionmessage);
                    }
                } else if (exception instanceof VFJException) {
                    dialog.setMessage(exception.getMessage() + exceptionmessage);
                } else if (exception instanceof ObuAckException) {
                    // obu执行复位操作
                    AsyncTaskUtils.executeRunnableAsync(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                DeviceConnectManger.getDeviceConnectManger(mActivity).getObuReader().resetCard();
                            } catch (Exception e) {
                                showReadError(e);
                                e.printStackTrace();
                            }
                        }
                    });
                    dialog.setMessage(exception.getMessage());
                } else {
                    // Any other exception shows the generic read failure text for the active mode.
                    String message;
                    if (ReadCardWayHelper.isNfcReadWay()) {
                        message = getString(R.string.un_read_your_card);
                    } else {
                        message = getString(R.string.un_read_your_card_obu);
                    }
                    dialog.setMessage(message + exceptionmessage);
                }
                dialog.show();
            }
        });
    }

    private void showConnectError(final ObuReader.ConnectStatus status) {
        // The dialog cannot be cancelled; reconnect reruns startRefund with the same record, so
        // the mode choice and connection check happen again.
        EtcHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AlertDialogBuilder dialog = new AlertDialogBuilder(mActivity);
                dialog.setMessage(status.getMessage());
                dialog.setShowNegativeButton(true);
                dialog.setNegativeText(getString(R.string.cancel));
                dialog.setCancelable(false);
                dialog.setButtonTextColor(R.color.c8_blue_color);
                dialog.setPositiveText(getString(R.string.re_connect));
                dialog.setPositiveListener(new DialogClickListener() {
                    @Override
                    public void onClick(AlertDialogBuilder dialog) {
                        dialog.dismiss();
                        startRefund(refundBean);
                    }
                });
                dialog.show();
            }
        });

    }

    /**
     * If obtaining the client throws, the card error dialog is shown and cardHandleClient keeps
     * its old value, which may be null.
     */
    private void initCardHandler() {
        try {
            cardHandleClient = CardHandleClient.obtainClient(mActivity);
            cardHandleClient.setCallback(readCallback);
        } catch (Exception e) {
            showCardError();
            e.printStackTrace();
        }
    }

    /**
     * Offers a re-read that goes back through readCardIfReady, with the message worded for the
     * active read mode.
     */
    protected void showCardError() {
        String msg;
        if (ReadCardWayHelper.isNfcReadWay()) {
            msg = getString(R.string.un_read_your_card);
        } else {
            msg = getString(R.string.un_read_your_card_obu);
        }

        AlertDialogBuilder dialog = new AlertDialogBuilder(mActivity)
                .setMessage(msg)
                .setPositiveText(getString(R.string.re_read))
                .setNegativeText(getString(R.string.cancel))
                .setButtonTextColor(R.color.c8_blue_color);
        dialog.setPositiveListener(new DialogClickListener() {
            @Override
            public void onClick(AlertDialogBuilder dialog) {
                readCardIfReady();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void initReadCallback() {
        // Only onMapResponse and onReadError act; onResponse and onCardRead are left empty.
        readCallback = new CardReadCallback() {

            @Override
            public void onResponse(String apuResponse) {
            }

            @Override
            public void onMapResponse(Map map) {
                // A map response is taken as a finished write and reported as a success.
                dismissDialog();
                sendRefundSuccess(refundBean);
            }

            @Override
            public void onReadError(final Exception e) {
                // A write error is not taken as final. The card is read again, and the refund
                // counts as written only if the new balance equals the opening balance plus
                // realAmount times 100. For example, 10000 + 500 must read back as 10500.
                dismissDialog();
                AsyncTaskUtils.executeRunnableAsync(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Stays 0 when there is no client or no card is read, which leads to
                            // the failure report unless the expected balance is itself 0.
                            int balance = 0;
                            if (cardHandleClient != null) {
                                UserCard userCard = cardHandleClient.readUserCard(true);
                                if (userCard != null) {
                                    balance = userCard.getBalance();
                                }
                            }

                            //如果读到的余额等于原余额加上充值金额，视为写卡成功
                            if (refundBean != null && !TextUtils.isEmpty(refundBean.realAmount)
                                    && balance == WaitWriteupRecordActivity.this.balance + EtcHelper.multiplyToInt(refundBean.realAmount, "100")) {
                                sendRefundSuccess(refundBean);
                            } else {
                                sendRefundFailure(refundBean);
                            }
                        } catch (Exception e) {
                            // Any error while re-reading also reports the record as failed.
                            sendRefundFailure(refundBean);
                            e.printStackTrace();
                        }
                    }
                });

            }

            @Override
            public void onCardRead(UserCard mUserCard) {
            }

        };
    }

    /**
     * Reports the record id as written; the success page opens only after the report task reaches
     * onSucceed. A null record sends nothing.
     */
    private void sendRefundSuccess(final ReFundBean bean) {
        if (bean != null) {
            Map<String, Object> reqParams = new HashMap<String, Object>();
            reqParams.put("id", bean.id);
            RefundSuccessTask task = new RefundSuccessTask(this) {
                @Override
                protected void onSucceed(Object result) {

                    handleList((List<ReFundBean>) result);
                }

                protected void handleList(List<ReFundBean> result) {
                    // The base handling runs before the result page opens.
                    super.onSucceed(result);

                    showRefundResult(bean, true);

                }
            };
            task.execute(new RequestParams(reqParams));

        }
    }

    /**
     * Reports the record id as not written; the failure page opens only once this report task
     * succeeds. A null record sends nothing.
     */
    private void sendRefundFailure(final ReFundBean bean) {
        if (bean != null) {
            Map<String, Object> reqParams = new HashMap<String, Object>();
            reqParams.put("id", bean.id);
            RefundFailureTask task = new RefundFailureTask(this) {
                @Override
                protected void onSucceed(Object result) {

                    handleList((List<ReFundBean>) result);
                }

                protected void handleList(List<ReFundBean> result) {
                    super.onSucceed(result);
                    showRefundResult(bean, false);
                }
            };
            task.execute(new RequestParams(reqParams));
        }
    }

    private void writeRaiseValue(int beginBalance) throws Exception {

        // Equal balances mean nothing has been written yet, so the write is sent. A different
        // balance is taken as already written and is reported as success with no write, for
        // example an opening balance of 10000 and a card now holding 10500.
        if (balance == beginBalance) {
            HashMap<String, String> extra = new HashMap<>();
            // The extra map carries the order id and realAmount exactly as the record holds it.
            extra.put("orderId", refundBean.orderId);
            extra.put("raiseValue", refundBean.realAmount);

            // The amount is passed through multiplyToInt with "100", while the order id and the
            // raw realAmount travel in the extra map. The outcome arrives through readCallback:
            // onMapResponse or onReadError.
            cardHandleClient.handleExtra(EtcHelper.multiplyToInt(refundBean.realAmount, "100"), refundBean.id, extra);
        } else {
            dismissDialog();
            sendRefundSuccess(refundBean);
        }
    }

    private void showRefundResult(final ReFundBean refund, final boolean result) {
        // Switches to the UI thread because the report tasks' callbacks may arrive off it; the
        // result page opens for both outcomes.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (result) {
                    UserCard userCard = (UserCard) CacheStore.get("UserCard");
                    try {
                        if (userCard != null) {
                            // The cached card gets the page's opening balance plus realAmount
                            // times 100, for example 10000 + 500 = 10500. The freshly read balance
                            // is not used here.
                            userCard.setBalance(EtcHelper.multiplyToInt(refund.realAmount, "100") + balance);
                        }
                        // The cached card is stored back, with its new balance on success.
                        CacheStore.put("UserCard", userCard);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                WriteupNavigator.openResultPage(mActivity, refund, result);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops any Bluetooth scan, logs off and releases the shared card client, then releases
        // and drops this page's own client and callback so later reads cannot reach this page.
        DeviceConnectManger.getDeviceConnectManger(this).stopScan();
        CardHandleClient.logoffAndRelease();
        if (cardHandleClient != null) {
            cardHandleClient.release();
            cardHandleClient = null;
        }

        if (readCallback != null) {
            readCallback = null;
        }
    }


    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_wait_writeup_record;
    }

    @Override
    public String getPageAlias() {
        // Fixed alias reported for this page, independent of the class name.
        return "WaitWriteupRecordActivity";
    }

    @Override
    protected int getTitleResourceId() {
        // The title string comes from a resource rather than from this page's records.
        return R.string.title_pass_writeup;
    }
}
