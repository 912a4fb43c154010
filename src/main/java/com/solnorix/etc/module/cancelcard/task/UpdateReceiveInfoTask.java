/*
 * Submits recipient details for an exchange to the cancel-card host. Callers use
 * submitReceiveInfo, which packs the five fields into RequestParams and starts the secured call;
 * the result type is Void and the progress dialog flag is on.
 */
package com.solnorix.etc.module.cancelcard.task;

import android.app.Activity;

import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.http.task.RequestParams;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * 提交收件信息
 */
public class UpdateReceiveInfoTask extends HttpTask<Void> {

    public UpdateReceiveInfoTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostManager.HostType getHostType() {
        return HostManager.HostType.ETC_CANCEL_CARD;
    }

    @Override
    public Type getResultType() {
        return Void.class;
    }

    /**
     * Each argument is stored under a key matching its parameter name, and nulls are kept because
     * HashMap allows them. execute runs as soon as the map is built.
     */
    public void submitReceiveInfo(String exchangeId, String receiveName, String phone, String receiveAreaAddr, String receiveDetailAddr) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("exchangeId", exchangeId);
        params.put("receiveName", receiveName);
        params.put("phone", phone);
        params.put("receiveAreaAddr", receiveAreaAddr);
        params.put("receiveDetailAddr", receiveDetailAddr);
        execute(new RequestParams(params));
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/etc-cancelcard/mobile/update-receive-info";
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
