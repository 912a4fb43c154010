/*
 * Looks up credit car data by order id on the default host and parses the reply into
 * EtcBillAddCarBean. The overrides are fixed values that HttpTask reads: a secured action with the
 * progress dialog flag set to true. getHost resolves the host through getHostType, like its
 * sibling tasks.
 */
package com.solnorix.etc.module.debitcard.request;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostConstants;
import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.module.debitcard.bean.EtcBillAddCarBean;

import java.lang.reflect.Type;

public class GetCreditCarByOrderIdTask extends HttpTask<EtcBillAddCarBean> {
    public GetCreditCarByOrderIdTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostManager.HostType getHostType() {
        return HostConstants.HOST_TYPE_DEFAULT;
    }

    @Override
    public Type getResultType() {
        // The TypeToken gives Gson the EtcBillAddCarBean type at runtime so the reply is mapped
        // onto that bean.
        return new TypeToken<EtcBillAddCarBean>() {}.getType();
    }

    @Override
    public String getHost() {
        return HostManager.getHost(getHostType());
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/mobile/get-credit-car-by-orderId";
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
