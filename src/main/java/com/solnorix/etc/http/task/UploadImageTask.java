package com.solnorix.etc.http.task;

import android.app.Activity;

import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.model.entities.UploadImageFileResponse;

import java.lang.reflect.Type;

/**
 * 上传一张图片（参数 file 为 "file://" 加本地路径），返回图片的 storeId 与访问地址。
 */
public class UploadImageTask extends HttpTask<UploadImageFileResponse> {

    public UploadImageTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostManager.HostType getHostType() {
        return HostManager.HostType.MAIN;
    }

    @Override
    public Type getResultType() {
        return UploadImageFileResponse.class;
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/mobile/upload-image-file";
    }

    @Override
    public boolean isSecuredAction() {
        return true;
    }
}
