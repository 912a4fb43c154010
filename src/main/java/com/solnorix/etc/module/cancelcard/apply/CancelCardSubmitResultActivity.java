/*
 * Shows the outcome of a submitted card-cancellation request and sends the user onward. The
 * submitted info and a success type arrive through analyseTransData. When the info is missing,
 * setupView closes the page with a toast. Otherwise it builds the views and requests the reopen
 * rule, which may pop up a rule dialog. Texts, the log list and the button labels are chosen by
 * the ServiceModeChecker mode checks, and in modes three and 909 an order-status query fills the
 * log list. Every exit route clears the receiver info in CancelCardPrefs before it navigates away
 * and finishes.
 */
package com.solnorix.etc.module.cancelcard.apply;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solnorix.etc.http.ResponseCallback;
import com.solnorix.etc.http.task.ReOpenRuleTask;
import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.model.entities.ReOpenInfo;
import com.solnorix.etc.module.cancelcard.bean.CancelSubmitInfo;
import com.solnorix.etc.module.cancelcard.bean.StatusBean;
import com.solnorix.etc.module.cancelcard.helper.CancelCardHelper;
import com.solnorix.etc.module.cancelcard.helper.CancelCardPrefs;
import com.solnorix.etc.module.cancelcard.helper.CancelNavigator;
import com.solnorix.etc.module.cancelcard.helper.ServiceModeChecker;
import com.solnorix.etc.module.cancelcard.task.QueryScheduleDetailTask;
import com.solnorix.etc.module.common.BaseActivity;
import com.solnorix.etc.module.common.H5EntryHelper;
import com.solnorix.etc.router.EtcRouter2;
import com.solnorix.etc.track.EtcTrackHelper;
import com.solnorix.etc.track.MbTrackHelper;
import com.solnorix.etc.widget.PreventOverFastClickListener;
import com.solnorix.etc.widget.ReOpenPopDialog;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.utils.collection.CollectionUtils;
import com.solnorix.utils.text.StringUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 解约提交结果页
 */
public class CancelCardSubmitResultActivity extends BaseActivity {
    /**
     * Result header views, bound in initViews; their texts depend on successType and on the
     * service mode.
     */
    ImageView resultIcon;
    TextView resultTitle;
    TextView resultDesc;


    private Button returnHomeButton;
    private Button cancelRecordButton;

    /**
     * Backs the status log list. It is created only in modes three and 909 and is set to null in
     * onDestroy, so a late query result skips the update.
     */
    private StatusLogAdapter logAdapter;

    /**
     * Read from the card_info extra. A null value makes setupView finish the page and makes
     * registerListeners skip wiring the buttons.
     */
    private CancelSubmitInfo cancelSubmitInfo;
    /**
     * Taken from the type_success extra, or 1 when the extra is absent; only the value 2 changes
     * the header, to the payment-succeeded title.
     */
    private int successType;
    /**
     * Status query started by loadStatusLogs, kept so that onDestroy can cancel it.
     */
    private QueryScheduleDetailTask submitTask;

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_cancel_card_submit_result;
    }

    @Override
    public String getPageAlias() {
        return "aftersale_success";
    }

    @Override
    protected void setupView() {
        super.setupView();
        MbTrackHelper.trackErrorDeprecatedCode(getPageAlias());
        // Without the submitted info there is nothing to show, so the page closes with a toast
        // before initViews runs, and the buttons are never looked up.
        if (cancelSubmitInfo == null) {
            finish();
            showToast(getString(R.string.info_lost));
            return;
        }
        initViews();
        loadReopenRule(true);
    }

    /**
     * Requests the cancel-card reopen activity rule config; showProgress decides whether the task
     * shows its progress dialog.
     */
    private void loadReopenRule(final boolean showProgress) {
        Map<String, Object> params = new HashMap<>();
        params.put("key", "cancel.card.reopen.activity.rule.config");
        new ReOpenRuleTask(mActivity) {
            @Override
            protected void onSucceed(Object result) {
                handleReopenResponse((ReOpenInfo) result);
            }

            @Override
            protected void onError() {
                super.onError();
            }

            // The base onSucceed runs first, then the tip is shown only when opened equals "true";
            // the comparison is case-sensitive, so "TRUE" does not count.
            protected void handleReopenResponse(ReOpenInfo reOpenInfo) {
                super.onSucceed(reOpenInfo);
                if (reOpenInfo != null && Boolean.TRUE.toString().equals(reOpenInfo.opened)) {
                    showReopenTip(reOpenInfo);
                }
            }

            @Override
            protected boolean isShowProgressDialog() {
                return showProgress;
            }

        }.execute(new RequestParams(params));
    }

    private void showReopenTip(ReOpenInfo reopenRule) {
        if (reopenRule != null && Boolean.TRUE.toString().equals(reopenRule.opened)) {
            EtcTrackHelper.track("show_success_reopen_tip");
            // The tip is tracked whenever the rule is open, but the dialog only appears with at
            // least two time rules; a null list or one with zero or one entries shows nothing.
            if (reopenRule.timeRuleList != null && reopenRule.timeRuleList.size() > 1) {
                ReOpenPopDialog reopenRuleDlg = new ReOpenPopDialog(mActivity);
                reopenRuleDlg.showRule(reopenRule);
                reopenRuleDlg.show();
            }
        }
    }

    @Override
    protected void analyseTransData(Intent intent) {
        super.analyseTransData(intent);
        if (intent != null) {
            cancelSubmitInfo = (CancelSubmitInfo) intent.getSerializableExtra("card_info");
            successType = intent.getIntExtra("type_success", 1);
        }
    }

    private void initViews() {
        resultIcon = (ImageView) findViewById(R.id.iv_pay_result);
        resultTitle = (TextView) findViewById(R.id.tv_pay_result);
        resultDesc = (TextView) findViewById(R.id.tv_pay_result_desc);

        returnHomeButton = (Button) findViewById(R.id.btn_return_home);
        cancelRecordButton = (Button) findViewById(R.id.btn_cancel_record);

        ListView logListView = (ListView) findViewById(R.id.lv_success_log);

        // This title is set before the mode branches, so a later setText for mode four or mode one
        // replaces it.
        if (successType == 2) {
            resultTitle.setText(R.string.text_title_pay_succeed);
        }

        // Modes three and 909 show the status log in place of the description; the adapter starts
        // with an empty list that loadStatusLogs fills later.
        if (ServiceModeChecker.isModeThree() || ServiceModeChecker.isMode909()) {
            logListView.setAdapter(logAdapter = new StatusLogAdapter(mActivity, new ArrayList<StatusBean>()));
            loadStatusLogs(cancelSubmitInfo.orderId);
            resultDesc.setVisibility(View.GONE);
            logListView.setVisibility(View.VISIBLE);
        } else {
            logListView.setVisibility(View.GONE);
            if (ServiceModeChecker.isModeFour()) {
                resultDesc.setVisibility(View.VISIBLE);
                resultTitle.setText(R.string.update_success_title);
                resultDesc.setText(getString(R.string.tips_switch_obu));
            }
            // An empty fee makes the description visible. Mode one also swaps the title to the
            // cancel-result text, while mode two only changes the description.
            if (StringUtils.isEmpty(cancelSubmitInfo.fee)) {
                resultDesc.setVisibility(View.VISIBLE);
                if (ServiceModeChecker.isModeOne()) {
                    resultTitle.setText(R.string.label_cancel_result);
                    resultDesc.setText(getString(R.string.tips_submit_success_wait_audit));
                } else if (ServiceModeChecker.isServiceModeTwo()) {
                    resultDesc.setText(getString(R.string.tips_submit_success_wait_change_card));
                }
            }
        }

        updateButtons();
    }

    /**
     * Mode one relabels the two buttons to service record and free new card; the click handlers
     * test the same mode, so each label matches its action.
     */
    private void updateButtons() {
        if (ServiceModeChecker.isModeOne()) {
            returnHomeButton.setText(R.string.btn_service_record);
            cancelRecordButton.setText(R.string.btn_new_card_for_free);
        }
    }

    @Override
    protected void registerListeners() {
        super.registerListeners();
        // When setupView closed the page early, the buttons were never assigned, and setting their
        // listeners would throw a NullPointerException.
        if (cancelSubmitInfo == null) {
            return;
        }
        returnHomeButton.setOnClickListener(new PreventOverFastClickListener() {
            @Override
            public void onPerformClick(View v) {
                if (ServiceModeChecker.isModeOne()) {
                    exitToRecords();
                } else {
                    MbTrackHelper.trackTap(getPageAlias(), "return_home");
                    // Opens the deposit home route in the current stack; exitToHome then clears
                    // the receiver info, navigates home and finishes.
                    EtcRouter2.openUrlInCurrent("ymm://etc/deposit-home");
                    exitToHome();
                }
            }
        });
        cancelRecordButton.setOnClickListener(new PreventOverFastClickListener() {
            @Override
            public void onPerformClick(View v) {
                // In mode one this button opens the default fill-info H5 entry for a new card and
                // then leaves for home; in other modes it shows the records.
                if (ServiceModeChecker.isModeOne()) {// 新办
                    MbTrackHelper.trackTap(getPageAlias(), "newcard");
                    H5EntryHelper.openDefaultFillInfo();
                    exitToHome();
                } else {//查看解约记录
                    exitToRecords();
                }
            }
        });
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.update_success_title;
    }

    /**
     * The title-bar back action goes through exitToRecords, so it also tracks view_record and
     * clears the receiver info.
     */
    @Override
    protected void barLeftClick() {
        exitToRecords();
    }

    /**
     * Used by the mode-one home button, the record button outside mode one, and back. It
     * overwrites the receiver info with three empty strings, opens the records page and finishes.
     */
    private void exitToRecords() {
        MbTrackHelper.trackTap(getPageAlias(), "view_record");
        CancelCardPrefs.getInstance().setReceiverInfo("", "", "");
        CancelNavigator.navigateToRecords();
        finish();
    }

    private void exitToHome() {
        CancelCardPrefs.getInstance().setReceiverInfo("", "", "");
        CancelNavigator.navigateToHome();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        logAdapter = null;
        // Cancels the pending status query and drops the reference to it.
        if (submitTask != null) {
            submitTask.cancelCurTask();
            submitTask = null;
        }
    }

    private void loadStatusLogs(String orderId) {
        submitTask = CancelCardHelper.queryOrderStatus(mActivity, orderId, new ResponseCallback() {
            @Override
            public void onSucceed(Object result) {
                // The result is cast unchecked to List<StatusBean>; a result that is not a List
                // throws ClassCastException here.
                showStatusLogs((List<StatusBean>) result);
            }

            public void showStatusLogs(List<StatusBean> logs) {
                // Results that arrive after destruction, or that are empty, are ignored and the
                // list keeps its current items; logAdapter can also be null after onDestroy.
                if (mActivity.isDestroyed()) {
                    return;
                }
                if (CollectionUtils.isEmpty(logs)) {
                    return;
                }
                if (logAdapter != null) {
                    logAdapter.setItems(logs);
                }
            }
        });
    }
}
