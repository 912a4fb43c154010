/*
 * Writes a saved recharge order onto an ETC card read through the phone's NFC. setupView switches
 * reading to NFC and loads the order from BindCardStore, closing the screen if the amount or order
 * id is missing. Otherwise it wires the one-key button, the failure view, the NFC prompt and the
 * links to other readers. Each NFC tag discovered while no write is running gets a new card client
 * and IsoReader with this activity as callback; when auto-write is configured, the phone vibrates
 * and charging starts. showDialog sets the writing flag and dismissDialog clears it, and while the
 * flag is set new tags are ignored and the one-key button is disabled.
 */
package com.solnorix.etc.module.charge;

import android.app.Service;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.storage.cache.CacheStore;
import com.solnorix.etc.config.ConfigManager;
import com.solnorix.etc.model.BindCardStore;
import com.solnorix.etc.module.common.ChooseObuActivity;
import com.solnorix.etc.module.common.EtcNewBaseWriteActivity;
import com.solnorix.etc.module.common.EtcNewBlueWriteActivity;
import com.solnorix.etc.track.TrackerDataReport;
import com.solnorix.etc.utils.EtcHelper;
import com.solnorix.etc.utils.ReadCardWayHelper;
import com.solnorix.etc.card.CardHandleClient;
import com.solnorix.etc.widget.OpenNfcTipView;
import com.solnorix.etc.widget.ReadCardTipDialog;
import com.solnorix.etc.widget.WriteCardFailView;
import com.solnorix.etcobureader.reader.IsoReader;
import com.solnorix.phantom.plugin.etc.R;

/**
 * 重写卡界面
 * Activity for writing card info into etc card
 */
public class RewriteCardActivity extends EtcNewBaseWriteActivity {

    private TextView oneKeyButton;
    private TextView statusIngView;
    private TextView statusTipTwoView;
    private ImageView blueIconView;
    private ImageView findingIconView;
    private TextView  changeObuReaderText;
    private OpenNfcTipView openNfcTipView;
    /**
     * True from showDialog until dismissDialog; while it is true, onNewIntent returns before
     * touching a discovered tag, so a second tag cannot start another charge.
     */
    private boolean writing = false;
    /**
     * Reader built over the most recently discovered tag and handed to the card client.
     */
    private IsoReader isoReader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TrackerDataReport.reportChargeData("etc_nfc_read_card_page");
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_nfc_write;
    }

    @Override
    protected void setupView() {
        ReadCardWayHelper.switchToNfcReadWay(mActivity);
        CacheStore.put("ReaderType", (Object) CardHandleClient.ReaderType.PHONE_NFC.getDisplayText());
        super.setupView();
        orderInfo = BindCardStore.getOrderInfo();
        // Both the amount and the order id must be present; without them the screen shows a toast
        // and finishes without wiring any further views.
        if (orderInfo != null && !TextUtils.isEmpty(orderInfo.amount) && !TextUtils.isEmpty(orderInfo.orderId)) {
            oneKeyButton = (TextView) this.findViewById(R.id.btn_one_key);
            if (oneKeyButton != null) {
                oneKeyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A manual tap clears autoCharge before charging, as the rewrite button in
                        // the failure view also does.
                        autoCharge = false;
                        startCharge();
                    }
                });
            }
            initVfjSdk();
        } else {
            Toast.makeText(mActivity, "订单信息不完善", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
    }

    private void initVfjSdk() {
        // The title bar's right button leads to choosing another OBU reader through
        // reportCardRollback.
        setRightBtnVisibility(View.VISIBLE);
        setRightBtnText(getString(R.string.change_obu));
        setRightBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportCardRollback();
            }
        });

        blueIconView = (ImageView) findViewById(R.id.img_blue_icon);
        blueIconView.setImageResource(R.drawable.mark_nfc);
        findingIconView = (ImageView) findViewById(R.id.img_finding_icon);
        changeObuReaderText = (TextView) this.findViewById(R.id.tv_change_obu_reader);
        statusIngView = (TextView) findViewById(R.id.tv_status_ing);
        statusIngView.setText("");
        statusTipTwoView = (TextView) findViewById(R.id.tv_status_tip_two);
        openNfcTipView = (OpenNfcTipView) this.findViewById(R.id.open_nfc_tip_view);
        if (openNfcTipView != null) {
            openNfcTipView.setCallListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Open goes to the system NFC settings, back runs the normal back action, and
                    // both switch buttons and cancel go to the reader chooser.
                    switch (v.getId()) {
                        case R.id.tv_nfc_open: {
                            // open nfc settings page
                            Intent intent = new Intent(android.provider.Settings.ACTION_NFC_SETTINGS);
                            startActivity(intent);
                            break;
                        }
                        case R.id.tv_nfc_back:
                            barLeftClick();
                            break;
                        case R.id.tv_nfc_switch:
                        case R.id.tv_nfc_switch_ex:
                        case R.id.tv_nfc_cancel: {
                            reportCardRollback();
                            break;
                        }
                        default:
                            break;
                    }
                }
            });
        }

        writeCardFailView = (WriteCardFailView) this.findViewById(R.id.write_card_fail_view);
        if (writeCardFailView != null) {
            writeCardFailView.setActivity(mActivity);
            writeCardFailView.setCallListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        // Rewrite retries the charge with autoCharge cleared; switch goes to the
                        // reader chooser.
                        case R.id.tv_fail_rewrite: {
                            autoCharge = false;
                            startCharge();
                            break;
                        }
                        case R.id.tv_fail_switch: {
                            reportCardRollback();
                            break;
                        }
                        default:
                            break;
                    }
                }
            });
        }

        if (changeObuReaderText != null) {
            changeObuReaderText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Records the OBU reading way, then reopens writing in EtcNewBlueWriteActivity
                    // with the same intent action and closes this screen.
                    ReadCardWayHelper.useObuReadWay();
                    Intent startIntent = new Intent(mActivity, EtcNewBlueWriteActivity.class);
                    startIntent.setAction(getIntent().getAction());
                    startActivity(startIntent);
                    finish();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // initNFC runs on every resume, before the NFC flags are checked below.
        initNFC();
        // Runs only once feeHandled is set. An unsupported device gets a dialog that cannot be
        // cancelled by back and has only a cancel button, and startObuCharge then updates the NFC
        // prompt.
        if (feeHandled) {
            final ReadCardTipDialog dialog = new ReadCardTipDialog(mActivity);
            if (!mIsSupportNFC) {
                dialog.setContentText(getString(R.string.device_not_support_nfc));
                dialog.setCancelable(false);
                dialog.setShowConfirmButton(false);
                dialog.setCancelText(getString(R.string.cancel));
                dialog.show();
            }
            startObuCharge();
        }
    }

    @Override
    protected void startObuCharge() {
        // The open-NFC prompt appears only when the device supports NFC but NFC is switched off;
        // unsupported devices get the dialog from onResume instead.
        if (mIsSupportNFC && !mIsEnableNFC) {
            if (openNfcTipView != null) {
                openNfcTipView.setVisibility(View.VISIBLE);
            }
        } else {
            if (openNfcTipView != null) {
                openNfcTipView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Tags are handled only while NFC is the selected reading way, and any exception while
        // reading the tag is caught and printed so the screen stays up.
        if (ReadCardWayHelper.isNfcReadWay()) {
            try {
                String action = intent.getAction();
                if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
                    // Each tag discovered outside a write gets a fresh client and reader, with this
                    // activity as callback.
                    if (writing) {
                        return;
                    }
                    cardHandler = CardHandleClient.obtainClient(mActivity);
                    isoReader = new IsoReader(intent.<Tag>getParcelableExtra(NfcAdapter.EXTRA_TAG));
                    cardHandler.setReader(isoReader);
                    cardHandler.setCallback(this);
                    // loadHcbRecords is true only when auto-write is enabled and no write is
                    // running. The EtcHelper.isFastClick check can then still drop the tag;
                    // otherwise the phone vibrates and charging starts.
                    boolean isHandleRecharge = loadHcbRecords();
                    if (isHandleRecharge) {
                        if (EtcHelper.isFastClick()) {
                            return;
                        }
                        clearOrderAndFinish();
                        startCharge();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void showDialog(String msg) {
        // Set first so that tags arriving during the write are ignored by onNewIntent.
        writing = true;

        if (oneKeyButton != null) {
            oneKeyButton.setEnabled(false);
        }
        if (statusIngView != null) {
            statusIngView.setText(msg);
        }

        if (statusTipTwoView != null) {
            statusTipTwoView.setText(this.getString(R.string.writing_nfc_tip));
        }

        //开始动画
        Animation operatingAnim = AnimationUtils.loadAnimation(mActivity, R.anim.bluetooth_read_anim);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        if (findingIconView != null) {
            findingIconView.setVisibility(View.VISIBLE);
            findingIconView.setImageResource(R.drawable.reading);
            findingIconView.setAnimation(operatingAnim);
            findingIconView.startAnimation(operatingAnim);
        }

        // The back and reader-switch buttons are hidden so neither can be tapped during the write.
        setRightBtnVisibility(View.GONE);
        showBackBtn(View.GONE);
    }

    @Override
    protected void dismissDialog() {
        if (oneKeyButton != null) {
            oneKeyButton.setEnabled(true);
        }
        if (statusIngView != null) {
            statusIngView.setText("");
        }

        if (statusTipTwoView != null) {
            statusTipTwoView.setText(this.getString(R.string.d_nfc_tip));
        }

        if (findingIconView != null) {
            findingIconView.clearAnimation();
            findingIconView.setVisibility(View.INVISIBLE);
        }

        setRightBtnVisibility(View.VISIBLE);
        // 0 equals View.VISIBLE, which restores the back button hidden in showDialog.
        showBackBtn(0);
        // Cleared last, after the views are restored, so the next discovered tag is accepted
        // again.
        writing = false;
    }

    private boolean loadHcbRecords() {
        // A missing config value counts as "true"; any other stored value, including "TRUE", turns
        // auto-write off because the comparison is exact and case-sensitive.
        boolean isAutoWrite = "true".equals(ConfigManager.getValue("etc_nfc_auto_write_card", "true"));
        if (!isAutoWrite) {
            return false;
        }
        if (writing) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Vibrates the phone for 1000 ms before charging starts; errors from the vibrator service are
     * printed and ignored.
     */
    private void clearOrderAndFinish() {
        try {
            Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shared by every switch and cancel control: tracks the change-OBU tap, opens
     * ChooseObuActivity with the "new" flag, the same intent action and a BackPage extra, then
     * finishes this screen.
     */
    private void reportCardRollback() {
        TrackerDataReport.reportChargeData("etc_change_obu_button");
        Intent intent = new Intent(mActivity, ChooseObuActivity.class);
        intent.putExtra("new", true);
        intent.setAction(getIntent().getAction());
        intent.putExtra("BackPage", "EtcBluetoothReadCardActivity");
        startActivity(intent);
        finish();
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.write_card_title;
    }

    @Override
    public String getPageAlias() {
        return "pv_write_card_by_nfc";
    }

}
