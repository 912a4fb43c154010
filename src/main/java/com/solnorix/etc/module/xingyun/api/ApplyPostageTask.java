/*
 * Requests postage for an invoice order on the invoice host and reads the reply as an OrderBean.
 * applyPostage puts the recipient details and invoice type into a map, adds fixed fields, and
 * hands the map to the inherited execute as RequestParams.
 */
package com.solnorix.etc.module.xingyun.api;

import android.app.Activity;

import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.module.xingyun.beans.OrderBean;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class ApplyPostageTask extends HttpTask<OrderBean> {

    public ApplyPostageTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostManager.HostType getHostType() {
        return HostManager.HostType.INVOICE;
    }

    @Override
    public Type getResultType() {
        return OrderBean.class;
    }

    public void applyPostage(String orderId, String receiver, String receiverTel, String receiverAddress, String invoiceType) {
        // Null arguments are stored as null values, since HashMap accepts them, and no argument is
        // checked before sending.
        Map<String, Object> params = new HashMap<>();
        params.put("orderId", orderId);
        params.put("receiver", receiver);
        params.put("receiverTel", receiverTel);
        params.put("receiverAddress", receiverAddress);
        // applyType and versionNum are always sent as the string "1", whatever the caller passes,
        // so changing them changes every postage request made through this method.
        params.put("applyType", "1");
        params.put("versionNum", "1");
        params.put("invoiceType", invoiceType);
        execute(new RequestParams(params));
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/etc-invoice/mobile/apply-postage";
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
