/*
 * Gets the current user's id from the host's UserService. callUserService sends an op code and
 * unwraps the "data" string from the JSON reply. getUserId parses that string as JSON and reads
 * "userId".
 */
package com.solnorix.etc.common;

import android.util.Log;

import com.solnorix.host.client.utils.HostServiceClientUtil;
import com.solnorix.utils.AppLog;

import org.json.JSONObject;

/**
 *  调用 HostService.UserService 获取用户信息
 */
public class HostUserInfo {

    /**
     * Returns "" when the call yields null or the data has no userId.
     */
    public static String getUserId() {
        String workInfo = callUserService(2);
        if (workInfo != null){
            try {
                JSONObject obj = new JSONObject(workInfo);
                return obj.getString("userId");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }


    /**
     * Any failure, such as a non-JSON reply or a missing data key, is logged and returns null.
     */
    private static String callUserService(int op) {
        try {
            String res = (String) HostServiceClientUtil.callHostService("UserService",op,null, null);
            AppLog.log("HostInfoService","OP: "+op+"\n"+res);
            JSONObject retData = new JSONObject(res);
            return retData.getString("data");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("HostInfoService","error call HostService.UserService",e);
        }
        return null;
    }
}
