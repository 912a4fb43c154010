/*
 * Configures an HttpTask that fetches the recharge trade list from the ETC_INVOICE host and types
 * the result as a plain String rather than a decoded list.
 */
package com.solnorix.etc.module.xingyun.api;

import android.app.Activity;

import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;

import java.lang.reflect.Type;

public class RechargeTradeListTask extends HttpTask<String> {
    public RechargeTradeListTask(Activity activity) {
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
        // Swapping in a list bean would need a TypeToken, as the list-typed tasks here use, plus a
        // matching class type argument.
        return String.class;
    }


    @Override
    public String getRemoteServiceAPIUrl() {
        return "/etc-invoice/mobile/invoice/get-recharge-trade-list";
    }

    @Override
    public boolean isSecuredAction() {
        return true;
    }
}
