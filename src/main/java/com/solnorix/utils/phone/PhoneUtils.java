/*
 * Opens the system dialer with the number filled in; all four methods do the same, and none places
 * the call.
 */
package com.solnorix.utils.phone;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * 拨号：打开系统拨号盘并填入号码，不直接呼出
 */
public final class PhoneUtils {

    private PhoneUtils() {
    }

    public static void dial(Context context, String phone) {
        // A null context or an empty number is a silent no-op.
        if (context == null || TextUtils.isEmpty(phone)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        // NEW_TASK lets a non-Activity context start the dialer; an ActivityNotFoundException from
        // startActivity reaches the caller.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void dialPhone(Context context, String phone) {
        dial(context, phone);
    }

    public static void call(Context context, String phone) {
        dial(context, phone);
    }

    public static void callPhone(Context context, String phone) {
        dial(context, phone);
    }
}
