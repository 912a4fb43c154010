/*
 * Request task for the bound-card list. It posts to /mobile/bind-card-record, flags the call as
 * secured, and has the response parsed as a list of BindCardInfo.
 */
package com.solnorix.etc.http.task;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.model.entities.BindCardInfo;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 已绑定卡列表（旧版任务），同 BindCardRecordTask
 */
public class BindCardListTask extends ApiTask<List<BindCardInfo>> {

    public BindCardListTask(Activity activity) {
        super(activity);
    }

    @Override
    public Type getResultType() {
        // An anonymous TypeToken subclass keeps the generic element type, which a plain List.class
        // would lose.
        return new TypeToken<List<BindCardInfo>>() {
        }.getType();
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/mobile/bind-card-record";
    }

    @Override
    public boolean isSecuredAction() {
        return true;
    }
}
