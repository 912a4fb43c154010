// Stand-in for the maker's advertisement library DefaultAdHandle: ad reports (logged only,
// nothing sent) and opening a tapped ad's URL through the router.
package com.lorvonix.biz.advertisement;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.lorvonix.lib.xavier.XResponse;
import com.lorvonix.lib.xavier.XRouter;

public class DefaultAdHandle {
    private static final String TAG = "MBAd";
    private static final DefaultAdHandle INSTANCE = new DefaultAdHandle();

    public static DefaultAdHandle getInstance() {
        return INSTANCE;
    }

    public void reportView(Advertisement ad) {
        Log.d(TAG, "view " + ad.id + "@" + ad.positionCode);
    }

    public void reportClick(Advertisement ad) {
        Log.d(TAG, "click " + ad.id + "@" + ad.positionCode);
    }

    public void reportClose(Advertisement ad) {
        reportClose(ad, 0);
    }

    public void reportClose(Advertisement ad, int reason) {
        Log.d(TAG, "close " + ad.id + "@" + ad.positionCode + " reason " + reason);
    }

    public void reportAndHandleClick(Context context, Advertisement ad) {
        reportClick(ad);
        if (TextUtils.isEmpty(ad.url)) {
            return;
        }
        XResponse response = XRouter.resolve(context, ad.url);
        if (response.isSuccessful()) {
            response.start(context);
        } else if (ad.url.startsWith("http")) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ad.url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
