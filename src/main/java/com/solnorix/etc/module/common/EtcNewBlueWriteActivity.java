/*
 * Runs the Bluetooth card-writing page. setupView checks the stored order, records the Bluetooth
 * reader choice, wires the buttons and shows branding for the cached device name.
 * onDeviceDisconnected asks for location permission, then either sends the user to
 * ChooseObuActivity or connects through DeviceConnectManger and, on success, calls startCharge on
 * the main thread. Failed connections are counted in connectFailCount, which also decides when
 * forceReconnect is switched on for later attempts. setScanningUi, showDialog and dismissDialog
 * move the same widgets between a busy look and an idle look that restores deviceTip.
 */
package com.solnorix.etc.module.common;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.storage.cache.CacheStore;
import com.solnorix.analytics.Analytics;
import com.solnorix.etc.model.BindCardStore;
import com.solnorix.etc.module.charge.RewriteCardActivity;
import com.solnorix.etc.reader.DeviceConnectManger;
import com.solnorix.etc.track.TrackerDataReport;
import com.solnorix.etc.utils.EtcHelper;
import com.solnorix.etc.utils.ReadCardWayHelper;
import com.solnorix.etc.utils.ReportErrorEnum;
import com.solnorix.etc.utils.permission.PermissionRequester;
import com.solnorix.etc.utils.permission.SimplePermissionCallback;
import com.solnorix.etc.card.CardHandleClient;
import com.solnorix.etc.widget.ReadCardTipDialog;
import com.solnorix.etc.widget.WriteCardFailView;
import com.solnorix.etcobureader.reader.BluetoothConnectCallback;
import com.solnorix.etcobureader.reader.IsoReader;
import com.solnorix.etcobureader.reader.ObuReader;
import com.solnorix.phantom.plugin.etc.R;

/**
 * 描述：蓝牙写卡页面
 */
public class EtcNewBlueWriteActivity extends EtcNewBaseWriteActivity {
    /**
     * Starts a charge when tapped, and the re-connect button of the connect-error dialog reuses
     * its click, so both paths share the same debounce and setup.
     */
    private TextView oneKeyButton;
    private TextView statusTipText;
    private TextView statusIngText;
    private TextView changeReaderText;
    private ImageView findingIcon;
    private ImageView blueIcon;
    /**
     * Set only by checkCardMatch and written back to statusTipText whenever the page returns to
     * idle; it stays null until a cached device name matches one of the known branches.
     */
    private String deviceTip;
    /**
     * Failed connections since the last success: showConnectErrorDialog increments it on the main
     * thread, and connectSuccess reports it and then resets it to zero.
     */
    private int connectFailCount = 0;
    /**
     * Passed as the last argument of connectDevice; it becomes true at the second failure, and no
     * code in this class ever sets it back to false.
     */
    private boolean forceReconnect = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs one page-open event with a count of 1 after the base class has finished creating
        // the page.
        Analytics.getInstance()
                .trackEvent("etc_data", "charge_success_rate", "fill_charge_page_time", 1);
    }


    /**
     * Called from setupView when Bluetooth support is missing; the dialog can be cancelled, and
     * its confirm button calls buyPhone(true).
     */
    @Override
    protected void onDeviceNotReady() {
        ReadCardTipDialog dialog = new ReadCardTipDialog(mActivity);
        dialog.setContentText(getString(R.string.device_not_support_bluetooth_4));
        dialog.setCancelable(true);
        dialog.setCancelText(getString(R.string.cancel));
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


    @Override
    protected void setupView() {
        super.setupView();
        // The order must have both an amount and an order id; otherwise the page shows a toast and
        // finishes before any view is looked up, so every widget field stays null.
        orderInfo = BindCardStore.getOrderInfo();
        if (orderInfo == null || TextUtils.isEmpty(orderInfo.amount) || TextUtils.isEmpty(orderInfo.orderId)) {
            Toast.makeText(mActivity, "订单信息不完善", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Keeps the support result for the whole page; it gates the not-ready dialog, every branch
        // of checkCardMatch and the redirect to the device chooser.
        feeChecked = DeviceConnectManger.supportBlue(false);
        // The OBU read way and the cached reader type are set before any widget is wired, so later
        // steps see the Bluetooth mode.
        ReadCardWayHelper.useObuReadWay();
        CacheStore.put("ReaderType", (Object) CardHandleClient.ReaderType.BLUETOOTH.getDisplayText());
        if (!feeChecked)
            onDeviceNotReady();

        oneKeyButton = (TextView) findViewById(R.id.btn_one_key);
        blueIcon = (ImageView) findViewById(R.id.img_blue_icon);
        findingIcon = (ImageView) findViewById(R.id.img_finding_icon);
        changeReaderText = (TextView) findViewById(R.id.tv_change_nfc_reader);
        statusIngText = (TextView) findViewById(R.id.tv_status_ing);
        // Clears the progress label so the page opens idle; setScanningUi and showDialog fill it
        // in later.
        statusIngText.setText("");
        statusTipText = (TextView) findViewById(R.id.tv_status_tip_two);
        writeCardFailView = (WriteCardFailView) findViewById(R.id.write_card_fail_view);

        if (writeCardFailView != null) {
            writeCardFailView.setActivity(mActivity);
            writeCardFailView.setCallListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The fail view's rewrite button clears autoCharge and restarts the charge,
                    // and its switch button goes to the device chooser, the same as the title-bar
                    // button.
                    switch (v.getId()) {
                    case R.id.tv_fail_rewrite:
                        autoCharge = false;
                        startCharge();
                        break;
                    case R.id.tv_fail_switch:
                        initVfjSdk();
                        break;
                    default:
                        break;
                    }

                }
            });
        }

        // The title-bar button offers a change of OBU device; busy states hide it and idle states
        // show it again.
        setRightBtnVisibility(View.VISIBLE);
        setRightBtnText(getString(R.string.change_obu));
        setRightBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initVfjSdk();
            }
        });

        if (oneKeyButton != null) {
            oneKeyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rapid repeat taps are dropped before the GPS tip appears and before a second
                    // charge starts.
                    if (EtcHelper.isFastClick())
                        return;
                    DeviceConnectManger.showGpsOpenTip(mActivity);

                    autoCharge = false;
                    startCharge();
                }
            });
        }
        if (changeReaderText != null) {
            changeReaderText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Switches the shared read way to NFC before opening RewriteCardActivity with
                    // this page's intent action, then closes this page.
                    ReadCardWayHelper.switchToNfcReadWay(mActivity);
                    Intent intent = new Intent(mActivity, RewriteCardActivity.class);
                    intent.setAction(EtcNewBlueWriteActivity.this.getIntent().getAction());
                    startActivity(intent);
                    finish();
                }
            });
        }

        // A device chosen earlier is read back from the cache so its icon and tip show at once; an
        // empty or missing name leaves the default look.
        String deviceName = CacheStore.getString("ObuDevice");
        if (!TextUtils.isEmpty(deviceName)) {
            checkCardMatch(deviceName);
        }

        // Without NFC support the link to the NFC reader would lead nowhere, so it is hidden.
        if (!mIsSupportNFC && changeReaderText != null) {
            changeReaderText.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onDeviceDisconnected() {
        // Connecting runs only after the location permission is granted; the whole flow happens
        // inside the grant callback.
        PermissionRequester.requestWithRationale(mActivity, mActivity.getString(R.string.open_permission_tip), new SimplePermissionCallback() {
            @Override
            public void grantSuccess(String... permissions) {

                String device = CacheStore.getString("ObuDevice");
                // With no cached device, Bluetooth supported and auto-scan off, the user must pick
                // a device first, so the page opens ChooseObuActivity and finishes here.
                if (null == device && feeChecked && !DeviceConnectManger.isAutoScan()) {
                    Intent intent = new Intent(mActivity, ChooseObuActivity.class);
                    intent.putExtra("new", true);
                    intent.setAction(EtcNewBlueWriteActivity.this.getIntent().getAction());
                    intent.putExtra("BackPage", "EtcBluetoothReadCardActivity");
                    startActivity(intent);
                    finish();
                    return;
                }
                // A null device name reaches this call when support is missing or auto-scan is on;
                // no branch matches then, so the icon and tip stay as they were.
                checkCardMatch(device);
                if (!blueCanUse())
                    return;
                DeviceConnectManger.getDeviceConnectManger(mActivity).connectDevice(new BluetoothConnectCallback() {
                    @Override
                    public void startScan() {
                        setScanningUi(true);
                    }

                    @Override
                    public void connectSuccess() {
                        setScanningUi(false);
                        // The success work is posted to the main thread. The count is reported
                        // before it is reset, so after two failures and one success the event
                        // carries "2".
                        EtcHelper.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String deviceTypeSubTrackEventName = DeviceConnectManger.getDeviceConnectManger(mActivity).getDeviceType();
                                    Analytics.getInstance().trackEvent("etc_data", deviceTypeSubTrackEventName, "fail_count", String.valueOf(connectFailCount));
                                    connectFailCount = 0;
                                    // The extra auto event is recorded only when autoCharge is
                                    // still set; both tap paths clear it before calling
                                    // startCharge.
                                    if (autoCharge) {
                                        TrackerDataReport.reportChargeData("etc_obu_connect_success_auto");
                                    }

                                    DeviceConnectManger.reportYmmDeviceInfo(mActivity);

                                    TrackerDataReport.reportChargeData("etc_obu_connect_success");
                                    startCharge();
                                } catch (Exception e) {
                                    // ignored
                                }
                            }
                        });
                    }

                    @Override
                    public void connectFail(ObuReader.ConnectStatus status) {
                        if (autoCharge) {
                            TrackerDataReport.reportChargeData("etc_obu_connect_fail_auto");
                        }

                        TrackerDataReport.reportChargeData("etc_obu_connect_fail");
                        // The scanning look is dropped before the error dialog, so the button is
                        // enabled again if recordFailure suppresses the dialog.
                        setScanningUi(false);
                        showConnectErrorDialog(status);
                    }
                }, false, forceReconnect);
            }
        }, DeviceConnectManger.sLocationPermission);
    }

    private void showConnectErrorDialog(final ObuReader.ConnectStatus status) {
        EtcHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // First failure gives 1, the second gives 2 and turns on forceReconnect, and later
                // failures leave the flag on.
                connectFailCount++;
                if (connectFailCount == 2) {
                    forceReconnect = true;
                }
                // When recordFailure returns true, no dialog is shown for this failure; the count
                // and flag have already been updated.
                if (recordFailure(ReportErrorEnum.ERR_CONNECT.prefix + status.getMessage()))
                    return;
                ReadCardTipDialog dialog = new ReadCardTipDialog(mActivity);
                dialog.setContentTipAndErr(ReportErrorEnum.ERR_CONNECT.prefix + status.getMessage());
                dialog.setShowConfirmButton(true);
                dialog.setCancelText(getString(R.string.see_course));
                dialog.setCancelable(false);
                dialog.setConfirmButtonTextColor(R.color.c8_blue_color);
                dialog.setConfirmText(getString(R.string.re_connect));
                dialog.setShowCloseButton(true);
                dialog.setConfirmClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Re-connect replays the one-key tap, which runs the debounce, the GPS tip
                        // and startCharge again.
                        if (oneKeyButton != null)
                            oneKeyButton.performClick();
                    }
                });
                dialog.show();
            }
        });

    }

    /**
     * Always posts to the main thread, because connect callbacks may call it from another thread;
     * true shows the busy look and false restores the idle one.
     */
    private void setScanningUi(final boolean startFind) {
        EtcHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (startFind) {
                    // The busy look swaps in the finding image with a linear spin, disables the
                    // one-key button and hides the title-bar and back buttons so no navigation
                    // starts mid-connect.
                    findingIcon.setImageResource(R.drawable.blue_finding);
                    Animation rotate = AnimationUtils.loadAnimation(mActivity, R.anim.bluetooth_find_anim);
                    LinearInterpolator lin = new LinearInterpolator();
                    rotate.setInterpolator(lin);
                    findingIcon.setVisibility(View.VISIBLE);
                    if (rotate != null) {
                        findingIcon.setAnimation(rotate);
                        findingIcon.startAnimation(rotate);
                    }
                    oneKeyButton.setEnabled(false);
                    if (statusTipText != null)
                        statusTipText.setText(getString(R.string.writing_obu_tip));
                    if (statusIngText != null)
                        statusIngText.setText(getString(R.string.connecting));
                    setRightBtnVisibility(View.GONE);
                    showBackBtn(View.GONE);
                } else {
                    // Idle restores the device tip and empties the progress label, mirroring
                    // dismissDialog without the null check on findingIcon.
                    findingIcon.clearAnimation();
                    oneKeyButton.setEnabled(true);
                    findingIcon.setVisibility(View.INVISIBLE);
                    if (statusTipText != null)
                        statusTipText.setText(deviceTip);
                    if (statusIngText != null)
                        statusIngText.setText("");
                    setRightBtnVisibility(View.VISIBLE);
                    showBackBtn(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Tags are handled only when the shared read way is NFC and the intent carries a
        // discovered tech; the card handler gets an IsoReader over the tag and reports back to
        // this activity.
        if (ReadCardWayHelper.isNfcReadWay()) {
            try {
                if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())) {
                    cardHandler = CardHandleClient.obtainClient(mActivity);
                    cardHandler.setReader(new IsoReader((Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG)));
                    cardHandler.setCallback(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any scan still running so it cannot call back into a destroyed page.
        DeviceConnectManger.getDeviceConnectManger(this).stopScan();
    }

    @Override
    protected void showDialog(String msg) {
        if (oneKeyButton != null)
            oneKeyButton.setEnabled(false);
        if (statusIngText != null)
            statusIngText.setText(msg);
        if (statusTipText != null)
            statusTipText.setText(getString(R.string.writing_obu_tip));
        Animation rotate = AnimationUtils.loadAnimation(mActivity, R.anim.bluetooth_read_anim);
        LinearInterpolator lin = new LinearInterpolator();
        rotate.setInterpolator(lin);
        if (findingIcon != null) {
            findingIcon.setVisibility(View.VISIBLE);
            findingIcon.setImageResource(R.drawable.reading);
            findingIcon.setAnimation(rotate);
            findingIcon.startAnimation(rotate);
        }
        setRightBtnVisibility(View.GONE);
        showBackBtn(View.GONE);
    }

    @Override
    protected void dismissDialog() {
        if (oneKeyButton != null)
            oneKeyButton.setEnabled(true);
        if (statusIngText != null)
            statusIngText.setText("");
        if (statusTipText != null)
            statusTipText.setText(deviceTip);
        if (findingIcon != null) {
            findingIcon.clearAnimation();
            findingIcon.setVisibility(View.INVISIBLE);
        }
        setRightBtnVisibility(View.VISIBLE);
        showBackBtn(View.VISIBLE);
    }

    /**
     * Opens the device chooser marked as new, with this page's action and a back-page name, then
     * finishes; this is the same redirect that grantSuccess makes.
     */
    private void initVfjSdk() {
        TrackerDataReport.reportChargeData("etc_change_obu_button");
        Intent intent = new Intent(mActivity, ChooseObuActivity.class);
        intent.putExtra("new", true);
        intent.setAction(getIntent().getAction());
        intent.putExtra("BackPage", "EtcBluetoothReadCardActivity");
        startActivity(intent);
        finish();
    }


    /**
     * Maps a cached device name to its icon and tip and tells DeviceConnectManger the device type;
     * each branch also needs feeChecked, and an unknown name changes nothing.
     */
    private void checkCardMatch(String device) {
        if ("JIN_YI".equals(device) && feeChecked) {
            blueIcon.setImageResource(R.drawable.mark_jinyi);
            deviceTip = getString(R.string.d_jinyi_tip);
            statusTipText.setText(deviceTip);
            DeviceConnectManger.getDeviceConnectManger(mActivity).setDeviceType("JIN_YI");
        } else if ("JU_LI".equals(device) && feeChecked) {
            blueIcon.setImageResource(R.drawable.mark_juli);
            deviceTip = getString(R.string.d_juli_tip);
            statusTipText.setText(deviceTip);
            DeviceConnectManger.getDeviceConnectManger(mActivity).setDeviceType("JU_LI");
        } else if ("JU_LI_AUTO".equals(device) && feeChecked) {
            // This variant has its own icon and tip but sets the same device type as JU_LI.
            blueIcon.setImageResource(R.drawable.mark_juli_auto);
            deviceTip = getString(R.string.d_juli_auto_tip);
            statusTipText.setText(deviceTip);
            DeviceConnectManger.getDeviceConnectManger(mActivity).setDeviceType("JU_LI");
        } else if ("AI_TE_SI".equals(device) && feeChecked) {
            blueIcon.setImageResource(R.drawable.mark_aits);
            deviceTip = getString(R.string.d_aits_tip);
            statusTipText.setText(deviceTip);
            DeviceConnectManger.getDeviceConnectManger(mActivity).setDeviceType("AI_TE_SI");
        } else if ("WAN_JI".equals(device) && feeChecked) {
            blueIcon.setImageResource(R.drawable.mark_aldaria);
            deviceTip = getString(R.string.d_aldaria_tip);
            statusTipText.setText(deviceTip);
            DeviceConnectManger.getDeviceConnectManger(mActivity).setDeviceType("WAN_JI");
        } else if ("NEW_ENCRYPT_JIN_YI".equals(device) && feeChecked) {
            // Reuses the JIN_YI tip text but has its own icon and device type.
            blueIcon.setImageResource(R.drawable.mark_jinyi_new);
            deviceTip = getString(R.string.d_jinyi_tip);
            statusTipText.setText(deviceTip);
            DeviceConnectManger.getDeviceConnectManger(mActivity).setDeviceType("NEW_ENCRYPT_JIN_YI");
        }
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_bluetooth_write;
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.write_card_title;
    }

    @Override
    public String getPageAlias() {
        // Page name used for tracking this screen.
        return "pv_write_card_by_blue";
    }

}
