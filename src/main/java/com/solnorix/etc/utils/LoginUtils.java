/*
 * Gates actions on login and user authentication. Without a session, the check methods open the
 * login route and return false, and can pass along a target URL to route to after login.
 * checkUserAuth asks a host-provided service only when running in the box host, and returns true
 * otherwise.
 */
package com.solnorix.etc.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.solnorix.etc.plugins.EtcPublicFun;
import com.solnorix.etc.router.EtcRouter2;
import com.solnorix.phantom.communication.CommunicationServiceManager;
import com.solnorix.phantom.communication.IService;
import com.solnorix.phantom.communication.PhantomUtils;

public class LoginUtils {

    public static boolean checkLoginOrRedirect() {
        boolean hasSession = EtcPublicFun.getInstance().hasSession();
        if (!hasSession) {
            EtcRouter2.openUrlInCurrent("wlqq://activity/login");
            return false;
        }
        return true;
    }

    public static boolean checkLoginWithRedirect(String targetUrl) {
        boolean hasSession = EtcPublicFun.getInstance().hasSession();
        if (!hasSession) {
            if (!TextUtils.isEmpty(targetUrl)) {
                // The target URL is sent as router_url together with post_login_behavior=3, and
                // Uri.Builder encodes it as a query value.
                Uri.Builder uriBuilder = Uri.parse("wlqq://activity/login").buildUpon();
                uriBuilder.appendQueryParameter("post_login_behavior", "3");
                uriBuilder.appendQueryParameter("router_url", targetUrl);

                EtcRouter2.openUrlInCurrent(uriBuilder.toString());
            } else {
                EtcRouter2.openUrlInCurrent("wlqq://activity/login");
            }
            return false;
        }
        return true;
    }


    private static boolean checkAuthStatus(Context context) {
        try {
            // Any failure, whether a missing service, a failing call or a null result during
            // unboxing, ends in false.
            IService iService = CommunicationServiceManager.getService("UserAuthStatusCheckerService");
            try {
                Context hostAppContext = PhantomUtils.getHostContext(context);
                // The service is given the host app's context rather than this plugin's context.
                return (boolean) iService.call("checkAuthStatus", hostAppContext);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean checkUserAuth(Context context) {
        // 是箱子工程
        if (HostAppChecker.isBoxHost()) {
            return checkAuthStatus(context);
        }
        return true;
    }

}
