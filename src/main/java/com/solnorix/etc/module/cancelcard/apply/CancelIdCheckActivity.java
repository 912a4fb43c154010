/*
 * Takes the card holder's name and ID number and has the server check them against the card before
 * the cancellation goes on. The card info, holding status and source page come from the intent,
 * and setupView copies the card and motor card numbers out of that card info. The ID field is
 * forced to upper case as the user types. Submitting runs local validation and then
 * CheckNameIdnoTask. On a "true" answer the flow either goes straight to proceedToVerify or first
 * queries the cancel types and then opens the cancel flow. onDestroy cancels a pending cancel-type
 * query.
 */
package com.solnorix.etc.module.cancelcard.apply;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.solnorix.etc.http.ListResultCallback;
import com.solnorix.etc.http.task.ErrorCode;
import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.http.task.TaskResult;
import com.solnorix.etc.module.cancelcard.bean.CancelCardInfo;
import com.solnorix.etc.module.cancelcard.bean.CancelTypeItem;
import com.solnorix.etc.module.cancelcard.helper.CancelCardHelper;
import com.solnorix.etc.module.cancelcard.helper.CancelNavigator;
import com.solnorix.etc.module.cancelcard.task.CheckNameIdnoTask;
import com.solnorix.etc.module.cancelcard.task.QueryServiceTypeListTask;
import com.solnorix.etc.module.debitcard.apply.EnBillModel;
import com.solnorix.etc.track.MbTrackHelper;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.utils.text.StringUtils;
import java.util.HashMap;
import java.util.List;

/**
 * 注销信息校验
 */
public class CancelIdCheckActivity extends BaseCancelActivity {

    private EditText nameInput;
    private EditText idNumberInput;

    /**
     * Copied from cardInfo in setupView; both stay null when no card info arrived, and cardNo is
     * sent in the check request as it is.
     */
    private String cardNo;
    private String motorCard;
    /**
     * Cancel-type query started after a successful check, held so that onDestroy can cancel it.
     */
    private QueryServiceTypeListTask cancelTask;
    /**
     * From holding_card_status, or -2 when the extra is absent; passed unchanged to the
     * cancel-type query and to the cancel flow.
     */
    private int holdingCardStatus;
    /**
     * Source page; the value "card_select_page" skips the cancel-type query and goes to
     * proceedToVerify.
     */
    private String fromPage;

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_cancel_id_check;
    }

    @Override
    public String getPageAlias() {
        return "pv_cancel_check_id_no";
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.id_check;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cancelTask != null) {
            cancelTask.cancelCurTask();
            cancelTask = null;
        }
    }

    @Override
    protected void analyseTransData(Intent intent) {
        super.analyseTransData(intent);
        if (null != intent) {
            // cardInfo is inherited from BaseCancelActivity and is assigned only when an intent is
            // present.
            cardInfo = (CancelCardInfo) intent.getSerializableExtra("cancel_card_query_info");
            holdingCardStatus = intent.getIntExtra("holding_card_status", -2);
            fromPage = intent.getStringExtra("from_page");
        }
    }

    @Override
    protected void setupView() {
        super.setupView();
        MbTrackHelper.trackErrorDeprecatedCode(getPageAlias());
        nameInput = (EditText) findViewById(R.id.et_name);
        idNumberInput = (EditText) findViewById(R.id.et_id_number);
        if (cardInfo != null) {
            cardNo = cardInfo.cardNo;
            motorCard = cardInfo.motorCard;
        }

        idNumberInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Upper-cases the ID text, so "abc" becomes "ABC" with the cursor moved to the end.
            // setText fires this watcher again, and the equality check stops that second pass from
            // looping.
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    String text = idNumberInput.getText().toString();
                    if (StringUtils.isNotEmpty(text)) {
                        String update = text.toUpperCase();
                        if (!update.equals(text)) {
                            idNumberInput.setText(update);
                            idNumberInput.setSelection(update.length());
                        }
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        });
    }

    /**
     * Checks the name, then the ID number, then the ID format through EnBillModel.isValidIdCard.
     * The first failure shows its own toast and returns false, so one tap gives at most one
     * message.
     */
    private boolean focusCodeInput() {
        String name = nameInput.getText().toString();
        if (TextUtils.isEmpty(name)) {
            showToast(R.string.please_input_name);
            return false;
        }
        String idNumber = idNumberInput.getText().toString();
        if (TextUtils.isEmpty(idNumber)) {
            showToast(R.string.please_input_certification_num);
            return false;
        }
        idNumber = idNumberInput.getText().toString();
        if (!EnBillModel.isValidIdCard(idNumber)) {
            showToast(R.string.certification_num_error);
            return false;
        }
        return true;
    }

    @Override
    protected void registerListeners() {
        super.registerListeners();
        findViewById(R.id.btn_summit).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // No request is sent unless all the local checks pass.
                if (focusCodeInput()) {
                    cancelCountDown();
                }
            }
        });
    }

    /**
     * Sends the typed name and ID together with cardNo to CheckNameIdnoTask; the answer is a
     * string, and only exactly "true" counts as a match.
     */
    private void cancelCountDown() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("cardUserName", nameInput.getText().toString());
        params.put("credentialNo", idNumberInput.getText().toString());
        params.put("cardNo", cardNo);
        new CheckNameIdnoTask(this) {

            @Override
            protected void onSucceed(String result) {
                handleCheckResult(result);
            }

            @Override
            protected void onError() {
                super.onError();
            }

            protected void handleCheckResult(String data) {
                // The base onSucceed runs first, and the answer is interpreted after it.
                super.onSucceed(data);
                if ("true".equals(data)) {
                    // If the check matches but there is no cardInfo, nothing further happens and
                    // no toast is shown.
                    if (cardInfo != null) {
                        if ("card_select_page".equals(fromPage)) {
                            proceedToVerify();
                        } else {
                            //查询解约流程
                            cancelTask = CancelCardHelper.queryCancelTypes(mActivity, cardNo, motorCard,
                                    holdingCardStatus,
                                    new ListResultCallback<List<CancelTypeItem>>() {

                                        @Override
                                        public void onStatusError(TaskResult.Status status) {
                                        }

                                        @Override
                                        public void onFinish() {
                                        }

                                        @Override
                                        public void onError(ErrorCode code) {
                                        }

                                        // barLeftClick runs before navigateToCancelFlow, which
                                        // receives the cardInfo and holdingCardStatus read from
                                        // the intent.
                                        @Override
                                        public void onSucceed(List<CancelTypeItem> result) {
                                            barLeftClick();
                                            CancelNavigator.navigateToCancelFlow(mActivity, cardInfo, holdingCardStatus);
                                        }
                                    });
                        }

                    }
                } else {
                    // Any answer other than "true", including null, shows the check-failed toast
                    // and leaves the user on this page.
                    CancelIdCheckActivity.this.showToast(R.string.cancel_id_check_fail);
                }
            }
        }.execute(new RequestParams(params));
    }

    @Override
    public void onCheckClicked() {
    }

}
