/*
 * Secured request for card-opening photo data on the cancel-card host, parsed into
 * OpenCardPicBean, with isShowProgressDialog returning false.
 */
package com.solnorix.etc.module.cancelcard.task;

import android.app.Activity;

import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.module.cancelcard.bean.OpenCardPicBean;

import java.lang.reflect.Type;

/**
 * 获取开户照片
 */
public class QueryOpenCardPicTask extends HttpTask<OpenCardPicBean> {

    public QueryOpenCardPicTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostManager.HostType getHostType() {
        return HostManager.HostType.ETC_CANCEL_CARD;
    }

    @Override
    public Type getResultType() {
        // A plain class literal is enough because OpenCardPicBean carries no type arguments; a
        // TypeToken would give the same result.
        return OpenCardPicBean.class;
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/etc-cancelcard/mobile/query-open-photo";
    }

    @Override
    public boolean isSecuredAction() {
        return true;
    }

    /**
     * Set to false here, while most sibling tasks return true.
     */
    @Override
    protected boolean isShowProgressDialog() {
        return false;
    }
}
