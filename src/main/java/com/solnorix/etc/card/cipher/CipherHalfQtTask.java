/*
 * Configures an HttpTask for ETC_API path /mobile/deposit-cipher-half-qtetc. It runs without a
 * progress dialog, is marked secured, and has its reply parsed into QtCipherHalfQtInfo. The base
 * class reads these overrides to make the call.
 */
package com.solnorix.etc.card.cipher;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.vfj.bean.QtCipherHalfQtInfo;

import java.lang.reflect.Type;

/**
 * 错密半解或全解时,获取密文串
 */
public class CipherHalfQtTask extends HttpTask<QtCipherHalfQtInfo> {

    public CipherHalfQtTask(Activity context) {
        super(context);
    }

    @Override
    public Type getResultType() {
        // The anonymous TypeToken subclass captures the reply type for Gson to deserialize into.
        return new TypeToken<QtCipherHalfQtInfo>() {
        }.getType();
    }

    @Override
    protected HostManager.HostType getHostType() {
        return HostManager.HostType.ETC_API;
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/mobile/deposit-cipher-half-qtetc";
    }

    @Override
    protected boolean isShowProgressDialog() {
        return false;
    }

    @Override
    public boolean isSecuredAction() {
        return true;
    }
}
