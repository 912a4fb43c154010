/*
 * Caches the terminal and network node numbers for the process in one static DeviceInfo. query
 * sends the device fingerprint, stores the returned DeviceInfo and then notifies the caller.
 * Whether the server-issued numbers are needed at all comes from
 * TerminalIdHelper.isDeviceNoFromServer. When they are not needed, getDeviceInfo hands out a blank
 * DeviceInfo without querying. When they are needed but no query has succeeded yet, getDeviceInfo
 * returns null, and gettNo and getnNo return null as well.
 */
package com.solnorix.etc.model;

import android.app.Activity;

import com.solnorix.etc.card.TerminalIdHelper;
import com.solnorix.etc.channel.bean.DeviceInfo;
import com.solnorix.etc.http.task.ErrorCode;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.http.task.TaskResult;
import com.solnorix.utils.TicketStore;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * 终端设备号（tNo）与网络节点号（nNo）：按设备指纹向服务端查询，查到的结果缓存在进程内。
 * 配置 etc_device_no_get_from_server 为 true 时，写卡用服务端下发的设备号。
 */
public class DeviceInfoRepository extends BaseModel {

    /**
     * Static, so every instance and the static accessors share one cached value.
     */
    private static DeviceInfo sDeviceInfo;

    public static DeviceInfoRepository getInstance() {
        return getInstance(DeviceInfoRepository.class);
    }

    /**
     * 设备号不由服务端下发时无需查询，给空编号（终端号取渠道配置）
     */
    public static synchronized DeviceInfo getDeviceInfo() {
        // The blank DeviceInfo is built fresh on each call and is not cached, so a later
        // successful query still replaces it.
        if (sDeviceInfo == null && !TerminalIdHelper.isDeviceNoFromServer()) {
            return new DeviceInfo("", "", 0);
        }
        return sDeviceInfo;
    }

    private static synchronized void setDeviceInfo(DeviceInfo deviceInfo) {
        sDeviceInfo = deviceInfo;
    }

    /**
     * 设备号由服务端下发时，写卡前要先查询
     */
    public static boolean isDeviceInfoRequired() {
        return TerminalIdHelper.isDeviceNoFromServer();
    }

    /**
     * Same answer as isDeviceInfoRequired.
     */
    public static boolean needQueryDevice() {
        return isDeviceInfoRequired();
    }

    /**
     * Null when the numbers must come from the server and no query has succeeded.
     */
    public String gettNo() {
        DeviceInfo info = getDeviceInfo();
        return info == null ? null : info.tNo;
    }

    public String getnNo() {
        DeviceInfo info = getDeviceInfo();
        return info == null ? null : info.nNo;
    }

    /**
     * 查询设备信息，成功后缓存
     *
     * @param cancelable 进度框能否取消
     */
    public void query(Activity activity, final boolean cancelable, final ResultCallback<DeviceInfo> callback) {
        HashMap<String, Object> params = new HashMap<>();
        // The fingerprint is the only parameter; the server result depends on it alone.
        params.put("fingerPrint", TicketStore.getFingerPrint());
        new HttpTask<DeviceInfo>(activity) {
            @Override
            public Type getResultType() {
                return DeviceInfo.class;
            }

            @Override
            protected String getRemoteServiceAPIUrl() {
                return "/mobile/credit/get-update-data";
            }

            @Override
            protected boolean isCancelableForDialog() {
                // Only the cancelability of the progress dialog is configurable; the task's other
                // defaults are kept.
                return cancelable;
            }

            @Override
            protected void onSucceed(DeviceInfo result) {
                super.onSucceed(result);
                // The cache is written before the callback runs, so a callback that reads
                // getDeviceInfo already sees the new value.
                setDeviceInfo(result);
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            protected void onError(ErrorCode errorCode) {
                super.onError(errorCode);
                // The callback is optional: a null callback still queries and caches the result.
                if (callback != null) {
                    callback.onFailure(errorCode);
                }
            }

            @Override
            protected void onError(TaskResult.Status status) {
                super.onError(status);
                if (callback != null) {
                    // Every status failure is reported as ErrorCode.UNKNOWN_ERROR, so the status
                    // itself is not passed on to the caller.
                    callback.onFailure(ErrorCode.UNKNOWN_ERROR);
                }
            }
        }.execute(new RequestParams(params));
    }

    /**
     * Delegates unchanged to query.
     */
    public void queryDeviceInfo(Activity activity, boolean cancelable, ResultCallback<DeviceInfo> callback) {
        query(activity, cancelable, callback);
    }
}
