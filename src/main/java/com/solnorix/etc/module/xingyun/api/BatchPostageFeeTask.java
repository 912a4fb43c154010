/*
 * Configures an HttpTask for the batch postage amount call on the ETC_INVOICE host, with the reply
 * decoded as one XingyunFee. Every override returns a constant, and no request-building helper is
 * defined, so callers pass any parameters through the base class.
 */
package com.solnorix.etc.module.xingyun.api;

import android.app.Activity;

import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.module.xingyun.beans.XingyunFee;

import java.lang.reflect.Type;

public class BatchPostageFeeTask extends HttpTask<XingyunFee> {
    public BatchPostageFeeTask(Activity activity) {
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
        // The task declares a single object result, so the class literal is passed directly rather
        // than a TypeToken as the list-typed tasks here use.
        return XingyunFee.class;
    }


    @Override
    public String getRemoteServiceAPIUrl() {
        return "/etc-invoice/mobile/get-batch-postage-apply-money";
    }

    @Override
    public boolean isSecuredAction() {
        return true;
    }
}
