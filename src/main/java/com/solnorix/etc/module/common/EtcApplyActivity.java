/*
 * Shows the result of an ETC application and, optionally, a form to bind an existing card.
 * setupView adds a ServiceSiteListView of nearby sites, sends an apply request with an empty
 * parameter map, and shows one of two result messages when the request succeeds. When the "bind"
 * extra is true the bind form is shown; its button sends the card number, plate and owner name,
 * and closes the page on success.
 */
package com.solnorix.etc.module.common;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnorix.etc.http.task.ApiRequest;
import com.solnorix.etc.http.task.BindCardTask;
import com.solnorix.etc.http.task.ErrorCode;
import com.solnorix.etc.http.task.TaskResult;
import com.solnorix.etc.model.EtcDriverApplyTask;
import com.solnorix.etc.model.entities.EtcDriverApply;
import com.solnorix.phantom.plugin.etc.R;

import java.util.HashMap;

public class EtcApplyActivity extends BaseActivity {
    private EditText mEtBindCardNo;
    private EditText mEtBindPlate;
    private EditText mEtBindOwner;
    /**
     * Kept invisible until the apply request succeeds, so a failed request leaves no result text.
     */
    private TextView mTvApplyResult;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setupView() {
        super.setupView();
        LinearLayout shop = (LinearLayout) findViewById(R.id.ll_shop);
        mTvApplyResult = (TextView) findViewById(R.id.tv_apply_result);
        mTvApplyResult.setVisibility(View.INVISIBLE);
        // The title is set as text here rather than through getTitleResourceId.
        setTitleText(getResources().getString(R.string.etc_apply_success));
        ServiceSiteListView statusView = new ServiceSiteListView(this);
        shop.addView(statusView);
        shop.setVisibility(View.VISIBLE);
        applyEtc(this);
        statusView.loadNearestSites(this);

        mTvApplyResult.setVisibility(View.INVISIBLE);
        mEtBindCardNo = (EditText) findViewById(R.id.et_bind_card_no);
        mEtBindPlate = (EditText) findViewById(R.id.et_bind_plate);
        mEtBindOwner = (EditText) findViewById(R.id.et_bind_owner);
        ((Button) findViewById(R.id.btn_bind)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bindCard();
            }
        });

        // The bind form stays hidden unless the caller passes "bind" as true; absent, it defaults
        // to false.
        boolean showAddCardView = getIntent().getBooleanExtra("bind", false);
        if (showAddCardView) {
            findViewById(R.id.ll_bind_card).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends an empty parameter map. Success is routed through showApplyResult, which first runs
     * the task's own onSucceed and then updates the result text.
     */
    public void applyEtc(Activity activity) {
        HashMap<String, Object> params = new HashMap<>();
        new EtcDriverApplyTask(activity){
            @Override
            protected void onSucceed(Object object) {
                showApplyResult((EtcDriverApply) object);
            }

            protected void showApplyResult(EtcDriverApply etcDriverApply) {
                super.onSucceed(etcDriverApply);
                mTvApplyResult.setVisibility(View.VISIBLE);
                // A count of exactly 1 shows the first-time success tip; any other count, such as
                // 0 or 2, shows the already-submitted message.
                if (etcDriverApply.count == 1) {
                    mTvApplyResult.setText(getString(R.string.etc_apply_success_tip));
                } else {
                    mTvApplyResult.setText(getString(R.string.etc_apply_has_submit));
                }
            }

            @Override
            protected void onError() {
                super.onError();
            }
        }.execute(new ApiRequest(params));
    }

    @Override
    protected int getTitleResourceId() {
        return 0;
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.etc_activity_apply;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override 
    public String getPageAlias() {
        return getString(R.string.pv_etc_manage);
    }


    /**
     * All three fields must be non-empty. Whitespace-only text passes this check, because
     * TextUtils.isEmpty only tests for null or length 0.
     */
    private void bindCard(){
        if(TextUtils.isEmpty(mEtBindCardNo.getText().toString())
                || TextUtils.isEmpty(mEtBindPlate.getText().toString())
                || TextUtils.isEmpty(mEtBindOwner.getText().toString())){
            Toast.makeText(this, R.string.please_fill_bind_info_tip, Toast.LENGTH_SHORT).show();
            return;
        }
        HashMap<String,Object> reqData = new HashMap<>();
        // The plate input is sent under "vanNumber" and the owner name under "cardUserName",
        // alongside "cardNo".
        reqData.put("cardNo", mEtBindCardNo.getText().toString());
        reqData.put("vanNumber", mEtBindPlate.getText().toString());
        reqData.put("cardUserName", mEtBindOwner.getText().toString());
        new BindCardTask(mActivity){
            @Override
            protected void onSucceed(Void object) {
                onBindSucceed((Void)object);
            }

            protected void onBindSucceed(Void aVoid) {
                Toast.makeText(mActivity, R.string.bind_card_success_tip, Toast.LENGTH_SHORT).show();
                // A successful bind shows a toast and then closes the page.
                finish();
            }

            // Both error overloads defer to BindCardTask's own handling; the page stays open with
            // the entered values still in place.
            @Override
            protected void onError(TaskResult.Status status) {
                super.onError(status);
            }

            @Override
            protected void onError(ErrorCode errorCode) {
                super.onError(errorCode);
            }

        }.execute(new ApiRequest(reqData));


    }
}
