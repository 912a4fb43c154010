/*
 * Describes the secured /mobile/bind-card-record request, whose result is decoded as a list of
 * BindCardInfo, with the progress dialog flag on; host and toast choices come from the base class.
 */
package com.solnorix.etc.http.task;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.model.entities.BindCardInfo;

import java.lang.reflect.Type;
import java.util.List;

public class BindCardRecordTask extends HttpTask<List<BindCardInfo>> {
    public BindCardRecordTask(Activity context) {
        super(context);
    }

    @Override
    public Type getResultType() {
        // A TypeToken is needed here because List.class alone would not carry the BindCardInfo
        // element type at runtime.
        return new TypeToken<List<BindCardInfo>>(){}.getType();
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/mobile/bind-card-record";
    }

    @Override
    protected boolean isShowProgressDialog() {
        return true;
    }

    @Override
    public boolean isSecuredAction() {
        return true;
    }
}
