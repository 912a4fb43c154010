/*
 * Collects a receiver name, phone, region and detailed address so the receipt details of a card
 * exchange identified by an intent extra can be updated. The form is pre-filled from
 * CancelCardPrefs, and the region is picked in ExpressRegionSelectActivity and returned through
 * onActivityResult. Save runs validateInputs first, then submitReceipt sends the four values with
 * UpdateReceiveInfoTask. On success it broadcasts a refresh event through ProcessNotifier and
 * closes; onDestroy cancels any pending task.
 */
package com.solnorix.etc.module.cancelcard.apply;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solnorix.etc.module.cancelcard.helper.CancelCardDialogs;
import com.solnorix.etc.module.cancelcard.helper.CancelCardPrefs;
import com.solnorix.etc.module.cancelcard.helper.ProcessNotifier;
import com.solnorix.etc.module.cancelcard.task.UpdateReceiveInfoTask;
import com.solnorix.etc.module.common.BaseActivity;
import com.solnorix.etc.module.common.region.ExpressRegionSelectActivity;
import com.solnorix.etc.track.MbTrackHelper;
import com.solnorix.etc.widget.ClearEditText;
import com.solnorix.etc.widget.PreventOverFastClickListener;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.utils.text.StringUtils;

public class OpenReceiptModifyActivity extends BaseActivity {
    /**
     * Request code used to launch the region picker; onActivityResult only reads a result when it
     * sees this same value.
     */
    private static final int REQUEST_CODE_SELECT_ADDRESS = 9528;

    private ClearEditText receiverNameInput;
    private ClearEditText receiverTelInput;
    private TextView regionText;
    private ClearEditText detailAddrInput;
    private Button saveButton;

    private String exchangeId;
    private UpdateReceiveInfoTask submitTask;

    /**
     * Starts this screen with the exchange id that analyseTransData requires; a null or empty id
     * makes the screen close with an error toast.
     */
    public static void launch(Context context, String exchangeId) {
        Intent intent = new Intent(context, OpenReceiptModifyActivity.class);
        intent.putExtra("exchange_id", exchangeId);
        context.startActivity(intent);
    }

    /**
     * Reads the exchange id from the launching intent, and closes the screen with a generic error
     * toast if the intent or the id is missing.
     */
    @Override
    protected void analyseTransData() {
        Intent intent = getIntent();
        if (intent == null) {
            showToast(getString(R.string.error_unknown_data_error));
            finish();
            return;
        }

        exchangeId = intent.getStringExtra("exchange_id");
        if (TextUtils.isEmpty(exchangeId)) {
            showToast(getString(R.string.error_unknown_data_error));
            finish();
            return;
        }
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.title_supplement_receipt_info;
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_open_receipt_modify;
    }

    @Override
    protected void setupView() {
        super.setupView();
        MbTrackHelper.trackErrorDeprecatedCode("OpenReceiptModifyActivity");
        // finish() only asks for the activity to close, so initViews below still runs after a
        // failed check in analyseTransData.
        analyseTransData();
        initViews();
    }

    @Override
    protected void registerListeners() {
        super.registerListeners();
        // Opens the region picker for a result; the chosen text comes back in onActivityResult.
        regionText.setOnClickListener(new PreventOverFastClickListener() {
            @Override
            public void onPerformClick(View v) {
                Intent i = new Intent(mActivity, ExpressRegionSelectActivity.class);
                startActivityForResult(i, REQUEST_CODE_SELECT_ADDRESS);
            }
        });
        // Submits only when every field passes validateInputs; otherwise that method has already
        // shown a toast.
        saveButton.setOnClickListener(new PreventOverFastClickListener() {
            @Override
            public void onPerformClick(View v) {
                if (!validateInputs()) {
                    return;
                }
                submitReceipt();
            }
        });
    }

    private void submitReceipt() {
        String name = receiverNameInput.getText().toString();
        String tel = receiverTelInput.getText().toString();
        String region = regionText.getText().toString();
        String addr = detailAddrInput.getText().toString();
        // The phone is saved before the request is sent, so it is kept even if the request fails,
        // and initViews restores it the next time the screen opens.
        CancelCardPrefs.getInstance().setOpenCardProcessPhone(tel);

        // The only added behaviour is the success path: show a toast, then refresh and finish.
        // Failures use whatever the base task does, and the screen stays open.
        submitTask = new UpdateReceiveInfoTask(this) {
            @Override
            protected void onSucceed(Void response) {
                super.onSucceed(response);
                OpenReceiptModifyActivity.this.showToast(R.string.submit_success_tip);
                finishWithRefresh();
            }

        };
        submitTask.submitReceiveInfo(exchangeId, name, tel, region, addr);
    }

    /**
     * Tells listeners of "notify_refresh_open_process" to reload before this screen closes.
     */
    private void finishWithRefresh() {
        ProcessNotifier.getInstance().notifyEvent("notify_refresh_open_process");
        finish();
    }

    /**
     * Binds the views, then pre-fills each field from CancelCardPrefs. Empty stored values leave
     * the layout's default text in place.
     */
    private void initViews() {
        receiverNameInput = (ClearEditText) findViewById(R.id.et_receiver_name);
        receiverTelInput = (ClearEditText) findViewById(R.id.et_receiver_tel);
        regionText = (TextView) findViewById(R.id.tv_receiver_region);
        detailAddrInput = (ClearEditText) findViewById(R.id.et_receiver_detail_addr);
        saveButton = (Button) findViewById(R.id.btn_save);

        CancelCardPrefs prefs = CancelCardPrefs.getInstance();
        String name = prefs.getReceiverName();
        String tel = prefs.getOpenCardProcessPhone();
        String region = prefs.getReceiverRegion();
        String addr = prefs.getReceiverAddress();

        if (StringUtils.isNotEmpty(name)) {
            receiverNameInput.setText(name);
        }
        if (StringUtils.isNotEmpty(tel)) {
            receiverTelInput.setText(tel);
        }
        if (StringUtils.isNotEmpty(region)) {
            regionText.setText(region);
        }
        if (StringUtils.isNotEmpty(addr)) {
            detailAddrInput.setText(addr);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or any non-OK result leaves the current region unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_CODE_SELECT_ADDRESS:
                if (data == null) {
                    return;
                }
                // The picker returns the region text under "address". An empty value keeps the
                // previous selection, so validation still sees the old region.
                String region = data.getStringExtra("address");
                if (StringUtils.isNotEmpty(region)) {
                    regionText.setText(region);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Checks the fields in a fixed order: name, phone presence, phone format, region, detailed
     * address. It stops at the first failure with that field's toast. For example, an empty name
     * and an empty phone produce only the name tip.
     */
    private boolean validateInputs() {
        String name = receiverNameInput.getText().toString();
        if (TextUtils.isEmpty(name)) {
            showToast(getString(R.string.tips_receipt_name));
            return false;
        }
        String phone = receiverTelInput.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            showToast(getString(R.string.tips_receipt_phone));
            return false;
        } else if (!CancelCardDialogs.isValidText(phone)) {
            showToast(getString(R.string.error_tel));
            return false;
        }
        String region = regionText.getText().toString();
        if (TextUtils.isEmpty(region)) {
            showToast(getString(R.string.error_no_city));
            return false;
        }
        String detailAddr = detailAddrInput.getText().toString();
        if (TextUtils.isEmpty(detailAddr)) {
            showToast(getString(R.string.tips_receipt_address_detail));
            return false;
        }
        return true;
    }

    /**
     * Cancels an in-flight submit so its success callback does not toast or finish a destroyed
     * screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (submitTask != null) {
            submitTask.cancelCurTask();
            submitTask = null;
        }
    }
}
