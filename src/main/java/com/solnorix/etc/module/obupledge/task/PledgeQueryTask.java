/*
 * Queries pledge data from the OBU host by filling in the hooks of the generic ApiTask. It sets
 * the request path and the result type, asks for a progress dialog during the call, and marks the
 * action as secured; the base task does the request itself.
 */
package com.solnorix.etc.module.obupledge.task;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.ApiHost;
import com.solnorix.etc.http.task.ApiTask;
import com.solnorix.etc.module.obupledge.bean.PledgeBean;

import java.lang.reflect.Type;

public class PledgeQueryTask extends ApiTask<PledgeBean> {
    public PledgeQueryTask(Activity activity) {
        super(activity);
    }

    @Override
    protected boolean isShowProgressDialog() {
        return true;
    }

    @Override
    protected ApiHost.HostType getHostType() {
        return ApiHost.HostType.OBU;
    }

    @Override
    public Type getResultType() {
        // Gson's TypeToken turns the generic argument into a runtime Type that describes the
        // expected result as a PledgeBean.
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
}
