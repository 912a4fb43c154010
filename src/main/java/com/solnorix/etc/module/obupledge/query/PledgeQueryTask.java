package com.solnorix.etc.module.obupledge.query;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.module.obupledge.bean.PledgeBean;

import java.lang.reflect.Type;

/**
 * Queries a pledge order on the OBU host and parses the reply into a PledgeBean. The base HttpTask
 * runs the request. These overrides choose the host, path and result type, mark the action as
 * secured and show a progress dialog while it runs.
 */
public class PledgeQueryTask extends HttpTask<PledgeBean> {


    public PledgeQueryTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostManager.HostType getHostType() {
        return HostManager.HostType.OBU;
    }

    @Override
    public Type getResultType() {
        // The anonymous TypeToken keeps the type for Gson. PledgeBean is not generic, so this
        // equals PledgeBean.class.
        return new TypeToken<PledgeBean>() {
        }.getType();
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/obu/mobile/queryPledgeByPayOrderId";
    }

    @Override
    public boolean isSecuredAction() {
        return true;
    }

    @Override
    protected boolean isShowProgressDialog() {
        return true;
    }
}
