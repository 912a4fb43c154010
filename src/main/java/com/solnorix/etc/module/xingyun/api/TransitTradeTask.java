/*
 * Configures an HttpTask that fetches transit trade data from the ETC_INVOICE host, returning it
 * as an undecoded String with the progress dialog flag set.
 */
package com.solnorix.etc.module.xingyun.api;

import android.app.Activity;

import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;

import java.lang.reflect.Type;

public class TransitTradeTask extends HttpTask<String> {


    public TransitTradeTask(Activity activity) {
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
        // String.class must agree with the HttpTask<String> type argument, so the result stays a
        // raw string.
        return String.class;
    }


    @Override
    public String getRemoteServiceAPIUrl() {
        return "/etc-invoice/mobile/invoice/get-transit-trade";
    }

    @Override
    public boolean isSecuredAction() {
        return true;
    }
}
