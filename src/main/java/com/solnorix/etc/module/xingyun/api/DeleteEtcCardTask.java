/*
 * Deletes an ETC card through the ETC_INVOICE host. deleteCard builds the request map and starts
 * the task itself, and the Void result type means no payload is decoded from the reply.
 */
package com.solnorix.etc.module.xingyun.api;

import android.app.Activity;
import android.text.TextUtils;

import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.http.task.RequestParams;

import java.lang.reflect.Type;
import java.util.HashMap;

public class DeleteEtcCardTask extends HttpTask<Void> {

    public DeleteEtcCardTask(Activity activity) {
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
        return Void.class;
    }

    /**
     * cardNo and ticketId go into the map unconditionally, so a null value is sent as a null entry
     * rather than being dropped; HashMap accepts null values.
     */
    public void deleteCard(String ticketId, String cardNo, String userType) {
        final HashMap<String, Object> params = new HashMap<>();
        params.put("cardNo", cardNo);
        // An empty or null userType is left out entirely, so userType "" yields a map holding only
        // cardNo and ticketId.
        if (!TextUtils.isEmpty(userType)) {
            params.put("userType", userType);
        }
        params.put("ticketId", ticketId);
        this.execute(new RequestParams(params));
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/etc-invoice/mobile/card/delete-etc-card";
    }

    @Override
    public boolean isSecuredAction() {
        return true;
    }
}
