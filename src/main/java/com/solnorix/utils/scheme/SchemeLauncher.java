/*
 * Opens a URI with ACTION_VIEW from any context, with NEW_TASK allowing a non-Activity context.
 */
package com.solnorix.utils.scheme;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 以 ACTION_VIEW 打开一个 scheme 地址
 */
public final class SchemeLauncher {

    private SchemeLauncher() {
    }

    /**
     * False when no app takes the address.
     */
    public static boolean launch(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
