// Stand-in for the maker's router (xavier) XRouter: resolves scheme://module/route URLs through
// the module routers added to XRouterTree, following redirects set by filters.
package com.lorvonix.lib.xavier;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

public final class XRouter {
    private static final int MAX_REDIRECTS = 8;

    private XRouter() {
    }

    public static XResponse resolve(Context context, String url) {
        for (int i = 0; i <= MAX_REDIRECTS; i++) {
            if (TextUtils.isEmpty(url)) {
                return new XResponse(XResponse.CODE_BAD_URL, null);
            }
            Uri uri = Uri.parse(url);
            if (uri.getScheme() == null) {
                return new XResponse(XResponse.CODE_BAD_URL, null);
            }
            SubRouter router = XRouterTree.find(uri.getScheme(), uri.getHost());
            if (router == null) {
                return new XResponse(XResponse.CODE_NOT_FOUND, null);
            }
            RouterResponse response = new RouterResponse();
            router.route(new RouterRequest(context, uri), response);
            if (response.getRedirect() == null) {
                return response.getIntent() != null
                        ? new XResponse(XResponse.CODE_OK, response.getIntent())
                        : new XResponse(XResponse.CODE_NOT_FOUND, null);
            }
            url = response.getRedirect();
        }
        return new XResponse(XResponse.CODE_REDIRECT_LOOP, null);
    }
}
