/*
 * Configures an HttpTask for ETC_API path /mobile/qt-block-pin. It shows no progress dialog, is
 * marked secured, and has its reply parsed into UnLockCardStatus. The inherited HttpTask logic
 * reads these overrides when the task runs.
 */
package com.solnorix.etc.card.cipher;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.vfj.bean.UnLockCardStatus;

import java.lang.reflect.Type;

/**
 * qt-block-pin密文解锁状态
 */

public class UnlockCardStatusTask extends HttpTask<UnLockCardStatus>{

    public UnlockCardStatusTask(Activity context) {
        super(context);
    }

    @Override
    protected HostManager.HostType getHostType() {
        return HostManager.HostType.ETC_API;
    }
    @Override
    public Type getResultType() {
        // The anonymous TypeToken gives Gson the UnLockCardStatus type.
        return new TypeToken<UnLockCardStatus>() {
        }.getType();
    }
    @Override
    public String getRemoteServiceAPIUrl() {
        return "/mobile/qt-block-pin";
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
