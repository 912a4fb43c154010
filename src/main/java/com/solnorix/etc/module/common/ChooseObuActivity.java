/*
 * Lets the user choose how ETC cards are read: the phone's NFC, or one of six Bluetooth OBU device
 * types. It then forwards to the matching read or rewrite screen. The choice is kept in two
 * places: the "ObuDevice" cache string and the NFC/OBU read-way flag in ReadCardWayHelper.
 * setupView reads both to preselect a row, and each choose method writes them, posts the type to
 * ObuViewModel and calls gotoReadActivity. The NEW_WRITE extra sends the user to write screens
 * instead of read screens, and OPEN_CARD_CHANGE makes the page just close after a choice or on
 * back.
 */
package com.solnorix.etc.module.common;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.storage.cache.CacheStore;
import com.solnorix.analytics.AnalyticsTracker;
import com.solnorix.common.dialog.AlertDialog;
import com.solnorix.etc.config.EtcConfig;
import com.solnorix.etc.ktx.ViewModelExtKt;
import com.solnorix.etc.module.charge.RewriteCardActivity;
import com.solnorix.etc.module.debitcard.viewmodel.ObuViewModel;
import com.solnorix.etc.reader.DeviceConnectManger;
import com.solnorix.etc.track.EtcRouter;
import com.solnorix.etc.utils.ReadCardWayHelper;
import com.solnorix.phantom.plugin.etc.R;

/**
 * 选择obu
 */
public class ChooseObuActivity extends BaseActivity {
    /**
     * Each device row pairs a LinearLayout, whose selected state marks the current choice, with an
     * ImageView that shows the select_en1 drawable when that row is chosen.
     */
    private ImageView mImgNfc;
    private LinearLayout mLlNfc;
    private ImageView mImgJinyi;
    private LinearLayout mLlJinyi;
    private ImageView mImgAldaria;
    private LinearLayout mLlAldaria;
    private ImageView mImgJuli;
    private LinearLayout mLlJuli;
    private ImageView mImgAits;
    private LinearLayout mLlAits;
    private ImageView mImgJinyiNewLoad;
    private LinearLayout mLlJinyiNewLoad;
    private ImageView mImgJuliAuto;
    private LinearLayout mLlJuliAuto;

    /**
     * Read from the NEW_WRITE extra in setupView; when true, choices lead to RewriteCardActivity
     * or EtcNewBlueWriteActivity instead of the read-card screens.
     */
    private boolean mNewWrite = false;
    /**
     * Read from the OPEN_CARD_CHANGE extra; when true, choosing a device still saves the choice
     * but starts no screen, and going back just finishes.
     */
    private boolean mOpenCardChange = false;

    private ObuViewModel mObuViewModel;

    @Override
    protected void init() {
        super.init();
        // Used only to publish the chosen device type through its obuType value.
        mObuViewModel = ViewModelExtKt.getViewModel(ObuViewModel.class);
        // When supportBlue(false) reports no support, a dialog that cannot be cancelled is shown,
        // so the user must either take the buy action or leave the page.
        if (!DeviceConnectManger.supportBlue(false)) {
            final AlertDialog dialog = new AlertDialog(mActivity);
            dialog.setMessage(getString(R.string.device_not_support_bluetooth_4));
            dialog.setCancelable(false);
            dialog.setNegativeButtonText(getString(R.string.cancel));
            dialog.setPositiveButtonText(getString(R.string.buy_now));
            dialog.setPositiveButtonColor(R.color.c8_blue_color);
            dialog.setPositiveButtonListener(new AlertDialog.OnButtonClickListener() {
                @Override
                public void onClick(AlertDialog alertDialog) {
                    alertDialog.dismiss();
                    buyPhone(true);
                }
            });
            dialog.setNegativeButtonListener(new AlertDialog.OnButtonClickListener() {
                @Override
                public void onClick(AlertDialog alertDialog) {
                    alertDialog.dismiss();
                    // Declining closes the whole page, not just the dialog.
                    finish();
                }
            });
            dialog.show();
        }
    }

    @Override
    protected void setupView() {
        super.setupView();
        openViewTrack();

        mImgNfc = (ImageView)findViewById(R.id.img_nfc);
        mLlNfc = (LinearLayout)findViewById(R.id.ll_nfc);
        mImgJinyi = (ImageView)findViewById(R.id.img_jinyi);
        mLlJinyi = (LinearLayout)findViewById(R.id.ll_jinyi);
        mImgJuli = (ImageView)findViewById(R.id.img_juli);
        mLlJuli = (LinearLayout)findViewById(R.id.ll_juli);
        mImgJuliAuto = (ImageView) findViewById(R.id.img_juli_auto);
        mLlJuliAuto = (LinearLayout) findViewById(R.id.ll_juli_auto);
        mImgAits = (ImageView)findViewById(R.id.img_aits);
        mLlAits = (LinearLayout)findViewById(R.id.ll_aits);
        mImgAldaria = (ImageView)findViewById(R.id.img_aldaria);
        mLlAldaria = (LinearLayout)findViewById(R.id.ll_aldaria);
        mImgJinyiNewLoad = (ImageView) findViewById(R.id.img_jinyi_new_load);
        mLlJinyiNewLoad = (LinearLayout) findViewById(R.id.ll_jinyi_new_load);


        // Both flags default to false when the extra is absent.
        mNewWrite = getIntent().getBooleanExtra(NEW_WRITE, false);
        mOpenCardChange = getIntent().getBooleanExtra(OPEN_CARD_CHANGE, false);
        // The NFC row is hidden on phones without NFC, so chooseNfc can only be reached when NFC
        // is available.
        if (ReadCardWayHelper.isNfcAvailable()) {
            mLlNfc.setVisibility(View.VISIBLE);
        } else {
            mLlNfc.setVisibility(View.GONE);
        }
        //判断nfc是否已选择
        if (ReadCardWayHelper.isNfcReadWay()) {
            mLlNfc.setSelected(true);
            mImgNfc.setImageResource(R.drawable.select_en1);
        } else {
            String obutype = CacheStore.getString("ObuDevice");
            if ("JIN_YI".equals(obutype)) {
                mLlJinyi.setSelected(true);
                mImgJinyi.setImageResource(R.drawable.select_en1);
            } else if ("JU_LI".equals(obutype)) {
                mLlJuli.setSelected(true);
                mImgJuli.setImageResource(R.drawable.select_en1);
            } else if ("JU_LI_AUTO".equals(obutype)) {
                mLlJuliAuto.setSelected(true);
                mImgJuliAuto.setImageResource(R.drawable.select_en1);
            } else if ("AI_TE_SI".equals(obutype)) {
                mLlAits.setSelected(true);
                mImgAits.setImageResource(R.drawable.select_en1);
            } else if ("WAN_JI".equals(obutype)) {
                mLlAldaria.setSelected(true);
                mImgAldaria.setImageResource(R.drawable.select_en1);
            } else if ("NEW_ENCRYPT_JIN_YI".equals(obutype)) {
                mLlJinyiNewLoad.setSelected(true);
                mImgJinyiNewLoad.setImageResource(R.drawable.select_en1);
            }
        }


        //购买充值设备
        setRightBtnVisibility(View.VISIBLE);
        // The right title-bar button leads to the device purchase page and logs
        // LABEL_RC_BUY_DEVICE.
        setRightBtnText(getString(R.string.buy_recharge_device));
        setRightBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buyBlueDevice();

                //track
                AnalyticsTracker.getInstance().trackEvent(LABEL_DATA, LABEL_RC_BUY_DEVICE);
            }
        });
    }

    /**
     * Opens the purchase URL from the etc_buy_device_uri_info config key; if the key is missing,
     * the "" default makes this a no-op.
     */
    private void buyBlueDevice() {
        String uri = EtcConfig.getConfig("etc_buy_device_uri_info", "");
        if (!TextUtils.isEmpty(uri)) {
            EtcRouter.openWebUrlByType(uri);
        }
    }

    @Override
    protected void registerListeners() {
        super.registerListeners();

        // The title-bar back arrow and the system back key (onBackPressed) both go through
        // backPage, so they navigate the same way.
        mTvBarLeftBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backPage();
            }
        });
        // One shared listener dispatches by view id to the matching choose method; ids not listed
        // fall through and do nothing.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.ll_jinyi:
                        chooseJinYiObu();
                        break;
                    case R.id.ll_nfc:
                        chooseNfc();
                        break;
                    case R.id.ll_juli:
                        chooseJuliObu();
                        break;
                    case R.id.ll_juli_auto:
                        chooseJuliAutoObu();
                        break;
                    case R.id.ll_aits:
                        chooseAitsObu();
                        break;
                    case R.id.ll_aldaria:
                        chooseAldaRiaObu();
                        break;
                    case R.id.ll_jinyi_new_load:
                        chooseJinYiNewLoadObu();
                        break;
                }
            }
        };
        mLlAldaria.setOnClickListener(onClickListener);
        mLlAits.setOnClickListener(onClickListener);
        mLlJuliAuto.setOnClickListener(onClickListener);
        mLlJuli.setOnClickListener(onClickListener);
        mLlJinyi.setOnClickListener(onClickListener);
        mLlNfc.setOnClickListener(onClickListener);
        mLlJinyiNewLoad.setOnClickListener(onClickListener);

    }

    /**
     * Each Bluetooth choose method follows the same order: disconnect the current device only when
     * the cached type differs, save the new type, post it to the view model, navigate, then log a
     * click event. Tapping the already-chosen type keeps the existing link. Example: with "JIN_YI"
     * cached, tapping this row disconnects, stores "WAN_JI" and opens the Bluetooth read screen.
     */
    private void chooseAldaRiaObu() {
        String deviceType = CacheStore.getString("ObuDevice");
        if (!"WAN_JI".equals(deviceType)) {
            DeviceConnectManger.getDeviceConnectManger(mActivity).disConnect();
        }
        CacheStore.putString("ObuDevice", "WAN_JI");
        postObuTypeToViewModel("WAN_JI");
        gotoReadActivity(false);
        //track
        AnalyticsTracker.getInstance().trackEvent(LABEL_DATA, LABEL_RC_CHOOSE_DEVICE_CLICK_ALDARIA);
    }

    /**
     * Same sequence as chooseAldaRiaObu, with type "AI_TE_SI".
     */
    private void chooseAitsObu() {
        String deviceType = CacheStore.getString("ObuDevice");
        if (!"AI_TE_SI".equals(deviceType)) {
            DeviceConnectManger.getDeviceConnectManger(mActivity).disConnect();
        }
        CacheStore.putString("ObuDevice", "AI_TE_SI");
        postObuTypeToViewModel("AI_TE_SI");
        gotoReadActivity(false);
        //track
        AnalyticsTracker.getInstance().trackEvent(LABEL_DATA, LABEL_RC_CHOOSE_DEVICE_CLICK_AITS);
    }

    /**
     * Same sequence, with type "JU_LI"; switching to or from "JU_LI_AUTO" counts as a different
     * type and disconnects.
     */
    private void chooseJuliObu() {
        String deviceType = CacheStore.getString("ObuDevice");
        if (!"JU_LI".equals(deviceType)) {
            DeviceConnectManger.getDeviceConnectManger(mActivity).disConnect();
        }
        CacheStore.putString("ObuDevice", "JU_LI");
        postObuTypeToViewModel("JU_LI");
        gotoReadActivity(false);
        //track
        AnalyticsTracker.getInstance().trackEvent(LABEL_DATA, LABEL_RC_CHOOSE_DEVICE_CLICK_JULI);
    }

    private void chooseJuliAutoObu() {
        String deviceType = CacheStore.getString("ObuDevice");
        if (!"JU_LI_AUTO".equals(deviceType)) {
            DeviceConnectManger.getDeviceConnectManger(mActivity).disConnect();
        }
        CacheStore.putString("ObuDevice", "JU_LI_AUTO");
        postObuTypeToViewModel("JU_LI_AUTO");
        gotoReadActivity(false);
        //track
        AnalyticsTracker.getInstance().trackEvent(LABEL_DATA, LABEL_RC_CHOOSE_DEVICE_CLICK_JULI_AUTO);
    }

    /**
     * Same sequence, with type "JIN_YI".
     */
    private void chooseJinYiObu() {
        String deviceType = CacheStore.getString("ObuDevice");
        if (!"JIN_YI".equals(deviceType)) {
            DeviceConnectManger.getDeviceConnectManger(mActivity).disConnect();
        }
        CacheStore.putString("ObuDevice", "JIN_YI");
        postObuTypeToViewModel("JIN_YI");
        gotoReadActivity(false);
        //track
        AnalyticsTracker.getInstance().trackEvent(LABEL_DATA, LABEL_RC_CHOOSE_DEVICE_CLICK_JINGYI);
    }

    /**
     * Stores "NEW_ENCRYPT_JIN_YI", a type distinct from "JIN_YI", so switching between the two
     * Jinyi rows disconnects the device.
     */
    private void chooseJinYiNewLoadObu() {
        String deviceType = CacheStore.getString("ObuDevice");
        if (!"NEW_ENCRYPT_JIN_YI".equals(deviceType)) {
            DeviceConnectManger.getDeviceConnectManger(mActivity).disConnect();
        }
        CacheStore.putString("ObuDevice", "NEW_ENCRYPT_JIN_YI");
        postObuTypeToViewModel("NEW_ENCRYPT_JIN_YI");
        gotoReadActivity(false);
        //track
        AnalyticsTracker.getInstance().trackEvent(LABEL_DATA
                , LABEL_RC_CHOOSE_DEVICE_CLICK_JINGYI_NEW_LOAD);
    }

    /**
     * LiveData.postValue hands the value to the main thread asynchronously, so observers see it
     * after the current click handler returns, not at once.
     */
    private void postObuTypeToViewModel(String obuType) {
        mObuViewModel.getObuType().postValue(obuType);
    }

    /**
     * Unlike the Bluetooth rows, choosing NFC neither disconnects the Bluetooth device nor changes
     * the cached "ObuDevice", so the previous OBU type stays stored. The type is posted after
     * gotoReadActivity; finish() there only schedules teardown, so the post still runs.
     */
    private void chooseNfc() {
        gotoReadActivity(true);
        postObuTypeToViewModel("NFC_DEVICE");
        //track
        AnalyticsTracker.getInstance().trackEvent(LABEL_DATA, LABEL_RC_CHOOSE_DEVICE_CLICK_NFC);
    }

    /**
     * Returns to a read/write screen only when the caller passed BackPage
     * "EtcBluetoothReadCardActivity". The target follows the current read way and mNewWrite, the
     * same rule as gotoReadActivity. In every case the page then finishes.
     */
    private void backPage() {
        if (mOpenCardChange) {
            finish();
            return;
        }
        String backpage = getIntent().getStringExtra("BackPage");
        if ("EtcBluetoothReadCardActivity".equals(backpage)) {
            Intent intent = null;
            if (ReadCardWayHelper.isNfcReadWay()) {
                if (mNewWrite) {
                    intent =  new Intent(mActivity, RewriteCardActivity.class);
                } else {
                    intent =  new Intent(mActivity, EtcNfcReadCardActivity.class);
                }
            } else if (CacheStore.getString("ObuDevice") != null) {
                if (mNewWrite) {
                    intent =  new Intent(mActivity, EtcNewBlueWriteActivity.class);
                } else {
                    intent =  new Intent(mActivity, EtcBluetoothReadCardActivity.class);
                }
            }

            if (intent != null) {
                // The caller's intent action is copied so the reopened screen receives the same
                // action.
                intent.setAction(getIntent().getAction());
                startActivity(intent);
            }
        }
        finish();
    }

    /**
     * Switches the persisted read way first, so it changes even when mOpenCardChange causes an
     * early finish. It then picks one of four targets from isNfc and mNewWrite; for example, isNfc
     * false with mNewWrite true gives EtcNewBlueWriteActivity.
     */
    private void gotoReadActivity(boolean isNfc) {
        Intent intent;
        if (isNfc) {
            ReadCardWayHelper.switchToNfcReadWay(mActivity);
            if (mNewWrite) {
                intent =  new Intent(mActivity, RewriteCardActivity.class);
            } else {
                intent =  new Intent(mActivity, EtcNfcReadCardActivity.class);
            }
        } else {
            ReadCardWayHelper.useObuReadWay();
            if (mNewWrite) {
                intent =  new Intent(mActivity, EtcNewBlueWriteActivity.class);
            } else {
                intent =  new Intent(mActivity, EtcBluetoothReadCardActivity.class);
            }
        }

        // In open-card-change mode, the stored read way and device type are the only result; no
        // screen is started.
        if (mOpenCardChange) {
            finish();
            return;
        }
        intent.setAction(getIntent().getAction());
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        backPage();
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_choose_obu;
    }


    @Override
    protected int getTitleResourceId() {
        return R.string.choose_obu;
    }

    @Override
    public String getPageAlias() {
        return PAGE;
    }


    public static final String PAGE = "pv_choose_obu";
    /**
     * Intent extra keys read in setupView; callers set them to true to request write screens or
     * the open-card-change behaviour.
     */
    public static final String NEW_WRITE = "new";
    public static final String OPEN_CARD_CHANGE = "open_card_change";

    /**
     * Event category and labels passed to AnalyticsTracker.trackEvent; renaming them changes what
     * gets recorded.
     */
    private static final String LABEL_DATA = "etc_data";
    private static final String LABEL_RC_BUY_DEVICE = "label_rc_buy_device";

    private static final String LABEL_RC_CHOOSE_DEVICE_CLICK_JINGYI = "label_rc_devicelist_click_Jingyi";
    private static final String LABEL_RC_CHOOSE_DEVICE_CLICK_JULI = "label_rc_devicelist_click_Juli";
    private static final String LABEL_RC_CHOOSE_DEVICE_CLICK_JULI_AUTO = "label_rc_devicelist_click_Juli_auto";
    private static final String LABEL_RC_CHOOSE_DEVICE_CLICK_AITS = "label_rc_devicelist_click_aits";
    private static final String LABEL_RC_CHOOSE_DEVICE_CLICK_ALDARIA = "label_rc_devicelist_click_aldaria";
    private static final String LABEL_RC_CHOOSE_DEVICE_CLICK_NFC = "label_rc_devicelist_click_nfc";
    private static final String LABEL_RC_CHOOSE_DEVICE_CLICK_JINGYI_NEW_LOAD = "label_rc_devicelist_click_jingyi_new_load";
}
