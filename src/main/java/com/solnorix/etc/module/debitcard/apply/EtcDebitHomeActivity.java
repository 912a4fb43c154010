/*
 * Acts as a routing screen with no content of its own. It hides the title bar and asks
 * CreditUserProcessStatusTask for the user's debit card process status. It then either opens the
 * returned URL and finishes, or shows a blocking message dialog. A failed request, the dialog's
 * button and the back key on the dialog all lead to finish. The running task is kept in statusTask
 * so onDestroy can cancel it.
 */
package com.solnorix.etc.module.debitcard.apply;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.module.common.BaseActivity;
import com.solnorix.etc.module.debitcard.bean.DebitStatusInfo;
import com.solnorix.etc.module.debitcard.request.CreditUserProcessStatusTask;
import com.solnorix.etc.router.EtcRouter2;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.wlresources.widget.dialog.HcbDialog;

import java.util.HashMap;

public class EtcDebitHomeActivity extends BaseActivity {

    private CreditUserProcessStatusTask statusTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.etc_debit_home_activity;
    }

    @Override
    public String getPageAlias() {
        return "EtcDebitHomeActivity";
    }

    @Override
    protected int getTitleResourceId() {
        return 0;
    }

    @Override
    protected void setupView() {

        if (findViewById(R.id.title_bar) != null) {
            findViewById(R.id.title_bar).setVisibility(View.GONE);
        }

        // The task and the dialog both need mActivity, so without it the screen closes at once.
        if (mActivity == null){
            closeActivity();
            return;
        }

        // The status request sends no parameters.
        HashMap<String, Object> params = new HashMap<>();
        statusTask = new CreditUserProcessStatusTask(mActivity){
            @Override
            protected void onSucceed(DebitStatusInfo result) {
                handleStatus(result);
            }

            protected void handleStatus(DebitStatusInfo result) {
                super.onSucceed(result);
                // A result without a url shows its remark as the message, and a null result shows
                // a fixed message instead.
                if (result != null){
                    if (TextUtils.isEmpty(result.url)){
                        showMessageDialog(result.remark);
                    }else {
                        openStatusUrl(result);
                    }
                }else {
                    showMessageDialog("未获取到用户信息");
                }
            }

            @Override
            protected void onError() {
                // A failed request closes the screen without any message.
                super.onError();
                closeActivity();
            }
        };

        statusTask.execute(new RequestParams(params));
    }

    private void showMessageDialog(String msg){
        HcbDialog dialog = new HcbDialog();
        dialog.setTitle(mActivity.getString(R.string.change_card_title));
        dialog.setMessage(msg);
        // Neither back-cancel nor outside taps dismiss the dialog, so the only ways out are the
        // button and the key listener below, and both finish the activity.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK){
                    closeActivity();
                }
                // Returning false leaves the key event unconsumed.
                return false;
            }
        });
        dialog.setNeutralButton(mActivity.getString(R.string.know), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                closeActivity();
            }
        });
        dialog.show(mActivity);
    }

    private void closeActivity(){
        finish();
    }

    private void openStatusUrl(DebitStatusInfo info){

        if (mActivity == null){
            return;
        }

        openUrlAndClose(info.url);

    }

    private void openUrlAndClose(String debitUrl){

        EtcRouter2.openUrlInCurrent(debitUrl);
        closeActivity();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (statusTask != null){
            // Cancels a request that may still be running when the screen goes away, then drops
            // the reference.
            statusTask.cancelCurTask();
            statusTask = null;
        }
    }
}
