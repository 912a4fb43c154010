/*
 * Configures an HttpTask for ETC_API path /mobile/deposit-cipher-qtetc. It shows no progress
 * dialog, is marked secured, and has its reply parsed into CipherQtInfo. The request itself is
 * sent by the base class.
 */
package com.solnorix.etc.card.cipher;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.vfj.bean.CipherQtInfo;

import java.lang.reflect.Type;

/**
 * 密文解锁时,获取密文串
 */
public class CipherQtTask extends HttpTask<CipherQtInfo> {

    public CipherQtTask(Activity context) {
        super(context);
    }

    @Override
    protected HostManager.HostType getHostType() {
        return HostManager.HostType.ETC_API;
    }

    @Override
    public Type getResultType() {
        // The TypeToken yields the Type that Gson needs to build a CipherQtInfo.
        return new TypeToken<CipherQtInfo>() {
        }.getType();
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/mobile/deposit-cipher-qtetc";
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
