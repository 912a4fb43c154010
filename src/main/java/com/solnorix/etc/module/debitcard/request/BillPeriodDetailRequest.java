/*
 * Describes a secured request for the details of one bill period, sent under the CREDIT host type
 * to cardit-card-period-detail with the reply read as JzCreditCardBillDetailInfo. It overrides no
 * progress dialog hook, so the behaviour inherited from HttpTask applies.
 */
package com.solnorix.etc.module.debitcard.request;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostConstants;
import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.module.debitcard.bean.JzCreditCardBillDetailInfo;

import java.lang.reflect.Type;

/**
 * 账单每期详情接口
 */
public class BillPeriodDetailRequest extends HttpTask<JzCreditCardBillDetailInfo> {
    /**
     * Constructs an HttpTask with host activity provided.
     *
     * @param activity the host activity
     */
    public BillPeriodDetailRequest(Activity activity) {
        super(activity);
    }

    @Override
    public Type getResultType() {
        // The TypeToken subclass keeps the full reply type at runtime for parsing.
        return new TypeToken<JzCreditCardBillDetailInfo>() {
        }.getType();
    }

    @Override
    protected HostManager.HostType getHostType() {
        return HostConstants.CREDIT;
    }

    @Override
    public String getHost() {
        // Derived from getHostType above.
        return HostManager.resolveHost(getHostType());
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/mobile/personal/cardit-card-period-detail";
    }

    @Override
    public boolean isSecuredAction() {
        return true;
    }

    @Override
    public boolean isEnabledProxy() {
        return false;
    }
}
