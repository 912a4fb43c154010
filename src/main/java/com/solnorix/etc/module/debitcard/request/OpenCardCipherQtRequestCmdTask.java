/*
 * Posts a request-cmd call to the default host and parses the reply into OpenCardStatus. It uses
 * the same endpoint family and result type as OpenCardCipherQtFirstTask, and every override is a
 * constant answer read by HttpTask: the action is secured, the progress dialog flag is true, and
 * the host is resolved via getHostType.
 */
package com.solnorix.etc.module.debitcard.request;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.vfj.bean.OpenCardStatus;
import com.solnorix.etc.http.HostConstants;
import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;

import java.lang.reflect.Type;

/**
 * 透传指令发裸渠道接口
 */
public class OpenCardCipherQtRequestCmdTask extends HttpTask<OpenCardStatus> {

    public OpenCardCipherQtRequestCmdTask(Activity activity) {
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
        return new TypeToken<OpenCardStatus>() {
        }.getType();
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/mobile/open-card-cipher-qt-request-cmd";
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
