/*
 * Image upload task. It uses the ETCMATERIAL host type and /mobile/image/upload as a secured call,
 * and parses the reply into UploadImageFileResponse. Both encryption checks return false, so the
 * base task takes its unencrypted path for this call whatever the URL.
 */
package com.solnorix.etc.http.task;

import android.app.Activity;

import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.model.entities.UploadImageFileResponse;

import java.lang.reflect.Type;

/**
 * 上传图片（参数 file 为 "file://" 本地路径），返回图片地址与存储 id
 */
public class UploadImageTask extends HttpTask<UploadImageFileResponse> {

    public UploadImageTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostManager.HostType getHostType() {
        // A new instance on every call; because equality goes by value, it still looks up
        // etc.host.ETCMATERIAL.
        return new HostManager.HostType("ETCMATERIAL");
    }

    @Override
    public Type getResultType() {
        return UploadImageFileResponse.class;
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/mobile/image/upload";
    }

    @Override
    public boolean isSecuredAction() {
        return true;
    }

    @Override
    public boolean isEncrypt() {
        return false;
    }

    @Override
    public boolean isNewEncrypt(String remoteServiceAPIUrl) {
        return false;
    }
}
