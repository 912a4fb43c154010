/*
 * Submits a driver ETC application as a secured ApiTask; the parsed result is an EtcDriverApply
 * holding a count.
 */
package com.solnorix.etc.model;

import android.app.Activity;

import com.solnorix.etc.http.task.ApiTask;
import com.solnorix.etc.model.entities.EtcDriverApply;

import java.lang.reflect.Type;

/**
 * 司机申请办理 ETC，返回该用户的申请次数
 */
public class EtcDriverApplyTask extends ApiTask<Object> {

    public EtcDriverApplyTask(Activity activity) {
        super(activity);
    }

    @Override
    public Type getResultType() {
        // The task is typed as Object while the parser is given EtcDriverApply, so consumers must
        // cast the result themselves.
        return EtcDriverApply.class;
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/mobile/etc-driver-apply";
    }

    @Override
    public boolean isSecuredAction() {
        return true;
    }
}
