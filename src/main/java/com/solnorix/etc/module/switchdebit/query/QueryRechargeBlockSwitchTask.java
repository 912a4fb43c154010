/*
 * HTTP task that asks the switch-debit host for the recharge-block switch and parses the reply
 * into QueryRechargeBlockSwitch. Its overrides supply the base HttpTask with the host, the path,
 * the result type and the proxy and security flags.
 */
package com.solnorix.etc.module.switchdebit.query;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostConstants;
import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.module.debitcard.bean.QueryRechargeBlockSwitch;

import java.lang.reflect.Type;

public class QueryRechargeBlockSwitchTask extends HttpTask<QueryRechargeBlockSwitch> {
    public QueryRechargeBlockSwitchTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostManager.HostType getHostType() {
        return HostConstants.SWITCH_DEBIT_HOST;
    }

    @Override
    public Type getResultType() {
        // An anonymous TypeToken subclass captures the full generic type for Gson.
        return new TypeToken<QueryRechargeBlockSwitch>() {
        }.getType();
    }

    @Override
    public String getHost() {
        // Builds the base URL from the host type returned by getHostType, so the two stay in step.
        return HostManager.getHost(getHostType());
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/mobile/query-recharge-block-switch";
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
