/*
 * Reports the logged-in user's bound mobile number to the server in a silent request. Any
 * exception while reading the number from the session is printed and treated as no number, and an
 * empty number sends nothing. The request carries the phone and a fixed orderSource, with progress
 * dialog and toast turned off.
 */
package com.solnorix.etc.module.common;

import android.text.TextUtils;

import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.http.task.SilentRequestTask;
import com.solnorix.etc.plugins.EtcPublicFun;

import java.util.HashMap;

public final class BindPhoneReporter {

    public static void reportBindPhone() {
        String bindMobile = null;
        try {
            bindMobile = EtcPublicFun.getInstance().getSession().user.bindMobile;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(bindMobile)) {
            return;
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("orderSource","3");
        params.put("phone", bindMobile);
        new SilentRequestTask(null) {
            @Override
            protected boolean isShowProgressDialog() {
                return false;
            }

            @Override
            protected boolean isShowToast() {
                return false;
            }
        }.execute(new RequestParams(params));
    }
}
