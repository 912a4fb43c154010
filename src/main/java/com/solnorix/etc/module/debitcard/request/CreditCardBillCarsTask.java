/*
 * Configures a secured, non-proxied HttpTask on the CREDIT host type whose reply is a JSON array,
 * parsed into a List of JzCreditCardCarItem.
 */
package com.solnorix.etc.module.debitcard.request;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostConstants;
import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.HostManager.HostType;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.module.debitcard.bean.JzCreditCardCarItem;

import java.lang.reflect.Type;
import java.util.List;

public class CreditCardBillCarsTask extends HttpTask<List<JzCreditCardCarItem>> {

    public CreditCardBillCarsTask(Activity act) {
        super(act);
    }

    @Override
    public Type getResultType() {
        // The TypeToken subclass carries the element type at runtime; with a raw List.class, Gson
        // would fill the list with generic maps instead of JzCreditCardCarItem objects.
        return new TypeToken<List<JzCreditCardCarItem>>() {
        }.getType();
    }

    @Override
    protected HostType getHostType() {
        return HostConstants.CREDIT_HOST;
    }

    @Override
    public String getHost() {
        return HostManager.getHost(getHostType());
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/mobile/personal/credit-card-bill-cars";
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
