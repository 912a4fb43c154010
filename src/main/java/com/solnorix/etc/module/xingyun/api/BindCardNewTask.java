/*
 * Binds a new card through the invoice host's bind-card-new endpoint, with Void as the declared
 * result type. bindNewCard sends the card id, phone, SMS code and vanNumber along with the stored
 * ticket id, as one secured request with a progress dialog.
 */
package com.solnorix.etc.module.xingyun.api;

import android.app.Activity;

import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.module.xingyun.TicketIdStore;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class BindCardNewTask extends HttpTask<Void> {

    public BindCardNewTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostManager.HostType getHostType() {
        return HostManager.HostType.INVOICE;
    }

    @Override
    public Type getResultType() {
        return Void.class;
    }

    public void bindNewCard(String phone, String cardId, String smsCode, String vanNumber) {
        Map<String, Object> params = new HashMap<>();
        params.put("cardId", cardId);
        // As in checkBindCard, the ticket id is fetched from TicketIdStore at call time, using the
        // base task's activity. The caller's values are sent unchecked, nulls included.
        params.put("ticketId", TicketIdStore.getTicketId(mActivity));
        params.put("phone", phone);
        params.put("smsCode", smsCode);
        params.put("vanNumber", vanNumber);
        execute(new RequestParams(params));
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/etc-invoice/mobile/bind-card-new";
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
