/*
 * Static entry points for querying installed plugins, requesting downloads and installs through
 * host-side services, and building launch intents. The version and download methods look up the
 * "PluginSdkService" proxy from CommunicationServiceManager on every call and throw if it is
 * absent. Installation goes through HostServiceClientUtil to "PluginManagerService" instead, and
 * both its immediate reply and its later asynchronous reply are parsed as RespModel JSON.
 * getIntent wraps the real target inside an Intent aimed at the host's proxy activity.
 */
package com.solnorix.host.client.plugin;

import android.content.ComponentName;
import android.content.Intent;

import com.solnorix.host.HostService;
import com.solnorix.host.client.exception.ServiceVersionNotMatchedException;
import com.solnorix.host.client.http.wlqq.WlqqTaskResult;
import com.solnorix.host.client.model.RespModel;
import com.solnorix.host.client.utils.HostServiceClientUtil;
import com.solnorix.host.client.utils.JsonUtil;
import com.solnorix.phantom.communication.CommunicationServiceManager;
import com.solnorix.phantom.communication.ServiceInfo;
import com.solnorix.utils.AppLog;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 插件管理接口
 */
public class PluginManager {
    private static final String TAG = "PluginManager";

    /**
     * All members are static, so the class is never instantiated.
     */
    private PluginManager() {
    }

    public static String getInstalledPluginVersionName(String pluginId) throws Exception {
        PluginSdkServiceProxy pluginSdkService = CommunicationServiceManager.
                getService("PluginSdkService", PluginSdkServiceProxy.class);
        // Nothing is cached: the lookup runs on each call, and a null result becomes a plain
        // Exception with the message "service is null".
        if (pluginSdkService == null) {
            throw new Exception("service is null");
        } else {
            return pluginSdkService.getInstalledPluginVersionName(pluginId);
        }
    }

    public static int getInstalledPluginVersionCode(String pluginId) throws Exception {
        PluginSdkServiceProxy pluginSdkService = CommunicationServiceManager.
                getService("PluginSdkService", PluginSdkServiceProxy.class);
        if (pluginSdkService == null) {
            throw new Exception("service is null");
        } else {
            return pluginSdkService.getInstalledPluginVersionCode(pluginId);
        }
    }

    public static void downloadPluginByMinExpectVersion(String pluginId, int minExpectVersion) throws Exception {
        PluginSdkServiceProxy pluginSdkService = CommunicationServiceManager.
                getService("PluginSdkService", PluginSdkServiceProxy.class);
        if (pluginSdkService == null) {
            throw new Exception("service is null");
        } else {
            // The proxy is cast to ServiceInfo to read the version the remote service reports; a
            // proxy not implementing ServiceInfo throws ClassCastException here.
            int version = ((ServiceInfo) pluginSdkService).getServiceVersion();
            // The download call needs service version 2 or later; for example, version 1 goes to
            // the else branch and throws "Expected version is 2, but current version 1".
            if (version >= 2) {
                // The observer ignores every update, so the caller learns nothing about the
                // download's progress or outcome; the method returns once the request is handed
                // off.
                pluginSdkService.downloadPlugin(pluginId, minExpectVersion, new Observer() {
                    @Override
                    public void update(Observable observable, Object o) {

                    }
                });
            } else {
                throw (new ServiceVersionNotMatchedException(
                        String.format("Expected version is %s, but current version %s ",
                                2, version)));
            }
        }
    }

    /**
     * 安装插件
     */
    public static boolean installAsync(final String packageName, final InstallCallback callback) {
        boolean result = false;
        try {
            // Operation code 0 is sent with the package name. The synchronous return value is cast
            // to String and parsed, while the callback below receives the later result.
            RespModel resp = JsonUtil.fromJson((String) HostServiceClientUtil.callHostService("PluginManagerService", 0, packageName, new HostService.Callback() {
                @Override
                public void onData(String data) {
                    // With no callback the asynchronous result is dropped, but the install request
                    // itself is still sent.
                    if (callback == null) {
                        return;
                    }
                    RespModel resp = JsonUtil.fromJson(data, RespModel.class);
                    if (resp == null) {
                        callback.onFailure(packageName, 2, WlqqTaskResult.Status.JSON_ERROR.name());
                        return;
                    }

                    // Status 0 is success. Status 2 carries a JSON msg whose errorMsg field is
                    // reported with status 1. Any other status is reported as status 2 with the
                    // UNKNOWN_ERROR name.
                    switch (resp.status) {
                        case 0:
                            callback.onSuccess();
                            break;
                        case 2:
                            JSONObject errMsg = null;
                            try {
                                // If msg is not valid JSON, the catch reports status 2 with
                                // JSON_ERROR instead.
                                errMsg = new JSONObject(resp.msg);
                                callback.onFailure(packageName, 1, errMsg.optString("errorMsg"));
                            } catch (JSONException e) {
                                callback.onFailure(packageName, 2, WlqqTaskResult.Status.JSON_ERROR.name());
                            }
                            break;
                        default:
                            callback.onFailure(packageName, 2, WlqqTaskResult.Status.UNKNOWN_ERROR.name());
                            break;
                    }

                }
            }), RespModel.class);
            // true only means the host accepted the request with an OK status; the install outcome
            // arrives later through the callback.
            if (resp != null && resp.status == HostService.Response.OK.status) {
                result = true;
            }
        } catch (Exception e) {
            // Any exception, including a failed cast or service call, is logged and the method
            // returns false.
            AppLog.log(TAG, "error call PluginManagerService OP_INSTALL_ASYNC", e);
        }
        return result;
    }

    /**
     * @param className    插件包名
     * @param activityName 跳转至插件中的Activity的全限定类名
     * @description 获取跳转至相应Activity的Intent
     * @deprecated use Intent.setComponent(componentName)
     */
    @Deprecated
    public static final Intent getIntent(String className, String activityName) {
        String hostPackage = CommunicationServiceManager.getHostPackage();

        Intent retIntent = new Intent();
        // The outer Intent targets the proxy activity in the host package. The real target is
        // built with className as the package and activityName as the class, and travels inside
        // under the "origin_intent" extra.
        ComponentName comp = new ComponentName(hostPackage, "com.solnorix.phantom.library.proxy.ActivityHostProxy");
        retIntent.setComponent(comp);

        Intent innerIntent = new Intent();
        innerIntent.setComponent(new ComponentName(className, activityName));
        retIntent.putExtra("origin_intent", innerIntent);
        return retIntent;
    }

    /**
     * 插件安装结果回调
     */
    public interface InstallCallback {
        /**
         * 成功安装时调用
         */
        void onSuccess();

        /**
         * 安装失败时调用
         *
         * @param errMsg 错误描述
         */
        void onFailure(String pluginId, int status, String errMsg);
    }
}
