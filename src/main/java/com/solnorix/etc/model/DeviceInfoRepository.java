package com.solnorix.etc.model;

import android.app.Activity;

import com.solnorix.etc.card.TerminalIdHelper;
import com.solnorix.etc.channel.bean.DeviceInfo;
import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.ErrorCode;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.http.task.TaskResult;
import com.solnorix.utils.TicketStore;

import java.util.HashMap;

/**
 * 终端机编号（tNo）与网络节点编号（nNo）：按设备指纹向服务端查询，查询结果缓存在内存中
 */
public class DeviceInfoRepository extends BaseModel {

    private DeviceInfo deviceInfo;

    public static DeviceInfoRepository getInstance() {
        return getInstance(DeviceInfoRepository.class);
    }

    /**
     * 终端号不从服务端取时，无需查询，返回空编号
     */
    public static DeviceInfo getDeviceInfo() {
        DeviceInfo info = getInstance().deviceInfo;
        if (info == null && !TerminalIdHelper.isDeviceNoFromServer()) {
            info = new DeviceInfo("", "", 0);
        }
        return info;
    }

    public String gettNo() {
        return deviceInfo == null ? "" : deviceInfo.gettNo();
    }

    public String getnNo() {
        return deviceInfo == null ? "" : deviceInfo.getnNo();
    }

    /**
     * 终端号从服务端取时，写卡前要先查询
     */
    public static boolean isDeviceInfoRequired() {
        return TerminalIdHelper.isDeviceNoFromServer();
    }

    public static boolean needQueryDevice() {
        return isDeviceInfoRequired();
    }

    public void query(Activity activity, boolean showProgress, ResultCallback<DeviceInfo> callback) {
        queryDeviceInfo(activity, showProgress, callback);
    }

    public void queryDeviceInfo(Activity activity, final boolean showProgress, final ResultCallback<DeviceInfo> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("fingerPrint", TicketStore.getFingerPrint());
        new HttpTask<DeviceInfo>(activity) {
            @Override
            protected HostManager.HostType getHostType() {
                return new HostManager.HostType("ETC_CREDIT");
            }

            @Override
            public java.lang.reflect.Type getResultType() {
                return DeviceInfo.class;
            }

            @Override
            public String getRemoteServiceAPIUrl() {
                return "/mobile/credit/get-update-data";
            }

            @Override
            public boolean isSecuredAction() {
                return true;
            }

            @Override
            protected boolean isShowProgressDialog() {
                return showProgress;
            }

            @Override
            protected void onSucceed(DeviceInfo response) {
                super.onSucceed(response);
                deviceInfo = response;
                callback.onSuccess(response);
            }

            @Override
            protected void onError(ErrorCode errorCode) {
                super.onError(errorCode);
                callback.onFailure(errorCode);
            }

            @Override
            protected void onError(TaskResult.Status status) {
                super.onError(status);
                callback.onFailure(ErrorCode.UNKNOWN_ERROR);
            }
        }.execute(new RequestParams(params));
    }
}
