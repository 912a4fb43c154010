/*
 * Posts a secured card-OBU bind request to the default host and parses the reply into
 * OpenCardStatus. The overrides are constant answers read by the HttpTask base class. Because
 * getHost resolves its host through getHostType, changing the host type alone moves the request to
 * another host.
 */
package com.solnorix.etc.module.debitcard.request;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.vfj.bean.OpenCardStatus;
import com.solnorix.etc.http.HostConstants;
import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;

import java.lang.reflect.Type;

public class CardObuBindTask extends HttpTask<OpenCardStatus> {
    public CardObuBindTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostManager.HostType getHostType() {
        return HostConstants.HOST_TYPE_DEFAULT;
    }

    @Override
    public String getHost() {
        return HostManager.getHost(getHostType());
    }

    @Override
    public Type getResultType() {
        // An anonymous TypeToken subclass keeps the OpenCardStatus type at runtime, so Gson has a
        // concrete type to deserialize into.
        return new TypeToken<OpenCardStatus>() {
        }.getType();
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/mobile/card-obu-bind";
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
