/*
 * Reads a remote configuration parameter by making a synchronous request to the host's
 * online-config service, falling back to the given default.
 */
package com.solnorix.host.client.umeng;

import com.solnorix.host.HostService;
import com.solnorix.host.client.model.RespModel;
import com.solnorix.host.client.utils.HostServiceClientUtil;
import com.solnorix.host.client.utils.JsonUtil;
import com.solnorix.utils.AppLog;

import org.json.JSONObject;

public final class UmengOnlineConfigManager {
    private static final String TAG = "UmengOnlineConfigManager";

    private UmengOnlineConfigManager() {
    }

    public static String getParamValue(String key, String defaultValue) {
        // The default is returned unless the host answers with OK status, including when an
        // exception is thrown or the reply cannot be parsed.
        String result = defaultValue;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("key", key);
            jsonObject.put("default", defaultValue);
            // The request is a JSON object holding key and default, sent with operation code 0 and
            // no callback, so the reply comes back directly.
            RespModel resp = JsonUtil.fromJson((String) HostServiceClientUtil.callHostService("UmengOnlineConfigService", 0, jsonObject.toString(), null), RespModel.class);
            if (resp != null && resp.status == HostService.Response.OK.status) {
                result = resp.data;
            }
        } catch (Exception e) {
            AppLog.log(TAG, "error call HostService.UmengOnlineConfigService OP_GET_PARAM", e);
        }
        return result;
    }
}
