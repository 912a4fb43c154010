/*
 * Configures an HttpTask for ETC_API path /mobile/qt-cipher-repair-success. It shows no progress
 * dialog, is marked secured, and has its reply parsed into QtCipherRepairSuccessInfo. The base
 * class uses these overrides to send the request.
 */
package com.solnorix.etc.card.cipher;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.vfj.bean.QtCipherRepairSuccessInfo;

import java.lang.reflect.Type;

/**
 * 错密修复完成
 */
public class QtCipherRepairSuccessTask  extends HttpTask<QtCipherRepairSuccessInfo>{

    public QtCipherRepairSuccessTask(Activity context) {
        super(context);
    }

    @Override
    protected HostManager.HostType getHostType() {
        return HostManager.HostType.ETC_API;
    }

    @Override
    public Type getResultType() {
        // TypeToken hands Gson the concrete reply class to parse into.
        return new TypeToken<QtCipherRepairSuccessInfo>() {
        }.getType();
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/mobile/qt-cipher-repair-success";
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
