/*
 * Sends a secured request with an empty parameter map to "/mobile/lock-device" through an
 * anonymous HttpTask bound to the given activity. When the task succeeds, or when its no-argument
 * onError fires, RechargeResultHelper.prepareActivity runs on the task's mActivity first, and that
 * activity is then finished.
 */
package com.solnorix.etc.exception;

import android.app.Activity;

import com.solnorix.etc.http.task.ErrorCode;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.utils.RechargeResultHelper;

import java.util.HashMap;

public class LockDeviceHelper {

    public static void lockDevice(final Activity activity) {
        HashMap<String, Object> map = new HashMap<>();
        new HttpTask<Void>(activity) {

            @Override
            protected void onSucceed(Void result) {
                super.onSucceed(result);
                RechargeResultHelper.prepareActivity(mActivity);
                mActivity.finish();
            }

            @Override
            protected void onError() {
                super.onError();
                RechargeResultHelper.prepareActivity(mActivity);
                mActivity.finish();
            }

            @Override
            protected boolean isShowProgressDialog() {
                // Adds nothing and keeps the base class default for the progress dialog.
                return super.isShowProgressDialog();
            }

            @Override
            protected void onError(ErrorCode errorCode) {
                // The ErrorCode variant only delegates, so in this class just the no-argument
                // onError finishes the activity.
                super.onError(errorCode);
            }

            @Override
            public String getRemoteServiceAPIUrl() {
                return "/mobile/lock-device";
            }

            @Override
            public boolean isSecuredAction() {
                return true;
            }
        }.execute(new RequestParams(map));
    }
}
