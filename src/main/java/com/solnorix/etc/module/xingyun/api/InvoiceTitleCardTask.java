/*
 * Configures an HttpTask, without a progress dialog, that loads the user cards associated with an
 * invoice title from the ETC_INVOICE host and decodes them into one XingyunLinkedCardsBean.
 */
package com.solnorix.etc.module.xingyun.api;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.module.xingyun.beans.XingyunLinkedCardsBean;

import java.lang.reflect.Type;

public class InvoiceTitleCardTask extends HttpTask<XingyunLinkedCardsBean> {

    public InvoiceTitleCardTask(Activity activity) {
        super(activity);
    }

    @Override
    protected boolean isShowProgressDialog() {
        return false;
    }

    @Override
    protected HostManager.HostType getHostType() {
        return HostManager.HostType.ETC_INVOICE;
    }

    @Override
    public Type getResultType() {
        // The TypeToken wraps a single non-parameterized type here, so it yields the same Type as
        // XingyunLinkedCardsBean.class would.
        return new TypeToken<XingyunLinkedCardsBean>() {
        }.getType();
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/etc-invoice/mobile/invoice/get-invoice-title-associated-user-card";
    }

    @Override
    public boolean isSecuredAction() {
        return true;
    }
}
