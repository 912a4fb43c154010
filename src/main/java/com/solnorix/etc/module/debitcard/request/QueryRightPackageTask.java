/*
 * Describes a secured request to judge-right-package under the AONOTICE host type, with the reply
 * read as RightPackageInfo. getHost and isEnabledProxy are inherited from HttpTask rather than set
 * here, while the dialog and toast hooks both answer false.
 */
package com.solnorix.etc.module.debitcard.request;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.module.debitcard.bean.RightPackageInfo;

import java.lang.reflect.Type;

/**
 * 判断权益包
 */
public class QueryRightPackageTask extends HttpTask<RightPackageInfo> {
    /**
     * Constructs an HttpTask with host activity provided.
     *
     * @param activity the host activity
     */
    public QueryRightPackageTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostManager.HostType getHostType() {
        return HostManager.HostType.AONOTICE;
    }

    @Override
    public Type getResultType() {
        // The TypeToken subclass keeps RightPackageInfo as the runtime reply type.
        return new TypeToken<RightPackageInfo>() {
        }.getType();
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/etc-aonotice/mobile/right/judge-right-package";
    }

    @Override
    protected boolean isShowProgressDialog() {
        return false;
    }

    @Override
    protected boolean isShowToast() {
        return false;
    }

    @Override
    public boolean isSecuredAction() {
        return true;
    }
}
