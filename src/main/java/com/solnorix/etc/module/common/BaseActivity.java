/*
 * Provides a base activity for the screens in this package. onCreate registers the page in
 * ActivityStack, inflates the subclass layout, wires the title bar and prepares NFC foreground
 * dispatch, which onResume turns on and onPause turns off. Subclasses supply the layout and title
 * and may override the analyseTransData, init, registerListeners and onDeviceNumberSuccess hooks,
 * which are called in a fixed order by onCreate and by startCheck. A single progress dialog field
 * is shared by two show/dismiss pairs. Page-view, page-duration and optional click events go to
 * the tracker, and helpers open store product pages, check Bluetooth and register a Bluetooth
 * status receiver.
 */
package com.solnorix.etc.module.common;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.nfc.NfcAdapter;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcA;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.storage.cache.CacheStore;
import com.solnorix.analytics.Analytics;
import com.solnorix.core.lifecycle.ActivityCleaner;
import com.solnorix.common.toast.ToastManager;
import com.solnorix.common.dialog.AlertDialogBuilder;
import com.solnorix.etc.config.ConfigManager;
import com.solnorix.etc.card.CardHandleClient;
import com.solnorix.etc.http.task.ErrorCode;
import com.solnorix.etc.model.DeviceInfoRepository;
import com.solnorix.etc.model.ResultCallback;
import com.solnorix.etc.channel.bean.DeviceInfo;
import com.solnorix.etc.reader.DeviceConnectManger;
import com.solnorix.etc.receiver.BluetoothStatusReceiver;
import com.solnorix.etc.track.MbTrackHelper;
import com.solnorix.etc.track.TrackerDataReport;
import com.solnorix.etc.utils.ActivityStack;
import com.solnorix.utils.AppLog;
import com.solnorix.etc.utils.WalletPayHelper;
import com.solnorix.etc.widget.ClickedView;
import com.solnorix.etc.widget.ReadCardTipDialog;
import com.solnorix.host.client.plugin.PluginManager;
import com.solnorix.phantom.communication.CommunicationServiceManager;
import com.solnorix.phantom.communication.IService;
import com.solnorix.phantom.library.proxy.PluginInterceptActivity;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.utils.io.PreferenceHelper;
import com.lorvonix.lib.tracker.service.MBPageTracker;
import com.lorvonix.lib.tracker.service.pub.IPage;
import com.lorvonix.lib.tracker.service.tracker.model.TrackerModuleInfo;

import java.util.HashMap;

/**
 * Subclasses must provide getContentViewLayout and getTitleResourceId. The title bar views are
 * looked up by fixed IDs and may be missing from a layout, so every bar helper checks for null
 * first.
 */
public abstract class BaseActivity extends PluginInterceptActivity implements IPage {
    /**
     * Set to this in onCreate and used as the context for dialogs, toasts and touch lookup, so it
     * is null before onCreate runs.
     */
    protected FragmentActivity mActivity;
    private BluetoothStatusReceiver mBTReceiver;
    /**
     * Holds the view found under the last ACTION_DOWN while click tracking is on, so the matching
     * ACTION_UP can tell whether the same view was released.
     */
    private ClickedView mDownView;
    private IntentFilter[] mIntentFiltersArray;
    /**
     * Stays false when the device has no NFC adapter, because initNFC returns before assigning it.
     */
    protected boolean mIsEnableNFC;
    /**
     * Read by reportNFCInfoIfNeeded, so initNFC must run first to set it.
     */
    protected boolean mIsSupportNFC;

    private NfcAdapter mNFCAdapter;
    /**
     * This field, mIntentFiltersArray and mTechListArray are all built by initNFC.
     * startNFCListener enables dispatch only when all three and the adapter are non-null.
     */
    private PendingIntent mPendingIntent;
    private String[][] mTechListArray;

    protected TextView mTvBarLeftBack;
    private TextView mTvBarRightBtn;

    private TextView mTvBarTitle;

    private MBPageTracker mTracker;
    /**
     * Set only through openViewTrack. While it is false, dispatchTouchEvent skips all click
     * bookkeeping.
     */
    private boolean mOpenTack = false;
    /**
     * Shared by showDialog and showDialogLoadUi. Whichever creates it first is reused by the other
     * until a dismiss method clears it.
     */
    private Dialog mDialog = null;

    protected abstract int getContentViewLayout();

    protected abstract int getTitleResourceId();

    /**
     * Called once a device number is known, either straight from startCheck or after a successful
     * device-info query.
     */
    protected void onDeviceNumberSuccess() {
    }

    protected void registerListeners() {
    }

    @Deprecated
    protected void analyseTransData() {
    }

    protected void analyseTransData(Intent intent) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The dark-theme override is applied before super.onCreate so it is in the theme before
        // any view is inflated.
        if (Build.VERSION.SDK_INT >= 29 && CommunicationServiceManager.getHostVersionCode() >= 8190000 && getTheme() != null) {
            getTheme().applyStyle(R.style.disable_dark_theme, true);
        }
        super.onCreate(savedInstanceState);
        this.mActivity = this;
        ActivityStack.getInstance().pushActivity(this);
        // The layout must be set before setupView, because setupView looks up the title bar views
        // in it.
        setContentView(getContentViewLayout());
        try {
            // If create throws, mTracker stays null, and the track calls in onResume and onPause
            // then fail inside their own try blocks without stopping the lifecycle.
            this.mTracker = MBPageTracker.create(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        initNFC();
        // Runs after initNFC so the event it reports reflects the mIsSupportNFC value just
        // computed.
        reportNFCInfoIfNeeded();
        setupView();
        // Comes last so that subclass listeners can rely on the views that setupView has bound.
        registerListeners();
    }

    protected void openViewTrack() {
        // Call this before touches are expected, for example from registerListeners, to start
        // reporting clicks.
        this.mOpenTack = true;
    }

    protected void init() {
        CacheStore.put("IsDisconnectDialog", false);
    }

    protected void setupView() {
        // Reads the launch intent first, then calls init, so subclass init code can use the parsed
        // extras.
        analyseTransData(getIntent());
        init();
        this.mTvBarRightBtn = (TextView) findViewById(R.id.tv_bar_right_btn);
        TextView textView = (TextView) findViewById(R.id.tv_bar_left_back);
        this.mTvBarLeftBack = textView;
        if (textView != null) {
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseActivity.this.barLeftClick();
                }
            });
        }
        this.mTvBarTitle = (TextView) findViewById(R.id.tv_bar_title);
        try {
            // getString throws if the subclass returns an invalid resource ID, such as 0. In that
            // case the title is left unchanged.
            setTitleText(getString(getTitleResourceId()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void showBackBtn(int visible) {
        TextView textView = this.mTvBarLeftBack;
        if (textView != null) {
            textView.setVisibility(visible);
        }
    }

    protected void barLeftClick() {
        finish();
    }

    protected void setBarLeftVisibility(int visible) {
        TextView textView = this.mTvBarLeftBack;
        if (textView != null) {
            textView.setVisibility(visible);
        }
    }

    public boolean isSupportNFC() {
        return this.mIsSupportNFC;
    }

    protected void setTitleText(String titleText) {
        TextView textView = this.mTvBarTitle;
        if (textView != null) {
            textView.setText(titleText);
        }
    }

    protected void setRightBtnVisibility(int visible) {
        TextView textView = this.mTvBarRightBtn;
        if (textView != null) {
            textView.setVisibility(visible);
        }
    }

    protected void setRightBtnLeftDrawable(int resourceId) {
        if (this.mTvBarRightBtn != null) {
            try {
                Drawable drawable = getResources().getDrawable(resourceId);
                // setCompoundDrawables draws nothing unless bounds are set, so the drawable is
                // given its minimum size first.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                this.mTvBarRightBtn.setCompoundDrawables(drawable, null, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void setRightBtnTopDrawableAndText(int resourceId, int textId) {
        if (this.mTvBarRightBtn != null) {
            try {
                Drawable drawable = getResources().getDrawable(resourceId);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                this.mTvBarRightBtn.setCompoundDrawables(null, drawable, null, null);
                this.mTvBarRightBtn.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.dimen_2));
                this.mTvBarRightBtn.setText(textId);
                // The one-argument setTextSize takes scaled pixels, so this is 11sp.
                this.mTvBarRightBtn.setTextSize(11.0f);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void setRightBtnText(String text) {
        TextView textView = this.mTvBarRightBtn;
        if (textView != null) {
            textView.setText(text);
        }
    }

    protected void setRightBtnClickListener(View.OnClickListener onClickListener) {
        TextView textView = this.mTvBarRightBtn;
        if (textView != null) {
            textView.setOnClickListener(onClickListener);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // MbTrackHelper.referPVSpm tags each intent launched through this page with this page's
        // alias before it is sent. This includes the store launches below.
        MbTrackHelper.referPVSpm(intent, getPageAlias());
        super.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    protected void initNFC() {
        boolean nfcEnabled = true;
        this.mIsSupportNFC = true;
        // A null adapter means the device has no NFC hardware. In that case support is false and
        // no dispatch objects are built.
        NfcAdapter defaultAdapter = NfcAdapter.getDefaultAdapter(getApplicationContext());
        this.mNFCAdapter = defaultAdapter;
        if (defaultAdapter == null) {
            this.mIsSupportNFC = false;
            return;
        }
        if (!defaultAdapter.isEnabled()) {
            nfcEnabled = false;
        }
        this.mIsEnableNFC = nfcEnabled;
        // This is always true here, because the only path that clears the flag has already
        // returned.
        if (this.mIsSupportNFC) {
            // The target is the plugin class named by getClazzName. SINGLE_TOP lets a tag that is
            // discovered reach the running instance.
            Intent intent = PluginManager.getIntent("com.solnorix.phantom.plugin.etc", getClazzName()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // When isCompat is true, the plugin intent is replaced by one that targets the host
            // package's ActivityHostProxy component.
            if (isCompat()) {
                intent = new Intent().setComponent(new ComponentName(CommunicationServiceManager.getHostPackage(), "com.solnorix.phantom.library.proxy.ActivityHostProxy"));
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
            // SINGLE_TOP lets a tag reach the running instance rather than stacking a
            // new one. UPDATE_CURRENT makes a repeat of request code 100 refresh the
            // extras of the existing PendingIntent.
            this.mPendingIntent = PendingIntent.getActivity(this, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            IntentFilter intentFilter = new IntentFilter("android.nfc.action.NDEF_DISCOVERED");
            try {
                // A wildcard MIME type matches NDEF tags of any type. The malformed-type exception
                // cannot happen with this literal, but it is rethrown unchecked.
                intentFilter.addDataType("*/*");
            } catch (IntentFilter.MalformedMimeTypeException e) {
                throw new RuntimeException("init NFC fail", e);
            }
            this.mIntentFiltersArray = new IntentFilter[]{intentFilter};
            // Each inner array is one alternative, so a tag that offers either IsoDep or NfcA is
            // dispatched here.
            this.mTechListArray = new String[][]{new String[]{IsoDep.class.getName()}, new String[]{NfcA.class.getName()}};
        }
    }

    private boolean isCompat() {
        IService service = CommunicationServiceManager.getService("PhantomVersionService");
        // The version is checked against an inclusive range. For example, 600 returns true, while
        // 499, 10003 or a missing service return false.
        if (service != null && service.getServiceVersion() >= 500 && service.getServiceVersion() <= 10002) {
            return true;
        }
        return false;
    }

    private void startNFCListener() {
        if (this.mNFCAdapter != null && this.mPendingIntent != null && this.mIntentFiltersArray != null && this.mTechListArray != null) {
            this.mNFCAdapter.enableForegroundDispatch((Activity) getBaseContext(), this.mPendingIntent, this.mIntentFiltersArray, this.mTechListArray);
        }
    }

    protected void buyPhone(final boolean isFinish) {
        final Dialog showLoadingDialog = WalletPayHelper.showLoadingDialog(this);
        // installAsync returning false dismisses the loading dialog right away. Otherwise the
        // success or failure callback dismisses it, and success then opens the default phone
        // product.
        if (!PluginManager.installAsync("com.solnorix.phantom.plugin.store", new PluginManager.InstallCallback() {
            @Override
            public void onSuccess() {
                WalletPayHelper.dismissDialog(showLoadingDialog);
                BaseActivity.this.gotoProductDetail(isFinish);
            }

            @Override
            public void onFailure(String pluginId, int firstErrorCode, String message) {
                WalletPayHelper.dismissDialog(showLoadingDialog);
                Toast.makeText(BaseActivity.this.mActivity, "启动商城失败", Toast.LENGTH_SHORT).show();
            }
        })) {
            WalletPayHelper.dismissDialog(showLoadingDialog);
        }
    }

    protected void buyGood(final boolean isFinish, final String pid) {
        // A null or empty product id shows a toast and returns before the loading dialog is
        // created.
        if (TextUtils.isEmpty(pid)) {
            Toast.makeText(this.mActivity, "商品id为空", Toast.LENGTH_SHORT).show();
            return;
        }
        final Dialog showLoadingDialog = WalletPayHelper.showLoadingDialog(this);
        if (!PluginManager.installAsync("com.solnorix.phantom.plugin.store", new PluginManager.InstallCallback() {
            @Override
            public void onSuccess() {
                WalletPayHelper.dismissDialog(showLoadingDialog);
                BaseActivity.this.openProductDetail(isFinish, pid);
            }

            @Override
            public void onFailure(String pluginId, int firstErrorCode, String message) {
                WalletPayHelper.dismissDialog(showLoadingDialog);
                Toast.makeText(BaseActivity.this.mActivity, "启动商城失败", Toast.LENGTH_SHORT).show();
            }
        })) {
            WalletPayHelper.dismissDialog(showLoadingDialog);
        }
    }

    private void openProductDetail(boolean isFinish, String pid) {
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.solnorix.phantom.plugin.store", "com.hcb.store.ui.product.ProductDetailActivity"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("extra_pid", pid);
            intent.setAction("android.intent.action.VIEW");
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // finish runs even if startActivity threw, so isFinish closes the page whether or not the
        // store opened.
        if (isFinish) {
            finish();
        }
    }

    private void gotoProductDetail(boolean isFinish) {
        // The product id comes from config with a default of "1". An empty configured value also
        // falls back to "1".
        String pid = ConfigManager.getString("hcb_phone_pid", "1");
        if (TextUtils.isEmpty(pid)) {
            pid = "1";
        }
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.solnorix.phantom.plugin.store", "com.hcb.store.ui.product.ProductDetailActivity"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("extra_pid", pid);
            intent.setAction("android.intent.action.VIEW");
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isFinish) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            this.mTracker.pv(true).track();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The NFC foreground dispatch that onPause turns off is turned on again here. Failures
            // are swallowed so resuming still completes.
            startNFCListener();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Pairs with the page-view event sent in onResume, so each visible period is reported
            // as a duration.
            this.mTracker.pvDuration(true).track();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (this.mNFCAdapter != null) {
            try {
                // Turned off on every pause, and onResume turns it on again, so tags reach this
                // page only while it is in the foreground.
                this.mNFCAdapter.disableForegroundDispatch((Activity) getBaseContext());
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!this.mOpenTack) {
            return super.dispatchTouchEvent(event);
        }
        // Action 1 is ACTION_UP and 0 is ACTION_DOWN. A click is reported only when the same view
        // is under the finger on both. For example, pressing a button and sliding off it reports
        // nothing. Other actions leave mDownView as it is.
        if (event.getAction() == 1) {
            if (this.mDownView != null) {
                ClickedView findClickView = ClickedView.findClickView(this.mActivity, event);
                if (findClickView != null && this.mDownView.view == findClickView.view) {
                    AppLog.log("click_event", findClickView.viewTree);
                    TrackerDataReport.reportClickedData(findClickView.viewTree);
                }
                // Cleared after each UP, whether or not a click matched, so a later UP without a
                // DOWN reports nothing.
                this.mDownView = null;
            }
        } else if (event.getAction() == 0) {
            this.mDownView = ClickedView.findClickView(this.mActivity, event);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A loading dialog still showing (mDialog, shared by showDialog and showDialogLoadUi) is
        // closed with the page.
        dismissDialogLoadUi();
        AppLog.logDebug(this.mActivity);
        // Removes this page from the stack that onCreate pushed it onto.
        ActivityStack.getInstance().finishActivity(this.mActivity);
        try {
            ActivityCleaner.clean(this.mActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog is shown before it is returned, so callers normally find it already showing. If
     * show throws here, the dialog is still returned unshown.
     */
    private Dialog createProgressDialog(String message) {
        Dialog dialog = new Dialog(this, R.style.progress_dialog);
        View contentView = View.inflate(this.mActivity, R.layout.custom_progress_dialog, null);
        ((TextView) contentView.findViewById(com.xiwei.ymm.widget.R.id.message)).setText(message);
        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        try {
            dialog.show();
        } catch (Exception e) {
            AppLog.logError(e.toString());
        }
        return dialog;
    }

    protected void showDialog(String msg) {
        // A dialog is created only when none exists, so msg is ignored while an earlier dialog is
        // held.
        if (this.mDialog == null) {
            try {
                this.mDialog = createProgressDialog(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Shows the dialog again when it exists but is hidden, for example when show failed during
        // creation.
        if (this.mDialog != null && !this.mDialog.isShowing()) {
            try {
                this.mDialog.show();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    protected void dismissDialog() {
        // The field is cleared only when the dialog was showing. A dialog hidden some other way
        // stays held and is reused by the next show call with its old message.
        if (this.mDialog != null && this.mDialog.isShowing()) {
            try {
                this.mDialog.dismiss();
                this.mDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void queryDeviceInfo(boolean isCancel) {
        // isCancel is passed through to the repository query. The retry button re-runs this method
        // with true, so the user can keep retrying until the query succeeds or they cancel.
        DeviceInfoRepository.get(DeviceInfoRepository.class).query(this.mActivity, isCancel, new ResultCallback<DeviceInfo>() {
            @Override
            public void onSuccess(DeviceInfo data) {
                // A non-empty device number releases the card client and then reports success. An
                // empty number is handled as UNKNOWN_ERROR, which shows the generic failure text.
                // If data is null, neither branch runs.
                if (data != null) {
                    if (!TextUtils.isEmpty(data.gettNo())) {
                        CardHandleClient.logoffAndRelease();
                        BaseActivity.this.onDeviceNumberSuccess();
                        return;
                    }
                    onFailure(ErrorCode.UNKNOWN_ERROR);
                }
            }

            @Override
            public void onFailure(ErrorCode errorCode) {
                AlertDialogBuilder alertDialog = new AlertDialogBuilder(BaseActivity.this.mActivity);
                String tips = BaseActivity.this.getString(R.string.query_device_info_fail);
                // Only the NOT_AUTH code gets its own message. Every other code, including null,
                // keeps the generic query-failure string.
                if (errorCode != null && ErrorCode.NOT_AUTH.getCode().equals(errorCode.getCode())) {
                    tips = ErrorCode.NOT_AUTH.getMessage();
                }
                AlertDialogBuilder alertDialogBuilder = alertDialog.setTitleVisible(true).setMessage(tips).setPositiveText(BaseActivity.this.getString(R.string.re_query)).setNegativeText(BaseActivity.this.getString(R.string.cancel)).setMessageColor(R.color.c8_blue_color);
                AlertDialogBuilder.DialogClickListener positive = new AlertDialogBuilder.DialogClickListener() {
                    @Override
                    public void onClick(AlertDialogBuilder dialog) {
                        dialog.dismiss();
                        BaseActivity.this.queryDeviceInfo(true);
                    }
                };
                alertDialogBuilder.setPositiveListener(positive).setNegativeListener(new AlertDialogBuilder.DialogClickListener() {
                    @Override
                    public void onClick(AlertDialogBuilder dialog) {
                        dialog.dismiss();
                        // Cancelling leaves the page through onBackPressed, which by default
                        // finishes it.
                        BaseActivity.this.onBackPressed();
                    }
                });
                // The dialog cannot be cancelled, so the user must pick retry or cancel.
                alertDialog.setCancelable(false);
                alertDialog.show();
            }
        });
    }

    protected void startCheck() {
        // When device info is not required, the success hook runs at once and no query or dialog
        // is shown.
        if (DeviceInfoRepository.isDeviceInfoRequired()) {
            queryDeviceInfo(true);
        } else {
            onDeviceNumberSuccess();
        }
    }

    protected void showToast(CharSequence message) {
        // Null or empty text is skipped, so no blank toast appears.
        if (!TextUtils.isEmpty(message)) {
            ToastManager.getInstance().show(message);
        }
    }

    protected void showToast(int messageResId) {
        ToastManager.getInstance().show(messageResId);
    }

    public TrackerModuleInfo getModuleInfo() {
        return new TrackerModuleInfo("etc");
    }

    public String getPageAlias() {
        return "etc_default_activity";
    }

    public String getClazzName() {
        // Returns the name of the runtime class's direct superclass. For a page X extends Y, this
        // is Y's name, and initNFC uses it as the plugin activity name.
        return getClass().getSuperclass().getName();
    }

    private String getClassName() {
        return getClass().getName();
    }

    private void reportNFCInfoIfNeeded() {
        // The saved flag is a non-empty marker, so the device report is sent once and then skipped
        // until the preference is cleared.
        boolean hasReport = !TextUtils.isEmpty(PreferenceHelper.open(this).getString("key_nfc_tag", ""));
        if (hasReport) {
            return;
        }
        HashMap<String, Object> extras = new HashMap<>();
        String brand = Build.BRAND;
        String model = Build.MODEL;
        int ov = Build.VERSION.SDK_INT;
        extras.put("key_nfc_device_model", model);
        extras.put("key_nfc_device_brand", brand);
        extras.put("key_nfc_device_ov", Integer.valueOf(ov));
        // Brand, model and SDK level go with either event. The event name depends on whether an
        // NFC adapter was found.
        if (this.mIsSupportNFC) {
            Analytics.getInstance().trackEvent("etc_data", "etc_nfc_supported", extras);
        } else {
            Analytics.getInstance().trackEvent("etc_data", "etc_nfc_not_able", extras);
        }
        PreferenceHelper.open(this).putString("key_nfc_tag", "key_nfc_tag");
    }

    protected void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        filter.addAction("android.bluetooth.device.action.ACL_CONNECTED");
        filter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
        filter.addAction("com.solnorix.etc.action.OUB_DISCONNECT");
        // Each call creates a new receiver and keeps only the latest in mBTReceiver.
        // unRegisterBlueReceiver unregisters that one and clears the field.
        this.mBTReceiver = new BluetoothStatusReceiver();
        registerReceiver(this.mBTReceiver, filter);
    }

    protected void unRegisterBlueReceiver() {
        try {
            if (this.mBTReceiver != null) {
                unregisterReceiver(this.mBTReceiver);
                this.mBTReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected boolean blueCanUse() {
        // When Bluetooth is not needed (supportBlue returns false), this returns true without
        // checking the adapter.
        if (DeviceConnectManger.supportBlue(false)) {
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter == null) {
                // With no adapter, a dialog with only a cancel button is shown, and cancel leaves
                // the page.
                ReadCardTipDialog destroyMcServiceDialog = new ReadCardTipDialog(this.mActivity);
                destroyMcServiceDialog.setContentText(getString(R.string.device_not_support_obu));
                destroyMcServiceDialog.setCancelable(false);
                destroyMcServiceDialog.setShowConfirmButton(false);
                destroyMcServiceDialog.setConfirmText(getString(R.string.read_fail));
                destroyMcServiceDialog.setCancelText(getString(R.string.cancel));
                destroyMcServiceDialog.setCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BaseActivity.this.onBackPressed();
                    }
                });
                destroyMcServiceDialog.show();
                return false;
            } else if (!mBluetoothAdapter.isEnabled()) {
                // A disabled adapter leads to a system prompt to turn it on, started with request
                // code 1, and this returns false. The user's answer comes back through
                // onActivityResult with that code.
                startActivityForResult(new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE"), 1);
                return false;
            }
        }
        return true;
    }

    /**
     * Works like showDialog but builds the dialog from the alternate layout. If a dialog from
     * either method already exists, it is reused as is.
     */
    protected void showDialogLoadUi(String msg) {
        if (this.mDialog == null) {
            try {
                this.mDialog = createProgressDialogLoadUi(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (this.mDialog != null && !this.mDialog.isShowing()) {
            try {
                this.mDialog.show();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Has the same effect as dismissDialog on the shared field, and onDestroy calls it to close
     * whichever dialog is still showing.
     */
    protected void dismissDialogLoadUi() {
        if (this.mDialog != null && this.mDialog.isShowing()) {
            try {
                this.mDialog.dismiss();
                this.mDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Matches createProgressDialog except for the inflated layout. It is non-cancellable, has a
     * transparent window background, and is shown before being returned.
     */
    private Dialog createProgressDialogLoadUi(String message) {
        Dialog dialog = new Dialog(this, R.style.progress_dialog);
        View contentView = View.inflate(this.mActivity, R.layout.custom_progress_dialog_hcb, null);
        ((TextView) contentView.findViewById(com.xiwei.ymm.widget.R.id.message)).setText(message);
        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        try {
            dialog.show();
        } catch (Exception e) {
            AppLog.logError(e.toString());
        }
        return dialog;
    }
}
