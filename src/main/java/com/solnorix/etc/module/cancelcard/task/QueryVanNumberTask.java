/*
 * Fetches the list of vehicle plate numbers as VanBean items from the cancel-card host through a
 * secured call; the toast and proxy hooks both return false.
 */
package com.solnorix.etc.module.cancelcard.task;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.module.cancelcard.bean.VanBean;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 查询车牌号列表
 */
public class QueryVanNumberTask extends HttpTask<List<VanBean>> {

    public QueryVanNumberTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostManager.HostType getHostType() {
        return HostManager.HostType.ETC_CANCEL_CARD;
    }

    @Override
    public Type getResultType() {
        // TypeToken is required so that the List<VanBean> element type survives erasure.
        return new TypeToken<List<VanBean>>() {
        }.getType();
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        // Unlike the other cancel-card paths, this one sits one level deeper, under
        // open-card-order.
        return "/etc-cancelcard/mobile/open-card-order/query-van-number";
    }

    @Override
    public boolean isSecuredAction() {
        return true;
    }

    @Override
    protected boolean isShowToast() {
        return false;
    }

    @Override
    public boolean isEnabledProxy() {
        return false;
    }
}
