/*
 * Asks the invoice host to send a bind-card verification code, with Void as the declared result
 * type. sendBindCardCode sends the phone, the card id and the ticket id from TicketIdStore, as one
 * secured request with a progress dialog.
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

public class SendBindCardCodeTask extends HttpTask<Void> {
    public SendBindCardCodeTask(Activity activity) {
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

    public void sendBindCardCode(String phone, String cardId) {
        Map<String, Object> params = new HashMap<>();
        // The phone number goes out under the key mobile, while bindNewCard sends it under phone,
        // so the two requests use different field names.
        params.put("mobile", phone);
        params.put("cardId", cardId);
        params.put("ticketId", TicketIdStore.getTicketId(mActivity));
        execute(new RequestParams(params));
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/etc-invoice/common/send-bind-card-code";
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
