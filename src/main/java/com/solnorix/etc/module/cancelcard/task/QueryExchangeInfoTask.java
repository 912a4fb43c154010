/*
 * Secured query of exchange information on the cancel-card host that returns a list of
 * NewOpenProcessItem. Unlike most tasks here, it offers queryByCardNo, which builds the request
 * body from a card number and starts the call at once.
 */
package com.solnorix.etc.module.cancelcard.task;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.module.cancelcard.bean.NewOpenProcessItem;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

public class QueryExchangeInfoTask extends HttpTask<List<NewOpenProcessItem>> {


    public QueryExchangeInfoTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostManager.HostType getHostType() {
        return HostManager.HostType.ETC_CANCEL_CARD;
    }

    @Override
    public Type getResultType() {
        return new TypeToken<List<NewOpenProcessItem>>() {}.getType();
    }

    /**
     * Wraps a one-entry map under the key cardNo in RequestParams and runs execute; a null cardNo
     * is still stored, since HashMap accepts null values.
     */
    public void queryByCardNo(String cardNo) {
        HashMap<String, Object> extra = new HashMap<>();
        extra.put("cardNo", cardNo);
        RequestParams params = new RequestParams(extra);
        execute(params);
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/etc-cancelcard/mobile/get-exchange-info";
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
