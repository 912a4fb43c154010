/*
 * Builds page addresses. Each public builder passes a base address and a parameter map to
 * appendParams. appendParams first rewrites the host for the current server environment through
 * resolveEnvUrl, then adds the query parameters.
 */
package com.solnorix.etc.constanct;

import android.net.Uri;
import android.text.TextUtils;

import com.solnorix.etc.plugins.EtcPublicFun;
import com.solnorix.etc.utils.EtcWebUrls;
import com.solnorix.utils.collection.CollectionUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * etc 所有的H5页面链接
 */
public final class WebUrls {

    public static String resolveEnvUrl(String url) {
        if (TextUtils.isEmpty(url)){
            return "";
        }
        switch (EtcPublicFun.getInstance().getServerEnv()) {
            case DEV:
                return url.replace("https://static", "https://devstatic");
            case TEST:
                return url.replace("https://static", "https://qastatic");
            default:
                return url;
        }
    }

    /**
     * Null or empty params return just the resolved address. Uri.Builder encodes each entry and
     * skips null entries. Android's Uri puts the query before the fragment, so on the hash-routed
     * addresses below the parameters land before the '#'.
     */
    private static String appendParams(String url, HashMap<String, String> params) {
        url = resolveEnvUrl(url);
        if (CollectionUtils.isEmpty(params)) {
            return url;
        }
        Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry != null) {
                uriBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        return uriBuilder.toString();
    }

    public static String buildServiceUrl(HashMap<String, String> params) {
        return appendParams(EtcWebUrls.getCardFrameUrl(), params);
    }

    public static String buildCustomerServiceUrl(HashMap<String, String> params) {
        return appendParams("https://static.freight-portal.example/etcWorkOrder/#/customerService/process", params);
    }

    public static String buildPostSalesUrl(HashMap<String, String> params) {
        return appendParams("https://static.freight-portal.example/etc-post-sales/#/vehicle-info", params);
    }
}
