/*
 * Checks a card before binding by calling the invoice host's bind-card-check endpoint and reading
 * the reply as an AddCardBean. checkBindCard sends the given card id together with the ticket id
 * held in TicketIdStore, as one secured request with a progress dialog.
 */
package com.solnorix.etc.module.xingyun.api;

import android.app.Activity;

import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.module.xingyun.TicketIdStore;
import com.solnorix.etc.module.xingyun.beans.AddCardBean;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class BindCardCheckTask extends HttpTask<AddCardBean> {
    public BindCardCheckTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostManager.HostType getHostType() {
        return HostManager.HostType.INVOICE;
    }

    @Override
    public Type getResultType() {
        return AddCardBean.class;
    }

    public void checkBindCard(String cardId) {
        Map<String, Object> params = new HashMap<>();
        params.put("cardId", cardId);
        // The ticket id is looked up in TicketIdStore when checkBindCard runs, not when the task
        // is built, so a ticket stored after construction is still picked up.
        params.put("ticketId", TicketIdStore.getTicketId(mActivity));
        execute(new RequestParams(params));
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/etc-invoice/common/bind-card-check";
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
