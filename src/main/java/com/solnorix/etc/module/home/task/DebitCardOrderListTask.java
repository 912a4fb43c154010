/*
 * Requests the debit card order list from /etc-cancelcard/mobile/query-apply-list on the
 * cancel-card host and decodes it into a list of DebitCardOrder, with no progress dialog or toast.
 */
package com.solnorix.etc.module.home.task;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostManager.HostType;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.module.opencard.bean.DebitCardOrder;

import java.lang.reflect.Type;
import java.util.List;

public class DebitCardOrderListTask extends HttpTask<List<DebitCardOrder>> {

    public DebitCardOrderListTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostType getHostType() {
        return HostType.CANCEL_CARD;
    }

    @Override
    public Type getResultType() {
        // A TypeToken subclass keeps the generic element type, which List.class alone would lose
        // to erasure.
        return new TypeToken<List<DebitCardOrder>>() {
        }.getType();
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/etc-cancelcard/mobile/query-apply-list";
    }

    @Override
    protected boolean isShowProgressDialog() {
        return false;
    }

    @Override
    protected boolean isShowToast() {
        return false;
    }
}
