/*
 * Configures an HttpTask for the new-money amount call on the ETC_INVOICE host, decoding the reply
 * into the same XingyunFee type that the batch postage task uses.
 */
package com.solnorix.etc.module.xingyun.api;

import android.app.Activity;

import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.module.xingyun.beans.XingyunFee;

import java.lang.reflect.Type;

public class NewMoneyTask extends HttpTask<XingyunFee> {


    public NewMoneyTask(Activity activity) {
        super(activity);
    }

    @Override
    protected boolean isShowProgressDialog() {
        return true;
    }

    @Override
    protected HostManager.HostType getHostType() {
        return HostManager.HostType.ETC_INVOICE;
    }

    @Override
    public Type getResultType() {
        // The class literal must match the XingyunFee type argument so the decoded result fits the
        // declared generic type.
        return XingyunFee.class;
    }


    @Override
    public String getRemoteServiceAPIUrl() {
        return "/etc-invoice/mobile/get-new-money";
    }

    @Override
    public boolean isSecuredAction() {
        return true;
    }
}
