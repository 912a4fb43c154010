package com.solnorix.etc.model;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.channel.bean.DeviceInfo;
import com.solnorix.etc.config.ConfigManager;
import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.ErrorCode;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.utils.TicketStore;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * 终端设备号（tNo）与网络节点号（nNo）：开启 etc_device_no_get_from_server 时按设备指纹向服务端查询，
 * 结果缓存 30 分钟（etc_force_get_device_number 为 true 时每次都查）
 */
public class DeviceInfoRepository {

    private static final DeviceInfoRepository INSTANCE = new DeviceInfoRepository();
    private static final long CACHE_MILLIS = 30 * 60 * 1000;

    private DeviceInfo deviceInfo;
    private long fetchTime;

    public static DeviceInfoRepository getInstance() {
        return INSTANCE;
    }

    public static <T extends DeviceInfoRepository> T getInstance(Class<T> type) {
        return type.cast(INSTANCE);
    }

    /**
     * 是否需要先查询设备号
     */
    public static boolean needQueryDevice() {
        if (!"true".equalsIgnoreCase(ConfigManager.getString("etc_device_no_get_from_server", "false"))) {
            return false;
        }
        if ("true".equals(ConfigManager.getString("etc_force_get_device_number", "true"))) {
            return true;
        }
        DeviceInfo cached = INSTANCE.deviceInfo;
        return cached == null || TextUtils.isEmpty(cached.tNo) || Math.abs(System.currentTimeMillis() - INSTANCE.fetchTime) > CACHE_MILLIS;
    }

    public String gettNo() {
        return deviceInfo == null ? null : deviceInfo.tNo;
    }

    public String getnNo() {
        return deviceInfo == null ? null : deviceInfo.nNo;
    }

    /**
     * 查询设备号；cancelable 为进度框能否取消
     */
    public void queryDeviceInfo(Activity activity, final boolean cancelable, final ResultCallback<DeviceInfo> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("fingerPrint", TicketStore.getFingerPrint());
        new HttpTask<DeviceInfo>(activity) {
            @Override
            protected HostManager.HostType getHostType() {
                return HostManager.HostType.ETC;
            }

            @Override
            protected String getRemoteServiceAPIUrl() {
                return "/mobile/credit/get-update-data";
            }

            @Override
            public Type getResultType() {
                return new TypeToken<DeviceInfo>() {
                }.getType();
            }

            @Override
            protected boolean isCancelableForDialog() {
                return cancelable;
            }

            @Override
            protected void onSucceed(DeviceInfo response) {
                if (response != null) {
                    deviceInfo = response;
                    fetchTime = System.currentTimeMillis();
                }
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }

            @Override
            protected void onError(ErrorCode errorCode) {
                if (callback != null) {
                    callback.onFailure(errorCode);
                }
            }

            @Override
            protected void onError(com.solnorix.etc.http.task.TaskResult.Status status) {
                if (callback != null) {
                    callback.onFailure(ErrorCode.UNKNOWN_ERROR);
                }
            }
        }.execute(new RequestParams(params));
    }
}
