/*
 * Gates features behind a login session and, in one host, behind an authorization check. The two
 * login checks return true when a session exists. Otherwise they open the login route in the
 * current screen and return false, so callers should stop. isAuthorized queries a cross-module
 * service only when HostAppChecker.isBoxHost is true and treats every failure as unauthorized.
 */
package com.solnorix.etc.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.solnorix.etc.router.EtcRouter2;
import com.solnorix.etc.plugins.EtcPublicFun;
import com.solnorix.phantom.communication.CommunicationServiceManager;
import com.solnorix.phantom.communication.IService;
import com.solnorix.phantom.communication.PhantomUtils;

public class LoginHelper {

    public static boolean checkLoginOrRedirect() {
        if (!EtcPublicFun.getInstance().hasSession()) {
            EtcRouter2.openUrlInCurrent("wlqq://activity/login");
            return false;
        }
        return true;
    }

    public static boolean checkLoginWithRouter(String routerUrl) {
        if (!EtcPublicFun.getInstance().hasSession()) {
            if (!TextUtils.isEmpty(routerUrl)) {
                // With a router URL, the login route carries post_login_behavior=3 and router_url
                // as query parameters, and appendQueryParameter encodes their values.
                Uri.Builder builder = Uri.parse("wlqq://activity/login").buildUpon();
                builder.appendQueryParameter("post_login_behavior", "3");
                builder.appendQueryParameter("router_url", routerUrl);
                EtcRouter2.openUrlInCurrent(builder.toString());
            } else {
                EtcRouter2.openUrlInCurrent("wlqq://activity/login");
            }
            return false;
        }
        return true;
    }

    /**
     * 通过 UserAuthStatusCheckerService 检查用户认证状态
     *
     * @return 认证状态，调用失败时返回 false
     */
    private static boolean checkAuthStatus(Context context) {
        try {
            // The outer catch covers failure to look up the service. The inner one covers a
            // failing call, a non-Boolean result that throws ClassCastException, and a null result
            // that throws NullPointerException when unboxed. All of these end in false.
            IService etcCheckerService = CommunicationServiceManager.getService("UserAuthStatusCheckerService");
            try {
                Object result = etcCheckerService.call("checkAuthStatus", new Object[]{PhantomUtils.getHostContext(context)});
                return (Boolean) result;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isAuthorized(Context context) {
        // In any other host, this returns true without calling the service.
        if (HostAppChecker.isBoxHost()) {
            return checkAuthStatus(context);
        }
        return true;
    }

}
