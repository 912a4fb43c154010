/*
 * Configures an HttpTask for ETC_API path /mobile/qt/deposit/repair. It is marked secured, shows
 * no progress dialog, and has its reply parsed into RepairInfo. Sending and parsing are done by
 * the HttpTask base.
 */
package com.solnorix.etc.card.cipher;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.vfj.bean.RepairInfo;

import java.lang.reflect.Type;

public class RepairTask extends HttpTask<RepairInfo> {

    public RepairTask(Activity context) {
        super(context);
    }

    @Override
    protected HostManager.HostType getHostType() {
        return HostManager.HostType.ETC_API;
    }

    @Override
    public Type getResultType() {
        // The TypeToken supplies Gson with RepairInfo as the reply type.
        return new TypeToken<RepairInfo>() {
        }.getType();
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/mobile/qt/deposit/repair";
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
