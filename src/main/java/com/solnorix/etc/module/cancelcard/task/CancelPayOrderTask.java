/*
 * Describes a secured request to the cancel-card host that pays the cancellation order and parses
 * the reply as a PayOrderInfo. It only overrides HttpTask hooks, so sending the request and
 * delivering the result come from the base class.
 */
package com.solnorix.etc.module.cancelcard.task;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.module.cancelcard.bean.PayOrderInfo;

import java.lang.reflect.Type;

/**
 * 销户费用
 */
public class CancelPayOrderTask extends HttpTask<PayOrderInfo> {

    public CancelPayOrderTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostManager.HostType getHostType() {
        return HostManager.HostType.ETC_CANCEL_CARD;
    }

    @Override
    public Type getResultType() {
        // A TypeToken of a plain, non-generic class gives the same Type as PayOrderInfo.class.
        return new TypeToken<PayOrderInfo>() {
        }.getType();
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/etc-cancelcard/mobile/pay-cancel-card-order";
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
