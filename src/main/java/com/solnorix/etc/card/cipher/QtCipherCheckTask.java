/*
 * Configures an HttpTask for ETC_API path /mobile/qt-cipher-check. It is marked secured, shows no
 * progress dialog, and has its reply parsed into QtCipherCheckInfo. The HttpTask base reads these
 * overrides when executing.
 */
package com.solnorix.etc.card.cipher;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.vfj.bean.QtCipherCheckInfo;

import java.lang.reflect.Type;

/**
 * 这台设备是否允许错密修复
 */
public class QtCipherCheckTask  extends HttpTask<QtCipherCheckInfo>{

    public QtCipherCheckTask(Activity context) {
        super(context);
    }

    @Override
    protected HostManager.HostType getHostType() {
        return HostManager.HostType.ETC_API;
    }

    @Override
    public Type getResultType() {
        // The anonymous TypeToken gives Gson the reply type QtCipherCheckInfo.
        return new TypeToken<QtCipherCheckInfo>() {
        }.getType();
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/mobile/qt-cipher-check";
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
