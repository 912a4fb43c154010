/*
 * Configures a secured, non-proxied HttpTask on the CREDIT host type whose reply is a JSON array
 * of strings, parsed into a List of String.
 */
package com.solnorix.etc.module.debitcard.request;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostConstants;
import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.HostManager.HostType;
import com.solnorix.etc.http.task.HttpTask;

import java.lang.reflect.Type;
import java.util.List;

public class ListSupportBankCardsTask extends HttpTask<List<String>> {

    public ListSupportBankCardsTask(Activity act) {
        super(act);
    }

    @Override
    public Type getResultType() {
        // Without the TypeToken subclass, the String element type would be lost to erasure and
        // Gson would have no element class for the list.
        return new TypeToken<List<String>>() {
        }.getType();
    }

    @Override
    protected HostType getHostType() {
        return HostConstants.CREDIT_HOST;
    }

    @Override
    public String getHost() {
        // The host follows getHostType through HostManager.
        return HostManager.getHost(getHostType());
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/mobile/list-support-bank-cards";
    }

    @Override
    public boolean isEnabledProxy() {
        return false;
    }

    @Override
    public boolean isSecuredAction() {
        return true;
    }
}
