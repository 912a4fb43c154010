/*
 * Sets up a String-returning HttpTask that posts to the ETC host at the deposit-cipher path as a
 * secured action without a progress dialog; the caller runs it through the inherited execute with
 * its own RequestParams and reads the returned String in its callbacks.
 */
package com.solnorix.etc.jiangsu;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostManager.HostType;
import com.solnorix.etc.http.task.HttpTask;

import java.lang.reflect.Type;

/**
 * 苏通卡圈存：上送圈存初始化结果，返回写卡圈存指令
 */
public class LoadCipherTask extends HttpTask<String> {

    public LoadCipherTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostType getHostType() {
        return HostType.ETC;
    }

    @Override
    public Type getResultType() {
        // The anonymous TypeToken subclass captures String as the result type; apart from its
        // path, this class is set up exactly like SyncHttpTask.
        return new TypeToken<String>() {
        }.getType();
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/mobile/deposit-cipher-suetc";
    }

    @Override
    public boolean isSecuredAction() {
        return true;
    }

    @Override
    protected boolean isShowProgressDialog() {
        return false;
    }
}
